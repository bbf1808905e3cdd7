/*
 * Holds a distance and a distance time, both as strings with no parsing or unit handling.
 */
package com.dallevan.dc.beans;

public class RentInfo {
    private String distance;
    private String distanceTime;

    public RentInfo() {
    }

    public String getDistance() {
        return this.distance;
    }

    public String getDistanceTime() {
        return this.distanceTime;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setDistanceTime(String distanceTime) {
        this.distanceTime = distanceTime;
    }
}
