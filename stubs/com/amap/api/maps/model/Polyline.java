/*
 * Stand-in for the AMap map SDK's Polyline (com.amap.api.maps.model), which no registry serves
 * here: a line on the map through its points.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Polyline {
    private OverlayHost host;
    private final List<LatLng> points;
    private final boolean geodesic;
    private final int color;

    public Polyline(PolylineOptions options, OverlayHost host) {
        this.host = host;
        this.points = Collections.unmodifiableList(new ArrayList<LatLng>(options.points));
        this.geodesic = options.geodesic;
        this.color = options.color;
    }

    public void remove() {
        if (host != null) {
            OverlayHost h = host;
            host = null;
            h.onRemove(this);
        }
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

    public boolean isGeodesic() {
        return geodesic;
    }
}
