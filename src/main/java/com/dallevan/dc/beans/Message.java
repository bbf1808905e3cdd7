/*
 * Holds a message's int ID, content, creation time, int picture type and picture URL. It is
 * Serializable with a fixed version ID, and its fields are accessed only through getters and
 * setters.
 */
package com.dallevan.dc.beans;

import java.io.Serializable;

public class Message implements Serializable {
    /**
     * This fixed value lets stored instances keep deserializing after fields change, as long as
     * the number itself stays the same.
     */
    private static final long serialVersionUID = -6976376090793415730L;
    private String content;
    private String createTime;
    private int picType;
    private String picUrl;

    public Message() {
    }

    /**
     * A static accessor, so it can be called without an instance.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public int getID() {
        return this.ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    /**
     * Declared after its accessors, which Java allows. As an int field, it reads 0 until setID
     * runs.
     */
    private int ID;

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
