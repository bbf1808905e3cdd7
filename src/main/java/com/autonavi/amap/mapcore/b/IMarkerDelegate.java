/*
 * Extends IGeometryDelegate with a screen position, icons, integer anchors, dragging, title and
 * snippet text, and showing or hiding an info window.
 */
package com.autonavi.amap.mapcore.b;

import android.os.RemoteException;

import com.amap.api.maps.model.BitmapDescriptor;
import com.autonavi.amap.mapcore.IPoint;

import java.util.ArrayList;

public interface IMarkerDelegate extends IGeometryDelegate {
    IPoint getScreenPosition();

    void setIcon(BitmapDescriptor icon) throws RemoteException;

    /**
     * Overloads the inherited LatLng setPosition with an IPoint version that throws nothing.
     */
    void setPosition(IPoint position);

    void setAnchor(int anchorX, int anchorY);

    void setDraggable(boolean draggable) throws RemoteException;

    boolean isDraggable();

    String getTitle() throws RemoteException;

    String getSnippet() throws RemoteException;

    ArrayList<BitmapDescriptor> getIcons() throws RemoteException;

    boolean isInfoWindowShown();

    void showInfoWindow() throws RemoteException;

    void hideInfoWindow() throws RemoteException;
}
