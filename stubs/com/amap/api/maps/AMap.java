/*
 * Stand-in for the AMap map SDK's AMap (com.amap.api.maps), which no registry serves here. It
 * draws no map: it keeps the camera, the markers, circles and polylines the app adds, and its
 * listeners. Markers and the shown info window are child views of the MapView, placed by a
 * Web Mercator projection of 256 px tiles; tapping a marker, its info window or the map reports
 * to the listeners. A camera change is reported at once, its end when the main thread next runs
 * (a change made before that ends together with it).
 */
package com.amap.api.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.OverlayHost;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    static final float MIN_ZOOM = 3F;
    static final float MAX_ZOOM = 19F;

    private final MapView view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Circle> circles = new ArrayList<Circle>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 10F, 0F);

    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private boolean locationActive;
    /**
     * Nothing here shows the positions the source reports; the SDK's map draws them as its
     * my-location dot.
     */
    private final LocationSource.OnLocationChangedListener locationListener =
            new LocationSource.OnLocationChangedListener() {
            };

    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMapClickListener mapClickListener;
    private OnCameraChangeListener cameraChangeListener;

    private Marker infoWindowMarker;
    private View infoWindow;

    private final Runnable settled = new Runnable() {
        @Override
        public void run() {
            if (cameraChangeListener != null) {
                cameraChangeListener.onCameraChangeFinish(camera);
            }
        }
    };

    private final OverlayHost host = new OverlayHost() {
        @Override
        public void onRemove(Object overlay) {
            if (markers.remove(overlay)) {
                View markerView = view.findViewWithTag(overlay);
                if (markerView != null) {
                    view.removeView(markerView);
                }
            }
            circles.remove(overlay);
            polylines.remove(overlay);
        }

        @Override
        public void onInfoWindow(Marker marker, boolean show) {
            if (infoWindowMarker != null && (show || infoWindowMarker == marker)) {
                Marker shown = infoWindowMarker;
                view.removeView(infoWindow);
                infoWindowMarker = null;
                infoWindow = null;
                if (shown != marker) {
                    shown.hideInfoWindow();
                }
            }
            if (show) {
                showInfoWindow(marker);
            }
        }

        @Override
        public void onChange(Marker marker) {
            view.requestLayout();
        }
    };

    AMap(MapView view) {
        this.view = view;
    }

    /** Sets the source of the map's own position. */
    public void setLocationSource(LocationSource source) {
        deactivate();
        locationSource = source;
        if (myLocationEnabled) {
            activate();
        }
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Enables my-location: activates the location source, or deactivates it. */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        if (enabled) {
            activate();
        } else {
            deactivate();
        }
    }

    /** The largest zoom level. */
    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    /** Moves the camera. */
    public void moveCamera(CameraUpdate update) {
        changeCamera(update);
    }

    /** Animates the camera; the stand-in moves it at once. */
    public void animateCamera(CameraUpdate update) {
        changeCamera(update);
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(options, host);
        markers.add(marker);
        ImageView markerView = new ImageView(view.getContext());
        if (marker.getIcon() != null) {
            markerView.setImageResource(marker.getIcon().getResId());
        }
        markerView.setTag(marker);
        markerView.setVisibility(marker.isVisible() ? View.VISIBLE : View.GONE);
        markerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                }
            }
        });
        view.addView(markerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return marker;
    }

    /** Adds a circle. */
    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, host);
        circles.add(circle);
        return circle;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, host);
        polylines.add(polyline);
        return polyline;
    }

    /** The circles on the map. */
    public List<Circle> getCircles() {
        return new ArrayList<Circle>(circles);
    }

    /** The polylines on the map. */
    public List<Polyline> getPolylines() {
        return new ArrayList<Polyline>(polylines);
    }

    private void showInfoWindow(final Marker marker) {
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = infoWindowAdapter.getInfoContents(marker);
            }
        }
        // With no adapter, or when both adapter methods give null, no window is shown; the SDK
        // then shows its default window with the marker's title and snippet.
        if (window == null) {
            return;
        }
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindowClickListener != null) {
                    infoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        infoWindowMarker = marker;
        infoWindow = window;
        view.addView(window, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void changeCamera(CameraUpdate update) {
        camera = update.apply(camera, view.getWidth(), view.getHeight());
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
        }
        view.requestLayout();
        mainHandler.removeCallbacks(settled);
        mainHandler.post(settled);
    }

    private void activate() {
        if (locationSource != null && !locationActive) {
            locationActive = true;
            locationSource.activate(locationListener);
        }
    }

    private void deactivate() {
        if (locationSource != null && locationActive) {
            locationActive = false;
            locationSource.deactivate();
        }
    }

    /** A tap on the map away from the markers. */
    void onMapClick() {
        if (mapClickListener != null) {
            // Reports the camera centre, not the tapped point, which the SDK's map would report.
            mapClickListener.onMapClick(camera.target);
        }
    }

    /** Puts the marker views on their points and the info window above its marker. */
    void placeViews(int width, int height) {
        // The camera tilt is ignored in placing the views; the SDK draws a tilted map in
        // perspective.
        double cx = worldX(camera.target.longitude, camera.zoom);
        double cy = worldY(camera.target.latitude, camera.zoom);
        for (Marker marker : markers) {
            View markerView = view.findViewWithTag(marker);
            if (markerView == null || marker.getPosition() == null) {
                continue;
            }
            int w = markerView.getMeasuredWidth();
            int h = markerView.getMeasuredHeight();
            int left = (int) Math.round(width / 2.0 + worldX(marker.getPosition().longitude, camera.zoom) - cx - marker.getAnchorU() * w);
            int top = (int) Math.round(height / 2.0 + worldY(marker.getPosition().latitude, camera.zoom) - cy - marker.getAnchorV() * h);
            markerView.layout(left, top, left + w, top + h);
            markerView.setRotation(-marker.getRotateAngle());
            if (marker == infoWindowMarker) {
                int iw = infoWindow.getMeasuredWidth();
                int ih = infoWindow.getMeasuredHeight();
                int il = left + w / 2 - iw / 2;
                infoWindow.layout(il, top - ih, il + iw, top);
                infoWindow.bringToFront();
            }
        }
    }

    /** Ends listening for positions when the map view is destroyed. */
    void destroy() {
        deactivate();
        mainHandler.removeCallbacks(settled);
    }

    CameraPosition getCamera() {
        return camera;
    }

    void setCamera(CameraPosition position) {
        camera = position;
    }

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    /** Web Mercator x in pixels of a world 256 * 2^zoom pixels wide. */
    static double worldX(double longitude, float zoom) {
        return (longitude + 180) / 360 * 256 * Math.pow(2, zoom);
    }

    /** Web Mercator y in pixels, growing southwards. */
    static double worldY(double latitude, float zoom) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * 256 * Math.pow(2, zoom);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnCameraChangeListener {
        /** The camera changed. */
        void onCameraChange(CameraPosition position);

        /** The camera settled. */
        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        /** A marker was tapped; true when handled, else the map shows its info window. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }
}
