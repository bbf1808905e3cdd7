/*
 * Stand-in for the AMap map SDK's tile overlay options (com.amap.api.maps.model.i), which no registry serves
 * here: only the type that com.autonavi.amap.mapcore names.
 */
package com.amap.api.maps.model;

public class i {
}
