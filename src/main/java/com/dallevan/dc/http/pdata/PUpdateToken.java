/*
 * Builds a push registration with method "UpdateToken".
 */
package com.dallevan.dc.http.pdata;

import com.dallevan.dc.base.net.request.BaseRequest;

/**
 * 推送信息
 */

public class PUpdateToken extends BaseRequest{

    /**
     * 推送信息
     * @param pushId 推送ID
     * @param terminalInfo 终端信息
     */
    public PUpdateToken(String pushId,String terminalInfo) {
        bodyAdd("pushId",pushId);
        // pushType is always the constant 1; callers cannot change it.
        bodyAdd("pushType",1);
        bodyAdd("terminalInfo",terminalInfo);
    }

    @Override
    protected void method() {
        method = "UpdateToken";
    }
}
