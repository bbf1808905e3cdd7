/*
 * Stand-in for the AMap map SDK's Circle (com.amap.api.maps.model), which no registry serves
 * here: a circle on the map (centre, radius in metres, colours).
 */
package com.amap.api.maps.model;

public class Circle {
    private OverlayHost host;
    private final float strokeWidth;
    private final int strokeColor;
    private final int fillColor;
    private LatLng center;
    private double radius;

    public Circle(CircleOptions options, OverlayHost host) {
        this.host = host;
        this.strokeWidth = options.strokeWidth;
        this.strokeColor = options.strokeColor;
        this.fillColor = options.fillColor;
        this.center = options.center;
        this.radius = options.radius;
    }

    /** Removes the circle from the map. */
    public void remove() {
        if (host != null) {
            OverlayHost h = host;
            host = null;
            h.onRemove(this);
        }
    }

    /** Moves the centre. */
    public void setCenter(LatLng center) {
        // Unlike AMap's circle, which redraws when its centre or radius changes, the stub only
        // stores the value and never tells its host.
        this.center = center;
    }

    /** Sets the radius in metres. */
    public void setRadius(double radius) {
        this.radius = radius;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }
}
