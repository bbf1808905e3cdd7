/*
 * Builds an SMS rent request carrying station code, lock ID, captcha and trade ID as strings under
 * matching keys, with method "RentCaptcha".
 */
package com.dallevan.dc.http.pdata;

import com.dallevan.dc.base.net.request.BaseRequest;

/**
 * 短信租赁
 */

public class PRentCaptcha extends BaseRequest{

    /**
     * 短信租赁
     * @param stationCode 站点编码
     * @param lockId 锁ID
     * @param captcha 验证码
     * @param tradeId 交易ID
     */
    public PRentCaptcha(String stationCode,String lockId,String captcha,String tradeId) {
        bodyAdd("stationCode",stationCode);
        bodyAdd("lockId",lockId);
        bodyAdd("captcha",captcha);
        bodyAdd("tradeId",tradeId);
    }

    @Override
    protected void method() {
        method = "RentCaptcha";
    }
}
