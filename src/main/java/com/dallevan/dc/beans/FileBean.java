/*
 * Holds the key and url returned for one uploaded image; both start null until set.
 */
package com.dallevan.dc.beans;

/**
 * 上传图片的结果：key 随反馈提交，url 用于显示。
 */
public class FileBean {
    private String key;
    private String url;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
