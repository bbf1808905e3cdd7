/*
 * Holds a news item's content, creation time, an int picture type and a picture URL, using a
 * no-argument constructor and setters.
 */
package com.dallevan.dc.beans;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class structure, and adding or
 * removing fields changes it for stored instances.
 */
public class GetNews implements Serializable {
    private String content;
    private String createTime;
    private int picType;
    private String picUrl;

    public GetNews() {
    }

    public String getContent() {
        return this.content;
    }

    public String getCreateTime() {
        return this.createTime;
    }

    public int getPicType() {
        return this.picType;
    }

    public String getPicUrl() {
        return this.picUrl;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setPicType(int picType) {
        this.picType = picType;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }
}
