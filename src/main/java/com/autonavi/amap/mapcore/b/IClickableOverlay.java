/*
 * Adds no methods to IOverlayBase; it only marks overlays as a distinct type.
 */
package com.autonavi.amap.mapcore.b;

public interface IClickableOverlay extends IOverlayBase {
}
