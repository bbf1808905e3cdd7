/*
 * Stand-in for the AMap navigation SDK's AMapNaviPath (com.amap.api.navi.model), which no
 * registry serves here: a calculated route, as its points in order.
 */
package com.amap.api.navi.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AMapNaviPath {
    private final List<NaviLatLng> points;

    public AMapNaviPath(List<NaviLatLng> points) {
        this.points = Collections.unmodifiableList(new ArrayList<NaviLatLng>(points));
    }

    public List<NaviLatLng> getCoordList() {
        return points;
    }
}
