/*
 * Login request: the hook fixes the method to UserLogin, and params carry phone, devicenum and a
 * constant appname.
 */
package com.dallevan.dc.base.net.request;

public class LoginRequest extends BaseRequest {

    public LoginRequest(String phone, String devicenum) {
        bodyAdd("phone", phone);
        bodyAdd("devicenum", devicenum);
        bodyAdd("appname", "dallevan");
    }

    @Override
    protected void method() {
        this.method = "UserLogin";
    }
}
