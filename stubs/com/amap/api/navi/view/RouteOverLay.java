/*
 * Stand-in for the AMap navigation SDK's RouteOverLay (com.amap.api.navi.view), which no
 * registry serves here: draws a calculated path on the map as one polyline.
 */
package com.amap.api.navi.view;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

public class RouteOverLay {
    private static final int ROUTE_COLOR = 0xFF1E88E5;

    private AMap map;
    private AMapNaviPath path;
    private boolean trafficLine = true;
    private Polyline polyline;

    public RouteOverLay(AMap map, AMapNaviPath path, Context context) {
        // The context is ignored here, whereas the SDK's overlay draws with it.
        this.map = map;
        this.path = path;
    }

    /** Whether the line would show traffic; the stand-in has none to show. */
    public void setTrafficLine(Boolean trafficLine) {
        this.trafficLine = trafficLine;
    }

    /** Adds the path to the map. */
    public void addToMap() {
        if (map == null || path == null || polyline != null) {
            return;
        }
        PolylineOptions options = new PolylineOptions().color(ROUTE_COLOR);
        for (NaviLatLng point : path.getCoordList()) {
            options.add(new LatLng(point.getLatitude(), point.getLongitude()));
        }
        polyline = map.addPolyline(options);
    }

    /** Removes the path from the map. */
    public void removeFromMap() {
        if (polyline != null) {
            polyline.remove();
            polyline = null;
        }
    }

    /** Removes the path and lets go of the map. */
    public void destroy() {
        removeFromMap();
        map = null;
        path = null;
    }
}
