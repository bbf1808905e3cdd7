/*
 * Routes system and app broadcasts. On boot and on the custom destroy action it starts BleService
 * through the application context. On connectivity changes it logs whether the active network is
 * connected, and on the alarm action it only logs. Bluetooth state changes and user-present events
 * match a branch but do nothing.
 */
package com.dallevan.dc.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dallevan.dc.util.Logger;
import com.galtavia.smartlocker.ble.BleService;

public class BleReceiver extends BroadcastReceiver {
    private final String tag = BleReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {//开机启动
            //启动后台服务
            Intent serviceIntent = new Intent(context.getApplicationContext(), BleService.class);
            context.startService(serviceIntent);

        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                // A null active network, meaning no default network, is logged as NONE together
                // with a connected-but-down one.
                if (activeNetwork != null && activeNetwork.isConnected()) {
                    Logger.logDebug(tag, "CONNECTED");
                } else {
                    Logger.logDebug(tag, "NONE");
                }
            }
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {

        } else if ("com.dallevan.dc.bleservice.destroy".equals(action)) {
            // The destroy action gets the same service start as boot.
            Intent serviceIntent = new Intent(context.getApplicationContext(), BleService.class);
            context.startService(serviceIntent);

        } else if ("com.dallevan.dc.bleservice.alarm".equals(action)) {
            Logger.logDebug(tag, "alarm");
        }
    }
}
