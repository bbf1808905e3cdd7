/*
 * Stand-in for the AMap 3D map SDK's GL overlay base com.autonavi.ae.gmap.gloverlay.a_2, which no
 * registry serves: a type IMapDelegate.removeGLOverlay names; nothing is drawn.
 */
package com.autonavi.ae.gmap.gloverlay;

public class a_2 {
}
