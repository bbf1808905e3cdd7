/*
 * Stand-in for the AMap map SDK's projected map position (com.amap.api.maps.model.p), which no registry serves
 * here: only the type that com.autonavi.amap.mapcore names.
 */
package com.amap.api.maps.model;

public class p {
}
