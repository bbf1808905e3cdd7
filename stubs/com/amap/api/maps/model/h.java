/*
 * Stand-in for the AMap map SDK's tile overlay (com.amap.api.maps.model.h), which no registry serves
 * here: only the type that com.autonavi.amap.mapcore names.
 */
package com.amap.api.maps.model;

public class h {
}
