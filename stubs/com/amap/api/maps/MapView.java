/*
 * Stand-in for the AMap map SDK's MapView (com.amap.api.maps), which no registry serves here:
 * a plain view (a FrameLayout) that draws no map. It holds its AMap, whose marker and
 * info-window views are its children; a tap on it away from them is a tap on the map.
 */
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class MapView extends FrameLayout {
    private static final String CAMERA_KEY = "com.amap.api.maps.MapView.camera";

    private final AMap map;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new AMap(this);
        // Touch here only becomes a map tap through performClick; unlike AMap's MapView, the stub
        // has no pan, zoom or rotate gestures.
        setClickable(true);
    }

    public AMap getMap() {
        return map;
    }

    /** Restores the camera saved by onSaveInstanceState. */
    public void onCreate(Bundle savedState) {
        double[] saved = savedState == null ? null : savedState.getDoubleArray(CAMERA_KEY);
        if (saved != null) {
            map.setCamera(new CameraPosition(new LatLng(saved[0], saved[1]), (float) saved[2], (float) saved[3]));
        }
    }

    /** The stand-in has nothing to resume. */
    public void onResume() {
    }

    /** The stand-in has nothing to pause. */
    public void onPause() {
    }

    /** Keeps the camera. */
    public void onSaveInstanceState(Bundle outState) {
        CameraPosition camera = map.getCamera();
        outState.putDoubleArray(CAMERA_KEY, new double[]{camera.target.latitude, camera.target.longitude, camera.zoom, camera.tilt});
    }

    /** The map stops asking for positions. */
    public void onDestroy() {
        map.destroy();
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        map.onMapClick();
        return handled;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        map.placeViews(right - left, bottom - top);
    }
}
