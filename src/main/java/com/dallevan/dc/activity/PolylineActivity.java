/*
 * Shows the route of one past ride on an AMap map. initData reads the ride record from the
 * launching intent. loadData then asks apiService for that bike's trajectory between the rent and
 * return times, tagged with this screen's viewId. The reply comes back through the event bus to
 * onHttpResponseListener. It converts the GPS points to map coordinates and passes them to
 * showTrajectory, which fits the camera, places start and end markers and draws green segments.
 */
package com.dallevan.dc.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.amap.api.location.DPoint;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.dallevan.dc.R;
import com.dallevan.dc.base.util.ObjectUtil;
import com.dallevan.dc.beans.RecordBean;
import com.dallevan.dc.beans.TrajectoryLoc;
import com.dallevan.dc.bus.EventRelayHost;
import com.dallevan.dc.util.AppNavigator;
import com.dallevan.dc.util.DateUtils;
import com.dallevan.dc.util.DialogUtils;
import com.dallevan.dc.http.rdata.BikeTrajectoryList;
import com.dallevan.dc.http.rdata.ErrorData;
import com.dallevan.dc.http.rdata.RData;
import com.dallevan.dc.http.rdata.RetData;

import java.util.ArrayList;
import java.util.List;

public class PolylineActivity extends ExActivity {
	private static final String TAG = PolylineActivity.class.getSimpleName();

	private Toolbar toolbar;
	private TextView titleView;

	private MapView mapView;
	private AMap map;

	/**
	 * Ride being shown, read from the "carRecord" extra; it stays null when the extra is absent,
	 * and initData then closes the screen.
	 */
	private RecordBean recordBean = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ac_ui_polyline);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		titleView = (TextView) findViewById(R.id.toolbar_title);

		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}

		this.initActionBar();
		this.initData();
		// initMap runs even after initData has called finish(). This way mapView is set
		// before onSaveInstanceState, onResume, onPause and onDestroy use it.
		this.initMap(savedInstanceState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	/**
	 * Closes the screen in two cases: there is no record in the intent, or the record's bike
	 * number is empty, which also shows a toast.
	 */
	private void initData() {
		if (this.getIntent() != null) {
			recordBean = (RecordBean) this.getIntent().getSerializableExtra("carRecord");
		}

		if (recordBean == null) {
			finish();
			return;
		}

		if (DateUtils.isEmpty(recordBean.getBikeNo())) {
			DialogUtils.showToast(this, "车号为空");
			finish();
		}
	}

	@Override
	protected void loadData() {
		try {
			DialogUtils.showProgressIfAlive(this, R.string.polyline_progress);
			// Rent and return times are parsed and divided by 1000 (integer division) before
			// sending; any exception from parsing or the request is only printed, and no query
			// goes out.
			this.apiService.queryTrajectory(viewId, recordBean.getBikeNo(),
					DateUtils.parseDateTime(recordBean.getRentTime()) / 1000,
					DateUtils.parseDateTime(recordBean.getReturnTime()) / 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Subscribe
	public void onHttpResponseListener(EventRelayHost.Box box) {
		Object value = box.value;

		// Replies tagged with another screen's viewId are dropped; values that are not RData
		// always pass on to the checks below.
		if (value instanceof RData && ((RData) value).getViewId() != viewId) {
			return;
		}

		DialogUtils.dismissProgress();

		if (value instanceof RetData) {
			final RetData ret = (RetData) value;

			// The only failure acted on is a trajectory request (code 208) with result -904, which
			// shows a toast and closes the screen; other failures give no feedback here.
			if (ret.getResult() != 0) {
				// trajectory request
				if (ret.getReqCode() == 208) {
					if (ret.getResult() == -904) {
						DialogUtils.showToast(this, "轨迹不存在");
						this.finish();
					}
				}
			}
		} else if (value instanceof BikeTrajectoryList) {
			BikeTrajectoryList ret = (BikeTrajectoryList) value;

			// An empty trajectory, or one with no convertible point, leaves the map as it is.
			if (!ObjectUtil.isEmpty(ret.getInfo())) {
				List<LatLng> latLnglist = toLatLngList(ret.getInfo());
				if (!latLnglist.isEmpty()) {
					showTrajectory(latLnglist);
				}
			}
		} else if (value instanceof ErrorData) {
			final ErrorData ret = (ErrorData) value;

			DialogUtils.showToast(this, ret.getInfo());
		}
	}

	/**
	 * Also sets the toolbar title. mapView.onCreate gets the saved state before getMap is called;
	 * the zoom and my-location buttons are hidden while the location layer stays on.
	 */
	private void initMap(Bundle savedInstanceState) {
		titleView.setText(R.string.polyline);
		mapView = (MapView) this.findViewById(R.id.bdmapView);
		mapView.onCreate(savedInstanceState);

		map = mapView.getMap();
		map.getUiSettings().setZoomControlsEnabled(false);
		map.getUiSettings().setMyLocationButtonEnabled(false);
		map.setMyLocationEnabled(true);
	}

	private List<LatLng> toLatLngList(List<TrajectoryLoc> trajectoryLocs) {
		LatLng latLng = null;
		List<LatLng> latLngList = new ArrayList<LatLng>();
		for (int i = 0; i < trajectoryLocs.size(); i++) {
			TrajectoryLoc trajectoryLoc = trajectoryLocs.get(i);
			// A point whose conversion returns null is skipped, so the list can be shorter than
			// the input or empty: 5 locations with 1 failed conversion give 4 points.
			DPoint dPoint = AppNavigator.INSTANCE.convertGpsToAmap(trajectoryLoc.getLat(), trajectoryLoc.getLon());
			if (dPoint != null) {
				latLng = new LatLng(dPoint.getLatitude(), dPoint.getLongitude());
				latLngList.add(latLng);
			}
		}
		return latLngList;
	}

	/**
	 * Needs a non-empty list because it reads the first and last points; the caller checks this.
	 * With one point, both markers share it and the segment loop does not run.
	 */
	private void showTrajectory(List<LatLng> points) {
		LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
		for (int i = 0; i < points.size(); i++) {
			boundsBuilder.include(points.get(i));
		}

		LatLngBounds bounds = boundsBuilder.build();
		// All points are animated into view with 100 pixels of padding.
		map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));

		// 起点
		addStartMarker(0, points.get(0));
		// 终点
		addEndMarker(points.size() - 1, points.get(points.size() - 1));
		// each segment starts where the last drawn segment ended
		for (int i = 0, j = 0; j < points.size() - 1; j++) {
			LatLng startPoint = points.get(i);
			LatLng endPoint = points.get(j + 1);
			// i moves on only when addPolyline returns a line. With points A, B, C: drawing A-B
			// sets i to 1, then B-C is drawn. If A-B returned null, i stays 0 and the next segment
			// is A-C.
			if (map.addPolyline(new PolylineOptions().add(startPoint, endPoint).geodesic(true).color(Color.GREEN)) != null) {
				i = j + 1;
			}
		}
	}

	/**
	 * The z-index is the point's list position, so the end marker (size - 1) is drawn above the
	 * start marker (0) where they overlap.
	 */
	private Marker addStartMarker(int i, LatLng point) {
		MarkerOptions markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.start)).position(point).zIndex((float) i).visible(true);
		return map.addMarker(markerOptions);
	}

	private Marker addEndMarker(int i, LatLng point) {
		MarkerOptions markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.end)).position(point).zIndex((float) i).visible(true);
		return map.addMarker(markerOptions);
	}
}
