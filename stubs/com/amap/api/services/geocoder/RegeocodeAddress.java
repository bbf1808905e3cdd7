/*
 * Stand-in for the AMap search SDK's RegeocodeAddress (com.amap.api.services.geocoder), which no
 * registry serves here: the address found for a point.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.Places;

public class RegeocodeAddress {
    private final Places.Place place;

    RegeocodeAddress(Places.Place place) {
        this.place = place;
    }

    /** The whole address. */
    public String getFormatAddress() {
        // Unlike AMap's RegeocodeAddress, no province, city, POI or road getters exist here.
        return place.city + place.district + place.township + place.street + place.number;
    }

    /** District. */
    public String getDistrict() {
        return place.district;
    }

    /** Township (street office). */
    public String getTownship() {
        return place.township;
    }

    /** Street and number. */
    public StreetNumber getStreetNumber() {
        return new StreetNumber(place.street, place.number);
    }
}
