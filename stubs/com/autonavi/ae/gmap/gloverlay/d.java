/*
 * Stand-in for the AMap 3D map SDK's GL overlay com.autonavi.ae.gmap.gloverlay.d, which no registry
 * serves: a type IMapDelegate.addGLOverlay names; nothing is drawn.
 */
package com.autonavi.ae.gmap.gloverlay;

public class d extends a_2 {
}
