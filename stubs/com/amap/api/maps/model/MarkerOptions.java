/*
 * Stand-in for the AMap map SDK's MarkerOptions (com.amap.api.maps.model), which no registry
 * serves here: how a marker is to be added. Every setter returns the options for chaining.
 */
package com.amap.api.maps.model;

public class MarkerOptions {
    BitmapDescriptor icon;
    float anchorU = 0.5F;
    float anchorV = 1.0F;
    LatLng position;
    float zIndex;
    String title;
    String snippet;
    boolean visible = true;

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /** Anchor: the point of the icon, as fractions of its width and height, put on the position. */
    public MarkerOptions anchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    /** Z index. */
    public MarkerOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    /** Title. */
    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    /** Snippet, the text under the title. */
    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    /** Visible. */
    public MarkerOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }
}
