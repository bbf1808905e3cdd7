/*
 * Stand-in for the WeChat open SDK's BaseResp (billing and sign-in SDK, not rebuilt): WeChat's
 * answer to a request; errCode 0 is success, -1 an error, -2 cancelled by the user.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {

    public int errCode;
    public String errStr;

    public abstract int getType();
}
