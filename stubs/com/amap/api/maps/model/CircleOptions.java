/*
 * Stand-in for the AMap map SDK's CircleOptions (com.amap.api.maps.model), which no registry
 * serves here: how a circle is to be added. Every setter returns the options for chaining.
 */
package com.amap.api.maps.model;

public class CircleOptions {
    float strokeWidth = 10F;
    int strokeColor = 0xFF000000;
    int fillColor;
    LatLng center;
    double radius;

    /** Stroke width. */
    public CircleOptions strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }

    /** Stroke colour. */
    public CircleOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    /** Fill colour. */
    public CircleOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    /** Centre. */
    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    /** Radius in metres. */
    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }
}
