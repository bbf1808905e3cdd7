/*
 * Briefly makes itself a foreground service showing notification 200. After one second on a worker
 * thread it leaves the foreground, cancels that notification and stops itself. It cannot be bound,
 * since onBind returns null.
 */
package com.galtavia.smartlocker.ble;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;

//取消前台进程化
public class CancelForegroundService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification.Builder builder = new Notification.Builder(this);
        builder.setSmallIcon(R.mipmap.icon_logo);

        // The same id 200 is cancelled later, so the two must stay equal.
        startForeground(200, builder.build());

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sleeping on a separate thread keeps the main thread free during the delay.
                SystemClock.sleep(1000);
                stopForeground(true);
                NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                mNM.cancel(200);
                stopSelf();
            }
        }).start();

        return super.onStartCommand(intent, flags, startId);
    }
}
