/*
 * Stand-in for the Bugly crash-report and upgrade SDK's entry point (com.tencent.bugly), a
 * crash/upgrade service that is not rebuilt: nothing is reported anywhere.
 */
package com.tencent.bugly;

import android.content.Context;

public class Bugly {

    /**
     * Empty body in this stub; Bugly's init starts crash reporting for the app id, while here
     * nothing is started or sent.
     */
    public static void init(Context context, String appId, boolean debug) {
    }
}
