/*
 * Builds a password change request that puts the phone number, new password and verification code
 * into the body, with method "ChangePassword".
 */
package com.dallevan.dc.http.pdata;

import com.dallevan.dc.base.net.request.BaseRequest;

/**
 * 修改密码
 */

public class PChangePassword extends BaseRequest{


    /**
     * 修改密码
     * @param userTel 手机号码
     * @param newPassword 新密码
     * @param verifyCode 验证码
     */
    public PChangePassword(String userTel,String newPassword,String verifyCode) {
        bodyAdd("userTel",userTel);
        bodyAdd("newPassword",newPassword);
        bodyAdd("verifyCode",verifyCode);
    }

    @Override
    protected void method() {
        method = "ChangePassword";
    }
}
