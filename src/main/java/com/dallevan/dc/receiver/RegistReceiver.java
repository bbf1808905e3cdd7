/*
 * Turns any broadcast it receives into a call to HomeActivity.reportDeviceInfo; which actions
 * trigger it depends only on the filter it is registered with, since onReceive never looks at the
 * intent.
 */
package com.dallevan.dc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dallevan.dc.activity.HomeActivity;

public class RegistReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only acts when the receiving context is HomeActivity itself. With any other context the
        // broadcast does nothing.
        if(context instanceof HomeActivity) {
            ((HomeActivity) context).reportDeviceInfo();
        }
    }
}
