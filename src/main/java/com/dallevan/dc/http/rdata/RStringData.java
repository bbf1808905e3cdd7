/*
 * Response whose info is a single string, stored and returned unchanged.
 */
package com.dallevan.dc.http.rdata;

/**
 * info 为字符串：失败时的提示文字（如押金提示）。
 */
public class RStringData extends RData {

    private String info;

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
