/*
 * Describes a circle overlay with settable radius, center, fill and stroke; radius, stroke color
 * and fill color can be read back, but center and stroke width have no getter here, and every
 * method declares RemoteException.
 */
package com.autonavi.amap.mapcore.b;

import android.os.RemoteException;

import com.amap.api.maps.model.LatLng;

public interface ICircleDelegate extends IOverlayBase {

    void setRadius(double radius) throws RemoteException;

    void setFillColor(int color) throws RemoteException;

    void setCenter(LatLng center) throws RemoteException;

    void setStrokeWidth(float width) throws RemoteException;

    void setStrokeColor(int color) throws RemoteException;

    float getRadius() throws RemoteException;

    int getStrokeColor() throws RemoteException;

    int getFillColor() throws RemoteException;
}
