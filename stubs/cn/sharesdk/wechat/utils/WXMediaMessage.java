/*
 * Stand-in for ShareSDK's WeChat WXMediaMessage (a social-sharing service, not rebuilt): a
 * message WeChat hands to the app, with an optional media object.
 */
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {

    /** The kind of content a message carries. */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public IMediaObject mediaObject;
}
