/*
 * Stand-in for the AMap 3D map SDK's GLMapState, which no registry serves (the renderer is not
 * rebuilt): the camera of one map view, holding its centre, zoom, map angle, second angle and tilt,
 * and turning screen pixels into map points for the gesture elements. Map points (IPoint) are world
 * pixels at zoom 20; GL points (FPoint) are map points less the origin, the centre last set with
 * a(int, int). The screen turns with the map angle; the second angle and the tilt are only kept.
 * i() recomputes the scale and the turn after a change.
 */
package com.autonavi.ae.gmap;

import com.autonavi.amap.mapcore.FPoint;
import com.autonavi.amap.mapcore.IPoint;

public class GLMapState {
    private final int width;
    private final int height;
    private final float zoom;
    private int originX;
    private int originY;
    private double centerX;
    private double centerY;
    private float mapAngle;
    private float secondAngle;
    private float tilt;
    private double scale;
    private double cos;
    private double sin;

    public GLMapState(int width, int height, float zoom) {
        this.width = width;
        this.height = height;
        this.zoom = zoom;
        i();
    }

    /** Screen pixel to GL point. */
    public void a(int screenX, int screenY, FPoint out) {
        double dx = (screenX - (width >> 1)) * scale;
        double dy = (screenY - (height >> 1)) * scale;
        out.x = (float) (centerX + dx * cos - dy * sin);
        out.y = (float) (centerY + dx * sin + dy * cos);
    }

    /** GL point to map point. */
    public void b(float glX, float glY, IPoint out) {
        out.x = originX + Math.round(glX);
        out.y = originY + Math.round(glY);
    }

    /** Centres on a GL point. */
    public void a(float glX, float glY) {
        centerX = glX;
        centerY = glY;
    }

    /** Centres on a map point, which becomes the origin. */
    public void a(int mapX, int mapY) {
        originX = mapX;
        originY = mapY;
        centerX = 0;
        centerY = 0;
    }

    public void i() {
        scale = Math.pow(2, 20 - zoom);
        cos = Math.cos(Math.toRadians(mapAngle));
        sin = Math.sin(Math.toRadians(mapAngle));
    }

    public float g() {
        return mapAngle;
    }

    public void b(float angle) {
        mapAngle = angle;
    }

    public float h() {
        return secondAngle;
    }

    public void c(float angle) {
        secondAngle = angle;
    }

    public float j() {
        return tilt;
    }

    public void a(float tilt) {
        this.tilt = tilt;
    }
}
