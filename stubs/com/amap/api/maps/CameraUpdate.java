/*
 * Stand-in for the AMap map SDK's CameraUpdate (com.amap.api.maps), which no registry serves
 * here: a change to the camera, made by CameraUpdateFactory and applied by AMap.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public abstract class CameraUpdate {

    /** The camera after this change, on a map view of the given size in pixels. */
    abstract CameraPosition apply(CameraPosition current, int width, int height);
}
