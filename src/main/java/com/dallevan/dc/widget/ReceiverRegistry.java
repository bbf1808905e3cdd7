/*
 * Thin static wrappers over Context receiver registration; a receiver stays registered on the
 * context it was given, so the same context must be passed to unregister.
 */
package com.dallevan.dc.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/**
 * 在给定的 Context 上注册、注销广播接收器。
 */
public class ReceiverRegistry {

    /**
     * With no actions the filter matches no intent, so the receiver is registered but never
     * called.
     */
    public static void register(Context context, BroadcastReceiver receiver, String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        context.registerReceiver(receiver, filter);
    }

    /** 未注册的接收器忽略 */
    public static void unregister(Context context, BroadcastReceiver receiver) {
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // Android throws this for a receiver that is not registered; it is logged and
            // swallowed, so a second unregister does no harm.
            e.printStackTrace();
        }
    }
}
