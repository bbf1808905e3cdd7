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
    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return new CameraPosition(current.target, AMap.clampZoom(zoom), current.tilt);
            }
        };
    }

    /** Moves the centre to the given point. */
    public static CameraUpdate changeLatLng(final LatLng target) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return new CameraPosition(target, current.zoom, current.tilt);
            }
        };
    }

    /** Tilts the camera to the given degrees. */
    public static CameraUpdate changeTilt(final float tilt) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                // The tilt is taken as given; the SDK's map keeps the tilt within its allowed
                // range.
                return new CameraPosition(current.target, current.zoom, tilt);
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
                LatLng centre = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
                float zoom = current.zoom;
                double dx = AMap.worldX(ne.longitude, 0) - AMap.worldX(sw.longitude, 0);
                double dy = AMap.worldY(sw.latitude, 0) - AMap.worldY(ne.latitude, 0);
                int w = width - 2 * padding;
                int h = height - 2 * padding;
                if (w > 0 && h > 0) {
                    double scale = Math.min(dx > 0 ? w / dx : Double.MAX_VALUE,
                            dy > 0 ? h / dy : Double.MAX_VALUE);
                    zoom = AMap.clampZoom((float) (Math.log(scale) / Math.log(2)));
                }
                return new CameraPosition(centre, zoom, current.tilt);
            }
        };
    }
}
