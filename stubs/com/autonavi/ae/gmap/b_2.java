/*
 * Stand-in for the AMap 3D map SDK's com.autonavi.ae.gmap.b_2, which no registry serves: the base
 * class of the gesture elements (OverlayElement); they use nothing of it.
 */
package com.autonavi.ae.gmap;

public abstract class b_2 {
}
