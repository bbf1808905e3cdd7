/*
 * Stand-in for the AMap map SDK's CameraUpdate (com.amap.api.maps.d), which no registry serves
 * here: only the type that com.autonavi.amap.mapcore names.
 */
package com.amap.api.maps;

public class d {
}
