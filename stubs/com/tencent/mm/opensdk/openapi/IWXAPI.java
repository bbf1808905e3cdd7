/*
 * Stand-in for the WeChat open SDK's IWXAPI (billing and sign-in SDK, not rebuilt); see
 * WXAPIFactory for what the stand-in does.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * This stub has only three of the real interface's calls; isWXAppInstalled and the rest are
 * absent.
 */
public interface IWXAPI {

    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
