/*
 * Maps an IPoint to a p through toMapLatLng, and offers destroy for teardown.
 */
package com.autonavi.amap.mapcore.b;

import com.amap.api.maps.model.p;
import com.autonavi.amap.mapcore.IPoint;

public interface IProjectionDelegate {
    p toMapLatLng(IPoint point);

    void destroy();
}
