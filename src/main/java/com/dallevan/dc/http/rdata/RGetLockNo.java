/*
 * Response whose info field holds the lock number as plain text, or null when absent.
 */
package com.dallevan.dc.http.rdata;

/**
 * info 为字符串：车锁编号。
 */
public class RGetLockNo extends RData {

    private String info;

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
