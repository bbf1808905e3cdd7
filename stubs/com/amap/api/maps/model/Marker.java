/*
 * Stand-in for the AMap map SDK's Marker (com.amap.api.maps.model), which no registry serves
 * here: a marker on the map with its title, snippet, object, position, rotate angle and
 * info-window state.
 */
package com.amap.api.maps.model;

public class Marker {
    private OverlayHost host;
    private final BitmapDescriptor icon;
    private final float anchorU;
    private final float anchorV;
    private final float zIndex;
    private final String title;
    private final String snippet;
    private final boolean visible;
    private LatLng position;
    private Object object;
    private float rotateAngle;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options, OverlayHost host) {
        this.host = host;
        this.icon = options.icon;
        this.anchorU = options.anchorU;
        this.anchorV = options.anchorV;
        this.zIndex = options.zIndex;
        this.title = options.title;
        this.snippet = options.snippet;
        this.visible = options.visible;
        this.position = options.position;
    }

    /** Whether the info window is shown. */
    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    /** Hides the info window. */
    public void hideInfoWindow() {
        if (infoWindowShown) {
            infoWindowShown = false;
            if (host != null) {
                host.onInfoWindow(this, false);
            }
        }
    }

    /** Shows the info window; the map asks its InfoWindowAdapter for it. */
    public void showInfoWindow() {
        if (host != null) {
            infoWindowShown = true;
            host.onInfoWindow(this, true);
        }
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /** The object the app attached. */
    public Object getObject() {
        return object;
    }

    /** Attaches an object. */
    public void setObject(Object object) {
        this.object = object;
    }

    /** Position. */
    public LatLng getPosition() {
        return position;
    }

    /** Moves the marker. */
    public void setPosition(LatLng position) {
        this.position = position;
        if (host != null) {
            host.onChange(this);
        }
    }

    /** Sets the rotate angle in degrees. */
    public void setRotateAngle(float angle) {
        this.rotateAngle = angle;
        if (host != null) {
            host.onChange(this);
        }
    }

    /** Removes the marker from the map. */
    public void remove() {
        hideInfoWindow();
        if (host != null) {
            OverlayHost h = host;
            host = null;
            h.onRemove(this);
        }
    }

    /** Removes the marker and lets go of its object. */
    public void destroy() {
        remove();
        object = null;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public float getZIndex() {
        return zIndex;
    }

    public float getRotateAngle() {
        return rotateAngle;
    }

    public boolean isVisible() {
        return visible;
    }
}
