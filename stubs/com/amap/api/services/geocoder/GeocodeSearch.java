/*
 * Stand-in for the AMap search SDK's GeocodeSearch (com.amap.api.services.geocoder), which no
 * registry serves here: gives a point the address of the nearest place of the stand-in place
 * list (core.Places), whatever the query's radius.
 */
package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.services.core.Places;

public class GeocodeSearch {

    public GeocodeSearch(Context context) {
    }

    /** The address of the query's point, found on the calling thread; null if none. */
    public RegeocodeAddress getFromLocation(RegeocodeQuery query) {
        // Unlike AMap, this neither queries the service nor throws AMapException.
        Places.Place place = Places.nearest(query.point.getLatitude(), query.point.getLongitude());
        return place == null ? null : new RegeocodeAddress(place);
    }
}
