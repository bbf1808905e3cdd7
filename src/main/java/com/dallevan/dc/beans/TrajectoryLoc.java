/*
 * One track point held as doubles, unlike BikeLoc's strings; an unset point reads as latitude 0.0,
 * longitude 0.0.
 */
package com.dallevan.dc.beans;

/**
 * 骑行轨迹上的一个点（GPS 坐标）。
 */
public class TrajectoryLoc {
    private double lat;
    private double lon;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }
}
