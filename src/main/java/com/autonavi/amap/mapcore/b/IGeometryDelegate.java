/*
 * Covers the shared state of positioned, sized map objects: tag, z-index, size, visibility,
 * clickability, alpha, draw order and a LatLng position. It repeats several IOverlayBase methods
 * without extending it, and here getZIndex throws nothing while setZIndex may throw
 * RemoteException.
 */
package com.autonavi.amap.mapcore.b;

import android.os.RemoteException;

import com.amap.api.maps.model.LatLng;

public interface IGeometryDelegate {
    Object getTag();

    void setTag(Object tag);

    float getZIndex();

    float getWidth();

    float getHeight();

    boolean isRemoved() throws RemoteException;

    boolean isSameAs(IGeometryDelegate other) throws RemoteException;

    void setVisible(boolean visible);

    boolean isVisible() throws RemoteException;

    LatLng getPosition() throws RemoteException;

    String getId() throws RemoteException;

    void setZIndex(float zIndex) throws RemoteException;

    void setSize(float width, float height) throws RemoteException;

    void setClickable(boolean clickable) throws RemoteException;

    float getAlpha();

    int getDrawOrder();

    void setPosition(LatLng position) throws RemoteException;
}
