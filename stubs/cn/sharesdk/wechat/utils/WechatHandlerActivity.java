/*
 * Stand-in for ShareSDK's WechatHandlerActivity (a social-sharing service, not rebuilt). The
 * message WeChat hands over is carried by the starting intent: EXTRA_ACTION is ACTION_GET or
 * ACTION_SHOW, EXTRA_TITLE, EXTRA_DESCRIPTION and, for app content, EXTRA_EXT_INFO. It is passed
 * to onGetMessageFromWXReq or onShowMessageFromWXReq, then the screen closes.
 */
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {

    public static final String EXTRA_ACTION = "wechat.action";
    public static final String EXTRA_TITLE = "wechat.title";
    public static final String EXTRA_DESCRIPTION = "wechat.description";
    public static final String EXTRA_EXT_INFO = "wechat.ext_info";
    public static final String ACTION_GET = "get";
    public static final String ACTION_SHOW = "show";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String action = intent.getStringExtra(EXTRA_ACTION);
        if (action != null) {
            WXMediaMessage msg = new WXMediaMessage();
            msg.title = intent.getStringExtra(EXTRA_TITLE);
            msg.description = intent.getStringExtra(EXTRA_DESCRIPTION);
            if (intent.hasExtra(EXTRA_EXT_INFO)) {
                msg.mediaObject = new WXAppExtendObject(intent.getStringExtra(EXTRA_EXT_INFO));
            }
            if (ACTION_GET.equals(action)) {
                onGetMessageFromWXReq(msg);
            } else if (ACTION_SHOW.equals(action)) {
                onShowMessageFromWXReq(msg);
            }
        }
        finish();
    }

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
