/*
 * Stand-in for the AMap map SDK's PolylineOptions (com.amap.api.maps.model), which no registry
 * serves here: the points and look of a line to be added. Every setter returns the options.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PolylineOptions {
    final List<LatLng> points = new ArrayList<LatLng>();
    boolean geodesic;
    int color = 0xFF000000;

    public PolylineOptions add(LatLng... points) {
        this.points.addAll(Arrays.asList(points));
        return this;
    }

    /** Geodesic. */
    public PolylineOptions geodesic(boolean geodesic) {
        this.geodesic = geodesic;
        return this;
    }

    /** Colour. */
    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }
}
