/*
 * Stand-in for the WeChat open SDK's BaseReq (billing and sign-in SDK, not rebuilt): a request
 * the app sends to WeChat.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {

    /**
     * The real BaseReq also carries transaction and openId fields.
     */
    public abstract int getType();
}
