/*
 * Stand-in for the AMap map SDK's com.amap.api.maps.model.a.a_2 (a marker animation), which no
 * registry serves here: only its listener type a_3 that MapAnimation keeps.
 */
package com.amap.api.maps.model.a;

public class a_2 {
    /** animation listener */
    public interface a_3 {
    }
}
