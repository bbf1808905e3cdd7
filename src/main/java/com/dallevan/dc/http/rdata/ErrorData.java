/*
 * Error result built on the client; info is set by the caller and starts null.
 */
package com.dallevan.dc.http.rdata;

/**
 * 客户端生成的错误结果（网络或 HTTP 错误），info 为提示文字。
 */
public class ErrorData extends RData {

    private String info;

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
