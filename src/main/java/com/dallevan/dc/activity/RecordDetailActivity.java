/*
 * Shows one finished ride passed in as the serializable "carRecord" extra: duration, fare, bike
 * number, start and end times, and start and end places. When the record has no stored place name,
 * the place is looked up from its coordinates on a background thread with AMap's GeocodeSearch.
 * The result is posted to the handler, with arg1 0 for the start view and 1 for the end view.
 * initData builds the handler and geocoder before initViews can start a lookup. The menu opens the
 * route screen with the same record.
 */
package com.dallevan.dc.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.StreetNumber;
import com.dallevan.dc.R;
import com.dallevan.dc.base.util.ObjectUtil;
import com.dallevan.dc.beans.RecordBean;
import com.dallevan.dc.util.AppNavigator;
import com.dallevan.dc.util.DateUtils;
import com.dallevan.dc.util.StatusBarUtils;
import com.dallevan.dc.widget.AutoScaleTextView;

/**
 * 行程记录--详情-界面
 * 
 * 
 */
public class RecordDetailActivity extends ExActivity {

	private Toolbar toolbar;

	private TextView toolbarTitle;

	private TextView timeView;

	private TextView moneyView;

	private TextView bikeNoView;

	private AutoScaleTextView startLocView;

	private TextView startTimeView;

	private AutoScaleTextView endLocView;

	private TextView endTimeView;

	private RecordBean record;

	private GeocodeSearch geocodeSearch;

	/**
	 * getFromLocation is a blocking network call, hence the thread. It searches within 200 metres.
	 * A successful result builds district + township, plus street and number when present, and
	 * posts it as what=101. A non-numeric or null coordinate, or a failed search, throws into the
	 * catch and posts what=100. A null address posts nothing, leaving the view's layout text.
	 */
	private void reverseGeocode(final int type, final String lat, final String lng) {
		new Thread() {
			@Override
			public void run() {
				try {
					double re_lat = Double.valueOf(lat);
					double re_lng = Double.valueOf(lng);
					LatLonPoint latLonPoint = new LatLonPoint(re_lat, re_lng);
					RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, "autonavi");
					RegeocodeAddress reGeocodeAddress = geocodeSearch.getFromLocation(query);
					if (reGeocodeAddress != null && reGeocodeAddress.getFormatAddress() != null) {
						String address = reGeocodeAddress.getDistrict() + reGeocodeAddress.getTownship();
						if (ObjectUtil.isNotNull(reGeocodeAddress.getStreetNumber())) {
							StreetNumber number = reGeocodeAddress.getStreetNumber();
							address = address + number.getStreet() + number.getNumber();
						}
						// handler is checked because this runs off the main thread.
						if (handler != null) {
							Message msg = handler.obtainMessage();
							msg.what = 101;
							msg.arg1 = type;
							msg.obj = address;
							handler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					if (handler != null) {
						Message msg = handler.obtainMessage();
						msg.what = 100;
						msg.arg1 = type;
						handler.sendMessage(msg);
					}
				}
			}
		}.start();
	}

	private void initData() {
		if (getIntent() != null) {
			// The record is read from the same "carRecord" key that onOptionsItemSelected uses to
			// pass it on.
			record = (RecordBean) getIntent().getSerializableExtra("carRecord");
		}
		if (record == null) {
			finish();
		}
		initHandler();
		// Built here so it exists before initViews may call reverseGeocode.
		geocodeSearch = new GeocodeSearch(this);
	}

	private void initViews() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}
		initActionBar();
		toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
		toolbarTitle.setText(getString(R.string.detail_title));
		timeView = (TextView) findViewById(R.id.tvTime);
		moneyView = (TextView) findViewById(R.id.tvMoney);
		bikeNoView = (TextView) findViewById(R.id.tvBikeNo);
		startLocView = (AutoScaleTextView) findViewById(R.id.tvStartLoc);
		startTimeView = (TextView) findViewById(R.id.tvStartTime);
		endLocView = (AutoScaleTextView) findViewById(R.id.tvEndLoc);
		endTimeView = (TextView) findViewById(R.id.tvEndTime);
		String startTime = record.getRentTime();
		String endTime = record.getReturnTime();
		// The displayed duration is whatever minutesBetween returns for the rent and return times,
		// written as a plain number.
		long time = AppNavigator.INSTANCE.minutesBetween(startTime, endTime);
		timeView.setText(String.valueOf(time));
		moneyView.setText(record.getTradeSum() + "元");
		bikeNoView.setText(record.getBikeNo());
		startTimeView.setText(DateUtils.formatShortDateTime(record.getRentTime()));
		endTimeView.setText(DateUtils.formatShortDateTime(record.getReturnTime()));
		// A stored place name is used as is; only a blank one triggers a lookup from the rent
		// coordinates.
		if (DateUtils.isNotEmpty(record.getStartPoint())) {
			startLocView.setText(record.getStartPoint());
		} else {
			reverseGeocode(0, record.getRentLatitude(), record.getRentLongitude());
		}
		if (DateUtils.isNotEmpty(record.getEndPoint())) {
			endLocView.setText(record.getEndPoint());
		} else {
			reverseGeocode(1, record.getReturnLatitude(), record.getReturnLongitude());
		}
	}

	private void initHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 100:
					// A failed lookup shows "未知" in the view picked by arg1.
					if (msg.arg1 == 0) {
						startLocView.setText("未知");
					} else {
						endLocView.setText("未知");
					}
					break;
				case 101:
					int type = msg.arg1;
					String address = (String) msg.obj;
					if (type == 0) {
						startLocView.setText(address);
					} else {
						endLocView.setText(address);
					}
					break;
				}
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtils.restoreStatusBar(this, statusBarHeight);
		setContentView(R.layout.ac_ui_record_detail);

		initData();
		// finish() does not stop onCreate, so this return keeps initViews from reading a null
		// record.
		if (record == null) {
			return;
		}
		initViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_detail, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_polyline:
			// Passes the record on under the same key, for the route screen to draw.
			Bundle bundle = new Bundle();
			bundle.putSerializable("carRecord", record);
			AppNavigator.INSTANCE.startActivityByIndex(AppNavigator.ACTIVITY_IDX_POLYLINE, bundle);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
