/*
 * Gives callers an IWXAPI handle from the WeChat open SDK.
 */
package com.dallevan.dc.interfaces;

import com.tencent.mm.opensdk.openapi.IWXAPI;

public interface WxApiProvider {

    IWXAPI getWxApi();

}
