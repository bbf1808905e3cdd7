/*
 * Stand-in for the AMap navigation SDK's AMapNavi (com.amap.api.navi), which no registry serves
 * here. It calculates the straight path between two points and reports the route's success to
 * its listeners on the main thread, or its failure (onCalculateRouteFailure) for points more
 * than 100 km apart; it guides no one.
 */
package com.amap.api.navi;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AMapNavi {
    /** Longer routes are not calculated; the failure code reported for them. */
    private static final double MAX_METRES = 100000;
    private static final int ROUTE_TOO_LONG = 1;

    private static AMapNavi instance;

    private final List<AMapNaviListener> listeners = new ArrayList<AMapNaviListener>();
    private AMapNaviPath path;

    private AMapNavi() {
    }

    /** The one instance of the process. */
    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            instance = new AMapNavi();
        }
        return instance;
    }

    /** Adds a listener. */
    public void addAMapNaviListener(AMapNaviListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * The route strategy for the given wishes (avoid congestion, avoid cost, avoid highways,
     * prefer highways, several routes), one bit each in that order. A straight path ignores it.
     */
    public int strategyConvert(boolean avoidCongestion, boolean avoidCost, boolean avoidHighway,
                 boolean preferHighway, boolean multipleRoutes) {
        // These bit flags are the stub's own; AMap's strategyConvert maps the same wishes to its
        // numbered route strategies instead.
        boolean[] wishes = {avoidCongestion, avoidCost, avoidHighway, preferHighway, multipleRoutes};
        int strategy = 0;
        for (int i = 0; i < wishes.length; i++) {
            if (wishes[i]) {
                strategy |= 1 << i;
            }
        }
        return strategy;
    }

    /**
     * Calculates the route from one point to another: the straight path. Success is reported
     * through onCalculateRouteSuccess() of every listener on the main thread, and the path is then
     * getNaviPath() here; beyond 100 km, failure through onCalculateRouteFailure(int).
     */
    public boolean a(NaviLatLng from, NaviLatLng to) {
        final AMapNaviPath route = new AMapNaviPath(Arrays.asList(from, to));
        float[] metres = new float[1];
        Location.distanceBetween(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude(), metres);
        final boolean tooFar = metres[0] > MAX_METRES;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!tooFar) {
                    path = route;
                }
                for (AMapNaviListener listener : new ArrayList<AMapNaviListener>(listeners)) {
                    if (tooFar) {
                        listener.onCalculateRouteFailure(ROUTE_TOO_LONG);
                    } else {
                        listener.onCalculateRouteSuccess();
                    }
                }
            }
        });
        return true;
    }

    /** The last calculated path, or null. */
    public AMapNaviPath getNaviPath() {
        return path;
    }
}
