/*
 * Keeps a binding to BleService: each start command binds to it with BIND_IMPORTANT, and when that
 * connection drops, BleService is started explicitly and bound again through the same connection
 * object. Binding to this service itself is not supported, since onBind returns null.
 */
package com.galtavia.smartlocker.ble;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

// 启动服务
public class DameonService extends Service {

    private BleServiceConnection connection;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created once per service instance so that every bindService call, including the rebind
        // after a disconnect, reuses one connection.
        if (connection == null) {
            connection = new BleServiceConnection();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.e("Info", "onStartCommand");

        // 与BleService绑定
        Intent bindIntent = new Intent(DameonService.this, BleService.class);
        bindService(bindIntent, connection, Context.BIND_IMPORTANT);

        return super.onStartCommand(intent, flags, startId);
    }

    private class BleServiceConnection implements ServiceConnection {
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.e("Info", "与BleService连接成功");
        }

        public void onServiceDisconnected(ComponentName className) {
            // 当系统资源不足，Service被Kill掉时，会执行此方法。
            // 此时重新启动并绑定BleService。
            Log.e("Info", "BleService被杀死");
            // Starting BleService before rebinding keeps it running as a started service, not only
            // while this binding exists.
            Intent s = new Intent(DameonService.this, BleService.class);
            startService(s);
            Intent localIntent = new Intent(DameonService.this, BleService.class);
            bindService(localIntent, connection, Context.BIND_IMPORTANT);
        }

    }

}
