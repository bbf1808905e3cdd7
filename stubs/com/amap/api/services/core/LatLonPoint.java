/*
 * Stand-in for the AMap search SDK's LatLonPoint (com.amap.api.services.core), which no registry
 * serves here: a point in the map's GCJ-02 coordinates.
 */
package com.amap.api.services.core;

public class LatLonPoint {
    private final double latitude;
    private final double longitude;

    public LatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /** Longitude. */
    public double getLongitude() {
        return longitude;
    }

    /** Latitude. */
    public double getLatitude() {
        return latitude;
    }
}
