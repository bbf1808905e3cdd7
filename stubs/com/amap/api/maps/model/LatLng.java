/*
 * Stand-in for the AMap map SDK's LatLng (com.amap.api.maps.model), which no registry serves
 * here: a point on the map in the map's GCJ-02 coordinates.
 */
package com.amap.api.maps.model;

public class LatLng {
    /** Latitude. */
    public final double latitude;
    /** Longitude. */
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "LatLng(" + latitude + "," + longitude + ")";
    }
}
