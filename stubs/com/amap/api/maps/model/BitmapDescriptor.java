/*
 * Stand-in for the AMap map SDK's BitmapDescriptor (com.amap.api.maps.model), which no registry
 * serves here: a marker icon, held as the drawable resource it comes from.
 */
package com.amap.api.maps.model;

public class BitmapDescriptor {
    private final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }

    /** The drawable resource of the icon. */
    public int getResId() {
        return resId;
    }
}
