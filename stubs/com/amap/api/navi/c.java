/*
 * Stand-in for the AMap navigation SDK's listener type com.amap.api.navi.c, which no registry
 * serves here. It is AMapNaviListener under its short name: the same methods, nothing added.
 */
package com.amap.api.navi;

public interface c extends AMapNaviListener {
}
