/*
 * Stand-in for the AMap navigation SDK's data type com.amap.api.navi.model.j, which no registry
 * serves here: only a type that AMapNaviListener callbacks carry; the stand-in never sends one.
 */
package com.amap.api.navi.model;

public class j {
}
