/*
 * Holds one nearby bike's number and GPS position with the coordinates kept as strings, so callers
 * must parse them before drawing or measuring; every field starts null.
 */
package com.dallevan.dc.beans;

/**
 * 附近车辆的位置（GPS 坐标，字符串）。
 */
public class BikeLoc {
    private String bikeno;
    private String latitude;
    private String longitude;

    public String getBikeno() {
        return bikeno;
    }

    public void setBikeno(String bikeno) {
        this.bikeno = bikeno;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
