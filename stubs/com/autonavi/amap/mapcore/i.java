/*
 * Stand-in for the AMap 3D map SDK's map engine com.autonavi.amap.mapcore.i, which no registry
 * serves (an engine, not rebuilt): the type IMapDelegate.getMapEngine returns.
 */
package com.autonavi.amap.mapcore;

public class i {
}
