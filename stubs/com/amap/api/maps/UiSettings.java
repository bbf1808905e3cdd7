/*
 * Stand-in for the AMap map SDK's UiSettings (com.amap.api.maps), which no registry serves
 * here: which of the map's own controls show. The stand-in draws no controls; it keeps the flags.
 */
package com.amap.api.maps;

public class UiSettings {
    private boolean zoomControlsEnabled = true;
    private boolean myLocationButtonEnabled;

    /** Shows or hides the zoom controls. */
    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    /** Shows or hides the my-location button. */
    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
