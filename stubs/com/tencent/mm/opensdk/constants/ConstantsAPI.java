/*
 * Stand-in for the WeChat open SDK's ConstantsAPI (billing and sign-in SDK, not rebuilt): the
 * request/response type of WeChat Pay.
 */
package com.tencent.mm.opensdk.constants;

public interface ConstantsAPI {

    int COMMAND_PAY_BY_WX = 5;
}
