/*
 * Reports two flags: whether something is enabled and whether it is animating.
 */
package com.autonavi.amap.mapcore.b;

public interface IToggleDelegate {
    boolean isEnabled();

    boolean isAnimating();
}
