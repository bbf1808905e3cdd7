/*
 * Describes a station: an int bike count, latitude and longitude as strings, and a station code,
 * MAC and name. It is filled through a no-argument constructor and setters.
 */
package com.dallevan.dc.beans;

public class SiteLoc {
    /**
     * An int field, so it reads 0 until setBikeNum runs.
     */
    private int bikeNum;
    /**
     * Coordinates are stored as text, so callers parse them before doing any map or distance math.
     */
    private String latitude;
    private String longitude;
    private String stationCode;
    /**
     * Kept as a plain string with no format check.
     */
    private String stationMac;
    private String stationName;

    public SiteLoc() {
    }

    public int getBikeNum() {
        return this.bikeNum;
    }

    public String getLatitude() {
        return this.latitude;
    }

    public String getLongitude() {
        return this.longitude;
    }

    public String getStationCode() {
        return this.stationCode;
    }

    public String getStationMac() {
        return this.stationMac;
    }

    public String getStationName() {
        return this.stationName;
    }

    public void setBikeNum(int bikeNum) {
        this.bikeNum = bikeNum;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setStationCode(String stationCode) {
        this.stationCode = stationCode;
    }

    public void setStationMac(String stationMac) {
        this.stationMac = stationMac;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }
}
