/*
 * Stand-in for the AMap navigation SDK's data type com.autonavi.a.a_2, which no registry serves
 * here: only a type that an AMapNaviListener callback carries; the stand-in never sends one.
 */
package com.autonavi.a;

public class a_2 {
}
