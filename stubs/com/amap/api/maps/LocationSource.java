/*
 * Stand-in for the AMap map SDK's LocationSource (com.amap.api.maps), which no registry serves
 * here: what feeds the map its own position. The map activates it when my-location is enabled.
 */
package com.amap.api.maps;

public interface LocationSource {

    /** Activate: the map wants positions and hands over its listener. */
    void activate(OnLocationChangedListener listener);

    /** Deactivate: the map wants no more positions. */
    void deactivate();

    /** The map's side of the source; the stand-in map takes no positions through it. */
    interface OnLocationChangedListener {
    }
}
