/*
 * Stand-in for the AMap location SDK's AMapLocation (com.amap.api.location), which no registry
 * serves here: a Location carrying the fix that the location stand-in reports.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    public AMapLocation(String provider) {
        super(provider);
    }
}
