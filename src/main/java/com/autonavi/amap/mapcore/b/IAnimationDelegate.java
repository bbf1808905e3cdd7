/*
 * Reports an animation's progress and running state, and lets callers start it.
 */
package com.autonavi.amap.mapcore.b;

public interface IAnimationDelegate {
    float getProgress();

    boolean isRunning();

    void start();
}
