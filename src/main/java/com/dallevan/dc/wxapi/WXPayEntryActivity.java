/*
 * Receives WeChat SDK callbacks by passing its intent to the shared IWXAPI, which then calls onReq
 * or onResp on this activity. onResp rebroadcasts a payment result with the SDK's errCode and
 * errStr, then finishes the activity, so it never stays open after a response.
 */
package com.dallevan.dc.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dallevan.dc.MyApplication;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信支付结果入口：把支付结果以 "com.dallevan.weixin" 广播（code、msg）转给押金和充值界面。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().getWxApi().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so a later getIntent returns the new one rather than the one
        // the reused activity was first started with.
        setIntent(intent);
        MyApplication.getInstance().getWxApi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intent = new Intent("com.dallevan.weixin");
            intent.putExtra("code", resp.errCode);
            intent.putExtra("msg", resp.errStr);
            sendBroadcast(intent);
        }
        finish();
    }
}
