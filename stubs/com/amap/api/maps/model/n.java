/*
 * Stand-in for the AMap map SDK's rotatable-marker type com.amap.api.maps.model.n, which no
 * registry serves here. Marker implements it; IMapDelegate.addMarker returns it.
 */
package com.amap.api.maps.model;

public interface n {

    /** Sets the rotate angle in degrees. */
    void a(float angle);
}
