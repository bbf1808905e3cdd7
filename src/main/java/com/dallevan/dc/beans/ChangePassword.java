/*
 * Carries a phone number, a verification code and a new password as three independent strings,
 * with no validation. Every field starts null and is set only through its setter.
 */
package com.dallevan.dc.beans;

public class ChangePassword {
    private String newPassword;
    private String userTel;
    private String verifyCode;

    public ChangePassword() {
    }

    public String getNewPassword() {
        return this.newPassword;
    }

    public String getUserTel() {
        return this.userTel;
    }

    public String getVerifyCode() {
        return this.verifyCode;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public void setUserTel(String userTel) {
        this.userTel = userTel;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }
}
