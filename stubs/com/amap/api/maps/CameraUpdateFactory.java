/*
 * Stand-in for the AMap map SDK's CameraUpdateFactory (com.amap.api.maps), which no registry
 * serves here: makes the camera changes the screens ask for.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdateFactory {

    /** Zooms to the given level. */
    public static CameraUpdate a(final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return new CameraPosition(current.a, AMap.clampZoom(zoom), current.c);
            }
        };
    }

    /** Moves the centre to the given point. */
    public static CameraUpdate a(final LatLng target) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return new CameraPosition(target, current.b, current.c);
            }
        };
    }

    /** Tilts the camera to the given degrees. */
    public static CameraUpdate c(final float tilt) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return new CameraPosition(current.a, current.b, tilt);
            }
        };
    }

    /**
     * Centres the bounds and takes the largest zoom that shows them inside the view less the
     * padding on each side. A view not laid out yet keeps the zoom.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                LatLng sw = bounds.southwest;
                LatLng ne = bounds.northeast;
                LatLng centre = new LatLng((sw.a + ne.a) / 2, (sw.b + ne.b) / 2);
                float zoom = current.b;
                double dx = AMap.worldX(ne.b, 0) - AMap.worldX(sw.b, 0);
                double dy = AMap.worldY(sw.a, 0) - AMap.worldY(ne.a, 0);
                int w = width - 2 * padding;
                int h = height - 2 * padding;
                if (w > 0 && h > 0) {
                    double scale = Math.min(dx > 0 ? w / dx : Double.MAX_VALUE,
                            dy > 0 ? h / dy : Double.MAX_VALUE);
                    zoom = AMap.clampZoom((float) (Math.log(scale) / Math.log(2)));
                }
                return new CameraPosition(centre, zoom, current.c);
            }
        };
    }
}
