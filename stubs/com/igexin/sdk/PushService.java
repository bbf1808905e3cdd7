/*
 * Stand-in for the Getui push SDK's PushService (a push service, not rebuilt): the base of the
 * app's push service. It holds no connection; PushManager does the stand-in's work.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
