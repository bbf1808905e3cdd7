/*
 * Stand-in for the AMap location SDK's AMapLocation (com.amap.api.location), which no registry
 * serves here: a Location carrying the fix that the location stand-in reports, with its error
 * code (0 for a good fix) and city.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    int errorCode;
    String city = "";

    public AMapLocation(String provider) {
        super(provider);
    }

    /** 0 for a good fix. */
    public int getErrorCode() {
        return errorCode;
    }

    public String getCity() {
        return city;
    }
}
