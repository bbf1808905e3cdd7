/*
 * Stand-in for ShareSDK's WeChat WXAppExtendObject (a social-sharing service, not rebuilt): app
 * content in a WXMediaMessage, with extInfo for the app.
 */
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {

    public String extInfo;

    public WXAppExtendObject(String extInfo) {
        this.extInfo = extInfo;
    }
}
