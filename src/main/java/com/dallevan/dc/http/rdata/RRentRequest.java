/*
 * Response whose info object holds only the tradeId string, reached as getInfo().getTradeId(), so
 * check getInfo() for null before following the chain.
 */
package com.dallevan.dc.http.rdata;

/**
 * 桩车租车请求响应：tradeId 用于随后的验证码确认。
 */
public class RRentRequest extends RData {

    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    public void setInfo(InfoBean info) {
        this.info = info;
    }

    public static class InfoBean {
        private String tradeId;

        public String getTradeId() {
            return tradeId;
        }

        public void setTradeId(String tradeId) {
            this.tradeId = tradeId;
        }
    }
}
