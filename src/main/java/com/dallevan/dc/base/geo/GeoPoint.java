/*
 * Holds a fixed latitude/longitude pair and measures the great-circle distance between two points
 * with the haversine formula on a sphere of EARTH_RADIUS metres. The lat/lng, latitude/longitude
 * and x/y getters are aliases over the same two fields, with x read as longitude and y as
 * latitude.
 */
package com.dallevan.dc.base.geo;

/**
 * 经纬度坐标点；x 为经度，y 为纬度。
 */
public class GeoPoint {
    private static final double EARTH_RADIUS = 6378137.0;

    private final double latitude;
    private final double longitude;

    /**
     * Argument order is latitude first, then longitude, the reverse of the x/y getters.
     */
    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLat() {
        return latitude;
    }

    public double getLng() {
        return longitude;
    }

    public double getX() {
        return longitude;
    }

    public double getY() {
        return latitude;
    }

    /** 两点间的球面距离（米） */
    public double distanceTo(GeoPoint other) {
        // Example: two points on the equator one degree of longitude apart give h ≈ 7.615e-5 and
        // asin(sqrt h) ≈ 0.0087266 rad, so the result is about 111,319 m.
        double lat1 = Math.toRadians(latitude);
        double lat2 = Math.toRadians(other.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(other.longitude - longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(h));
    }
}
