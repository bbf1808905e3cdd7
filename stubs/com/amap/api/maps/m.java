/*
 * Stand-in for the AMap map SDK's UiSettings (com.amap.api.maps.m), which no registry serves
 * here: only the type that com.autonavi.amap.mapcore names.
 */
package com.amap.api.maps;

public class m {
}
