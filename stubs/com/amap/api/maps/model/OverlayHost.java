/*
 * Part of the stand-in for the AMap map SDK (com.amap.api.maps.model), which no registry serves
 * here: what a marker, circle or polyline tells the map that holds it. AMap implements it.
 */
package com.amap.api.maps.model;

public interface OverlayHost {

    /** The overlay was removed from the map. */
    void onRemove(Object overlay);

    /** The marker's info window is to be shown (true) or hidden (false). */
    void onInfoWindow(Marker marker, boolean show);

    /** A marker moved, turned or changed its look. */
    void onChange(Marker marker);
}
