/*
 * A polyline overlay whose only added operation sets its points from a LatLng list.
 */
package com.autonavi.amap.mapcore.b;

import android.os.RemoteException;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public interface IPolylineDelegate extends IOverlayBase {
    void setPoints(List<LatLng> points) throws RemoteException;
}
