/*
 * Stand-in for the AMap map SDK's LatLng (com.amap.api.maps.model), which no registry serves
 * here: a point on the map in the map's GCJ-02 coordinates.
 */
package com.amap.api.maps.model;

public class LatLng {
    /** Latitude. */
    public final double a;
    /** Longitude. */
    public final double b;

    public LatLng(double latitude, double longitude) {
        this.a = latitude;
        this.b = longitude;
    }

    @Override
    public String toString() {
        return "LatLng(" + a + "," + b + ")";
    }
}
