/*
 * Stand-in for the AMap location SDK's AMapLocationClient (com.amap.api.location), which no
 * registry serves here; it plays the GPS. Started, it reports a fix to its listener on the main
 * thread at once and then every 2 s until stopped. The position is read each time from the
 * system property "amap.location" = "lat,lng[,accuracy[,city]]", a GPS (WGS-84) position in
 * degrees with the accuracy in metres (default 10); the fix carries it converted to the map's
 * GCJ-02, as the SDK reports it. Without location permission the fix has error code 12; with
 * the property unset or unreadable, error code 4.
 */
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private static final String POSITION_PROPERTY = "amap.location";
    private static final long INTERVAL_MS = 2000;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option;
    private AMapLocationListener listener;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            mainHandler.postDelayed(this, INTERVAL_MS);
            if (listener != null) {
                listener.onLocationChanged(locate());
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The option is stored but never read: fixes come every 2 s whatever it sets, where the SDK
     * takes the mode and the interval from it.
     */
    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        mainHandler.removeCallbacks(report);
        mainHandler.post(report);
    }

    public void stopLocation() {
        mainHandler.removeCallbacks(report);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation locate() {
        AMapLocation location = new AMapLocation("lbs");
        location.setTime(System.currentTimeMillis());
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            location.errorCode = 12;
            return location;
        }
        String value = System.getProperty(POSITION_PROPERTY, "");
        String[] parts = value.split(",", 4);
        try {
            DPoint gcj = CoordinateConverter.toGcj02(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
            location.setLatitude(gcj.getLatitude());
            location.setLongitude(gcj.getLongitude());
            location.setAccuracy(parts.length > 2 ? Float.parseFloat(parts[2].trim()) : 10F);
            location.city = parts.length > 3 ? parts[3].trim() : "";
        } catch (RuntimeException e) {
            location.errorCode = 4;
        }
        return location;
    }
}
