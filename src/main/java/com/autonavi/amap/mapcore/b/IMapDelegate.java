/*
 * Defines what a map implementation offers callers: adding and clearing overlays, moving or
 * animating the camera, OpenGL surface and drawing callbacks, lifecycle hooks, event listeners,
 * display settings such as map type, traffic and indoor layers, and size, zoom and timing queries.
 * Many methods declare android.os.RemoteException, a checked exception callers must catch or
 * propagate, while the GL callbacks and most size and timing queries do not.
 */
package com.autonavi.amap.mapcore.b;

import android.location.Location;
import android.os.Handler;
import android.os.RemoteException;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.NavigateArrowOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.s;
import com.autonavi.ae.gmap.GLMapState;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public interface IMapDelegate {
    /**
     * Each add method takes an options object and returns the created overlay, except
     * addGLOverlay, which takes an index and an existing overlay and returns nothing.
     */
    Circle addCircle(CircleOptions options) throws RemoteException;

    com.amap.api.maps.model.h addTileOverlay(com.amap.api.maps.model.i options);

    Marker addMarker(MarkerOptions options) throws RemoteException;

    void addGLOverlay(int index, com.autonavi.ae.gmap.gloverlay.d glOverlay);

    s addNavigateArrow(NavigateArrowOptions options) throws RemoteException;

    Polyline addPolyline(PolylineOptions options) throws RemoteException;

    void clear();

    CameraPosition getCameraPosition() throws RemoteException;

    UiSettings getUiSettings() throws RemoteException;

    Handler getHandler();

    float getScalePerPixel();

    void moveCamera(CameraUpdate update) throws RemoteException;

    void animateCamera(CameraUpdate update) throws RemoteException;

    /**
     * This overload adds a duration and a callback to the plain animateCamera above.
     */
    void animateCamera(CameraUpdate update, long duration, com.amap.api.maps.a_2.a_3 callback) throws RemoteException;

    void setInfoWindowAdapter(AMap.InfoWindowAdapter adapter) throws RemoteException;

    /**
     * These three take the same parameters as the GLSurfaceView.Renderer methods of the same
     * names, so a renderer can forward to them directly.
     */
    void onSurfaceCreated(GL10 gl, EGLConfig config);

    void onSurfaceChanged(GL10 gl, int width, int height);

    void onDrawFrame(GL10 gl);

    /**
     * onPause may throw RemoteException but onResume and onDestroy do not, so only the pause call
     * needs a handler.
     */
    void onResume();

    void onPause() throws RemoteException;

    void onDestroy();

    View getMapView() throws RemoteException;

    void setPadding(int x, int y) throws RemoteException;

    void setMapStyle(String style);

    void setMapType(int type);

    int getMapType() throws RemoteException;

    void setMyLocationEnabled(boolean enabled);

    void setAutoRotate(boolean enabled) throws RemoteException;

    void setZoomGesturesEnabled(boolean enabled);

    float getMinZoomLevel();

    float getMaxZoomLevel();

    /**
     * Each of these five listener setters declares RemoteException.
     */
    void setOnMapLoadedListener(com.amap.api.maps.h listener) throws RemoteException;

    void setOnCameraChangeListener(AMap.OnCameraChangeListener listener) throws RemoteException;

    void setOnMapLongClickListener(com.amap.api.maps.a_2.f listener) throws RemoteException;

    void setOnInfoWindowClickListener(AMap.OnInfoWindowClickListener listener) throws RemoteException;

    void setOnPOIClickListener(com.amap.api.maps.a_2.l listener) throws RemoteException;

    void setZoomLevel(int level) throws RemoteException;

    void setMapMode(int mode);

    void drawMapState(GLMapState state);

    boolean onTouchEvent(MotionEvent event);

    long getLastDrawTime();

    long getCreateTime();

    void requestRender();

    int getRenderMode();

    int getMapWidth();

    int getMapHeight();

    boolean isMapLoaded();

    void setIndoorEnabled(boolean enabled) throws RemoteException;

    void onRelease();

    void removeGLOverlay(com.autonavi.ae.gmap.gloverlay.a_2 overlay);

    void setTrafficEnabled(boolean enabled) throws RemoteException;

    com.autonavi.amap.mapcore.i getMapEngine();

    boolean isIndoorEnabled() throws RemoteException;

    boolean isTrafficEnabled() throws RemoteException;

    Location getMyLocation() throws RemoteException;
}
