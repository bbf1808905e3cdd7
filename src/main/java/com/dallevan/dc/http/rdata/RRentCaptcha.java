/*
 * Response whose info is a plain string, kept and returned unchanged.
 */
package com.dallevan.dc.http.rdata;

/**
 * info 为字符串：服务器附带的说明。
 */
public class RRentCaptcha extends RData {

    private String info;

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
