/*
 * Stand-in for the inactivity timer of the zxing scanning helper (com.mining.app.zxing): closes
 * the scanning screen when nothing has been scanned for five minutes.
 */
package com.mining.app.zxing.b;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class InactivityTimer {

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finisher;

    public InactivityTimer(final Activity activity) {
        finisher = new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        };
        onActivity();
    }

    /** Something happened: the five minutes start again. */
    public void onActivity() {
        handler.removeCallbacks(finisher);
        handler.postDelayed(finisher, INACTIVITY_DELAY_MS);
    }

    /** Stops the timer. */
    public void shutdown() {
        handler.removeCallbacks(finisher);
    }
}
