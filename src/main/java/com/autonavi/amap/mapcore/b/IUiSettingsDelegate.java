/*
 * Switches map controls and gestures on and off: zoom controls, compass, scale, my-location
 * button, scroll, tilt, rotate and zoom gestures, plus logo position and setGesturesEnabledFlag.
 * Zoom controls, scale and logo have setters only, zoom gestures a getter only, and
 * isZoomGesturesEnabled alone throws nothing.
 */
package com.autonavi.amap.mapcore.b;

import android.os.RemoteException;

public interface IUiSettingsDelegate {
    void setZoomControlsEnabled(boolean enabled) throws RemoteException;

    void setCompassEnabled(boolean enabled) throws RemoteException;

    boolean isCompassEnabled() throws RemoteException;

    void setScaleControlsEnabled(boolean enabled) throws RemoteException;

    void setMyLocationButtonEnabled(boolean enabled) throws RemoteException;

    boolean isMyLocationButtonEnabled() throws RemoteException;

    void setScrollGesturesEnabled(boolean enabled) throws RemoteException;

    boolean isScrollGesturesEnabled() throws RemoteException;

    void setTiltGesturesEnabled(boolean enabled) throws RemoteException;

    boolean isTiltGesturesEnabled() throws RemoteException;

    void setRotateGesturesEnabled(boolean enabled) throws RemoteException;

    boolean isZoomGesturesEnabled();

    void setLogoPosition(int position) throws RemoteException;

    boolean isRotateGesturesEnabled() throws RemoteException;

    void setGesturesEnabledFlag(boolean enabled) throws RemoteException;
}
