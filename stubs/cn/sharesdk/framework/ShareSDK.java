/*
 * Stand-in for ShareSDK's entry point (a social-sharing service, not rebuilt): there is nothing
 * to set up, since OnekeyShare hands its content to Android's own share sheet.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
    }
}
