/*
 * Stand-in for the WeChat open SDK's IWXAPIEventHandler (billing and sign-in SDK, not rebuilt):
 * what IWXAPI.handleIntent reports a request or response to.
 */
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
