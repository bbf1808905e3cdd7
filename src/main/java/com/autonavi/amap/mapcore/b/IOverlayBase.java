/*
 * Common contract for overlays with an id, z-index, touchability, visibility and type; the circle,
 * polygon, polyline and clickable interfaces here build on it.
 */
package com.autonavi.amap.mapcore.b;

import android.os.RemoteException;

public interface IOverlayBase {

    void remove() throws RemoteException;

    boolean isSameOverlay(IOverlayBase other) throws RemoteException;

    String getId() throws RemoteException;

    void setZIndex(float zIndex) throws RemoteException;

    float getZIndex() throws RemoteException;

    void setTouchable(boolean touchable) throws RemoteException;

    void destroy();

    boolean isVisible() throws RemoteException;

    int getType() throws RemoteException;
}
