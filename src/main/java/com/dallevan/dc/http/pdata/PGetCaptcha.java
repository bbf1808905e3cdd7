/*
 * Builds a verification-code request whose only body entry is the phone number.
 */
package com.dallevan.dc.http.pdata;

import com.dallevan.dc.base.net.request.BaseRequest;

/**
 * 获取验证码
 */

public class PGetCaptcha extends BaseRequest{

    /**
     * 生成请求参数
     * @param phone 手机号码
     */
    public PGetCaptcha(String phone) {
        bodyAdd("phone",phone);
    }

    @Override
    protected void method() {
        method = "GetCaptcha";
    }
}
