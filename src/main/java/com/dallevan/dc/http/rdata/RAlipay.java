/*
 * Response whose info object wraps payinfo; info or payinfo is null when the parsed JSON lacks it,
 * so check both before passing the string on.
 */
package com.dallevan.dc.http.rdata;

/**
 * 支付宝下单响应：payinfo 为交给支付宝 SDK 的订单串。
 */
public class RAlipay extends RData {

    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    public void setInfo(InfoBean info) {
        this.info = info;
    }

    public static class InfoBean {
        private String payinfo;

        public String getPayinfo() {
            return payinfo;
        }

        public void setPayinfo(String payinfo) {
            this.payinfo = payinfo;
        }
    }
}
