/*
 * Stand-in for the AMap map SDK's CameraPosition (com.amap.api.maps.model), which no registry
 * serves here: where the map's camera looks.
 */
package com.amap.api.maps.model;

public class CameraPosition {
    /** Target, the point at the centre of the map. */
    public final LatLng target;
    /** Zoom level. */
    public final float zoom;
    /** Tilt in degrees. */
    public final float tilt;

    public CameraPosition(LatLng target, float zoom, float tilt) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
    }
}
