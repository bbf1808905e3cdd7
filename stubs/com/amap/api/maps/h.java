/*
 * Stand-in for the AMap map SDK's map-loaded listener (com.amap.api.maps.h), which no registry serves
 * here: only the type that com.autonavi.amap.mapcore names.
 */
package com.amap.api.maps;

public interface h {
}
