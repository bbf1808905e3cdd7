/*
 * Carries a phone number, password and verification code as three unvalidated strings that start
 * null and are set through setters.
 */
package com.dallevan.dc.beans;

public class Regist {
    private String password;
    private String userTel;
    private String verifyCode;

    public Regist() {
    }

    public String getPassword() {
        return this.password;
    }

    public String getUserTel() {
        return this.userTel;
    }

    public String getVerifyCode() {
        return this.verifyCode;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUserTel(String userTel) {
        this.userTel = userTel;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }
}
