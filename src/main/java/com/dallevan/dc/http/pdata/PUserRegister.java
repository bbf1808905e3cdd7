/*
 * Builds a registration request from phone, device number and captcha, with method "UserRegister".
 */
package com.dallevan.dc.http.pdata;

import com.dallevan.dc.base.net.request.BaseRequest;

/**
 * 用户注册
 */

public class PUserRegister extends BaseRequest{

    /**
     * 用户注册
     * @param phone 手机号
     * @param devicenum 设备号
     * @param captcha 验证码
     */
    public PUserRegister(String phone,String devicenum,String captcha) {
        bodyAdd("phone",phone);
        bodyAdd("devicenum",devicenum);
        bodyAdd("captcha",captcha);
        // A fixed appname value is added to every registration, whatever the caller passes.
        bodyAdd("appname","dallevan");
    }

    @Override
    protected void method() {
        method = "UserRegister";
    }
}
