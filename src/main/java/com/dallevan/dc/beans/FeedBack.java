/*
 * Holds a feedback entry: a creation time, the fcontent and rcontent texts, an ID and a picture
 * key, all stored as strings.
 */
package com.dallevan.dc.beans;

import com.google.gson.annotations.SerializedName;

public class FeedBack {
    /**
     * Gson maps the JSON key "create_time" to this field, so renaming the Java field leaves the
     * JSON name unchanged, but editing the annotation changes it.
     */
    @SerializedName("create_time")
    private String createTime;
    private String fcontent;
    /**
     * The JSON key is "feedback_id", while the getter and setter use the name id.
     */
    @SerializedName("feedback_id")
    private String id;
    /**
     * Read from the JSON key "pic_key"; fcontent and rcontent carry no annotation, so their field
     * names are their JSON keys.
     */
    @SerializedName("pic_key")
    private String picKey;
    private String rcontent;

    public FeedBack() {
    }

    public String getCreateTime() {
        return this.createTime;
    }

    public String getFcontent() {
        return this.fcontent;
    }

    public String getId() {
        return this.id;
    }

    public String getPicKey() {
        return this.picKey;
    }

    public String getRcontent() {
        return this.rcontent;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setFcontent(String fcontent) {
        this.fcontent = fcontent;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPicKey(String picKey) {
        this.picKey = picKey;
    }

    public void setRcontent(String rcontent) {
        this.rcontent = rcontent;
    }
}
