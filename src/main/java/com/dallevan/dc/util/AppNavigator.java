/*
 * Tracks which activity instance is live for each screen and navigates between screens by a fixed
 * index. It also owns the app's shared dialogs, toast and notification, plus a few date, dp and
 * coordinate helpers. Each index constant is a position in two parallel lists: one holds class
 * names, the other holds at most one registered instance per class. Activities register through
 * setCurrentActivity and unregisterActivity. The navigation, tip-dialog and version methods all
 * launch from, or read, the last registered instance, so one must be registered before they are
 * used. One dialog field is reused by the BLE and confirm dialogs, and a timer ties the tip dialog
 * to opening a web page.
 */
package com.dallevan.dc.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dallevan.dc.MyApplication;
import com.dallevan.dc.R;
import com.dallevan.dc.activity.AboutActivity;
import com.dallevan.dc.activity.BikeFeedbackActivity;
import com.dallevan.dc.activity.BillActivity;
import com.dallevan.dc.activity.CaptureActivity;
import com.dallevan.dc.activity.CarRecordActivity;
import com.dallevan.dc.activity.CertifyActivity;
import com.dallevan.dc.activity.ClauseActiity;
import com.dallevan.dc.activity.CompleteActivity;
import com.dallevan.dc.activity.ExActivity;
import com.dallevan.dc.activity.FeedbackActivity;
import com.dallevan.dc.activity.FeedbackQueryActivity;
import com.dallevan.dc.activity.ForegiftActivity;
import com.dallevan.dc.activity.HelpActivity;
import com.dallevan.dc.activity.HomeActivity;
import com.dallevan.dc.activity.LoginActivity;
import com.dallevan.dc.activity.NaviLocActivity;
import com.dallevan.dc.activity.PackageActivity;
import com.dallevan.dc.activity.PolylineActivity;
import com.dallevan.dc.activity.ProfileActivity;
import com.dallevan.dc.activity.RechargeActivity;
import com.dallevan.dc.activity.RecordDetailActivity;
import com.dallevan.dc.activity.ReturnWithdrawActivity;
import com.dallevan.dc.activity.SetActivity;
import com.dallevan.dc.activity.SplashActivity;
import com.dallevan.dc.activity.StationActivity;
import com.dallevan.dc.activity.StationStoreActivity;
import com.dallevan.dc.activity.WalletActivity;
import com.dallevan.dc.activity.WebActivity;
import com.dallevan.dc.activity.WithdrawActivity;
import com.dallevan.dc.base.geo.GcjToWgsConverter;
import com.dallevan.dc.base.geo.GeoPoint;
import com.dallevan.dc.beans.User;
import com.dallevan.dc.callback.DialogListener;
import com.dallevan.dc.service.GotoMsgService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * INSTANCE is the only instance, so the constructor runs once, when the enum is first used; the
 * storage paths are fixed from the external storage root at that moment.
 */
public enum AppNavigator {
	INSTANCE;

	private static final String DEFAULT_DATA_BASEPATH = "/dc_gdf_d";
	public static final String APK_CONTENT_TYPE = "application/vnd.android.package-archive";

	/**
	 * Each value is both the slot in iActiNameList and the slot in iAllActi. The constructor
	 * appends names in ascending order 0 to 27, so a new screen needs the next unused number,
	 * added in that order. A gap would make List.add throw, and a lower number would shift
	 * existing names.
	 */
	public static final int ACTIVITY_IDX_PACKAGE = 18;
	public static final int ACTIVITY_IDX_WITHDRAW_RETURN = 24;
	public static final int ACTIVITY_IDX_CERTIFY = 17;
	public static final int ACTIVITY_IDX_FOREGIFT = 19;
	public static final int ACTIVITY_IDX_STATION = 15;
	public static final int ACTIVITY_IDX_COMPLETE = 20;
	public static final int ACTIVITY_IDX_NAVI = 21;
	public static final int ACTIVITY_IDX_STORE = 22;
	public static final int ACTIVITY_IDX_BILL = 23;
	public static final int ACTIVITY_IDX_WALLET = 16;
	public static final int ACTIVITY_IDX_DETAIL = 14;
	public static final int ACTIVITY_IDX_ABOUT = 7;
	public static final int ACTIVITY_IDX_SET_FEEDBACK = 8;
	public static final int ACTIVITY_IDX_BIKE_FEEDBACK = 26;
	public static final int ACTIVITY_IDX_FEEDBACK_QUERY = 27;
	public static final int ACTIVITY_IDX_POLYLINE = 25;
	public static final int ACTIVITY_REGIST_CLAUSE = 9;
	public static final int ACTIVITY_IDX_HELP = 11;
	public static final int ACTIVITY_IDX_CARRECORD = 5;
	public static final int ACTIVITY_IDX_CAPTURE = 4;
	public static final int ACTIVITY_IDX_RECHARGE = 12;
	public static final int ACTIVITY_IDX_SET = 6;
	public static final int ACTIVITY_IDX_PROFILE = 13;
	public static final int ACTIVITY_IDX_WITHDRAWAL = 10;
	public static final int ACTIVITY_IDX_WEB = 3;
	public static final int ACTIVITY_IDX_LOGIN = 2;
	public static final int ACTIVITY_IDX_HOME = 1;
	public static final int ACTIVITY_IDX_ROOT = 0;

	/**
	 * Fixed id, so each showNotification call replaces the previous notification and
	 * cancelNotification removes it.
	 */
	public static final int PLAYING_NOTIFY_ID = 678661;

	public static int MY_PID = 0;
	public static String VERSION_NAME = "1.0.0";
	public static String DUID = "";

	private Dialog MyDialog;
	private Toast mToast;
	/**
	 * Slot of the activity last passed to setCurrentActivity; it starts at 0, the root slot, which
	 * stays null until that activity registers.
	 */
	private int iCurrActiIdx;
	private List<String> iActiNameList = new ArrayList<String>();
	/**
	 * Same length as iActiNameList, holding null where no instance is registered. A second
	 * instance of the same class overwrites the first, because there is one slot per class.
	 */
	public List<Activity> iAllActi;
	public static User user = null;
	private Timer timer;
	private Timer webOpenTimer;
	private long timeBigen;
	/**
	 * 321 marks "not yet measured": the tip and confirm dialogs read the real screen width once
	 * and cache it here for all later dialogs.
	 */
	public static int widthPixels = 321;
	/**
	 * Relative until the constructor prefixes the external storage root. With a root of /sdcard
	 * this becomes /sdcard/dc_gdf_d/IMAGE.
	 */
	public String DEFAULT_DATA_IMAGEPATH = DEFAULT_DATA_BASEPATH + "/IMAGE";
	public String DEFAULT_DATA_FILE = DEFAULT_DATA_BASEPATH + "/FILE";
	public String DEFAULT_DATA_TEMP = DEFAULT_DATA_BASEPATH + "/TEMP";
	public String DEFAULT_DATA_BIG_IMAGEPATH = DEFAULT_DATA_BASEPATH + "/BIGIMAGE";

	private Dialog sharedDialog;
	/**
	 * Label inside the currently shown BLE dialog, or null when none; showBleSize and updateBleTip
	 * write to it.
	 */
	private TextView tvBleSize = null;
	/**
	 * Fetched lazily by showNotification, so cancelNotification does nothing before the first
	 * notification.
	 */
	private NotificationManager mNotificationManager = null;

	private AppNavigator() {
		iActiNameList.add(ACTIVITY_IDX_ROOT, SplashActivity.class.getName());
		iActiNameList.add(ACTIVITY_IDX_HOME, HomeActivity.class.getName());
		iActiNameList.add(ACTIVITY_IDX_LOGIN, LoginActivity.class.getName());
		iActiNameList.add(ACTIVITY_IDX_WEB, WebActivity.class.getName());
		iActiNameList.add(ACTIVITY_IDX_CAPTURE, CaptureActivity.class.getName());
		iActiNameList.add(ACTIVITY_IDX_CARRECORD,
				CarRecordActivity.class.getName());
		iActiNameList.add(ACTIVITY_IDX_SET, SetActivity.class.getName());
		iActiNameList.add(ACTIVITY_IDX_ABOUT, AboutActivity.class.getName());
		iActiNameList.add(ACTIVITY_IDX_SET_FEEDBACK,
				FeedbackActivity.class.getName());
		iActiNameList.add(ACTIVITY_REGIST_CLAUSE,
				ClauseActiity.class.getName());
		iActiNameList.add(ACTIVITY_IDX_WITHDRAWAL,
				WithdrawActivity.class.getName());
		iActiNameList.add(ACTIVITY_IDX_HELP, HelpActivity.class.getName());
		iActiNameList.add(ACTIVITY_IDX_RECHARGE, RechargeActivity.class.getName());
		iActiNameList.add(ACTIVITY_IDX_PROFILE, ProfileActivity.class.getName());
		iActiNameList.add(ACTIVITY_IDX_DETAIL, RecordDetailActivity.class.getName());
		iActiNameList.add(ACTIVITY_IDX_STATION, StationActivity.class.getName());
		iActiNameList.add(ACTIVITY_IDX_WALLET, WalletActivity.class.getName());
		iActiNameList.add(ACTIVITY_IDX_CERTIFY, CertifyActivity.class.getName());
		iActiNameList.add(ACTIVITY_IDX_PACKAGE, PackageActivity.class.getName());
		iActiNameList.add(ACTIVITY_IDX_FOREGIFT, ForegiftActivity.class.getName());
		iActiNameList.add(ACTIVITY_IDX_COMPLETE, CompleteActivity.class.getName());
		iActiNameList.add(ACTIVITY_IDX_NAVI, NaviLocActivity.class.getName());
		iActiNameList.add(ACTIVITY_IDX_STORE, StationStoreActivity.class.getName());
		iActiNameList.add(ACTIVITY_IDX_BILL, BillActivity.class.getName());
		iActiNameList.add(ACTIVITY_IDX_WITHDRAW_RETURN, ReturnWithdrawActivity.class.getName());
		iActiNameList.add(ACTIVITY_IDX_POLYLINE, PolylineActivity.class.getName());
		iActiNameList.add(ACTIVITY_IDX_BIKE_FEEDBACK, BikeFeedbackActivity.class.getName());
		iActiNameList.add(ACTIVITY_IDX_FEEDBACK_QUERY, FeedbackQueryActivity.class.getName());
		// The ArrayList capacity alone creates no elements, so the loop fills one null per name;
		// without it, get and set in setCurrentActivity would throw.
		iAllActi = new ArrayList<Activity>(iActiNameList.size());
		int nSize = iActiNameList.size();
		for (int i = 0; i < nSize; i++) {
			iAllActi.add(i, null);
		}
		// Field initialisers have already run, so each path below gains the root only once.
		String strBasePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		DEFAULT_DATA_IMAGEPATH = strBasePath + DEFAULT_DATA_IMAGEPATH;
		DEFAULT_DATA_TEMP = strBasePath + DEFAULT_DATA_TEMP;
		DEFAULT_DATA_BIG_IMAGEPATH = strBasePath + DEFAULT_DATA_BIG_IMAGEPATH;
		DEFAULT_DATA_FILE = strBasePath + DEFAULT_DATA_FILE;

	}

	private void scheduleWebOpen(final Dialog dialog, final String url) {
		// Only one pending web open at a time. If a timer is already pending or no activity is
		// registered, nothing is scheduled and the tip stays open until the user cancels it.
		if (webOpenTimer == null && getCurrentActivity() != null) { // 提示框显示后延时关闭并打开网页
			webOpenTimer = new Timer();
			// Runs on the Timer's own thread after 600 ms. The 100 ms period never repeats because
			// the task cancels and clears the timer on its first run. With no url only the tip closes.
			webOpenTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					Log.i("dbg3", "------timeOut11 2");
					if (dialog != null)
						dialog.cancel();
					if (webOpenTimer != null)
						webOpenTimer.cancel();
					webOpenTimer = null;
					if (url == null)
						return;
					Bundle b = new Bundle();
					b.putString("web_url", url);
					// getCurrentActivity is read when the task runs, so the title and launch use
					// whichever activity is registered then, not the one that showed the tip.
					b.putString("title", getCurrentActivity().getString(R.string.carevaluation));
					AppNavigator.INSTANCE.startActivityByIndex(
							AppNavigator.ACTIVITY_IDX_WEB, b);
				}
			}, 600, 100);
		}
	}

	public int dp2px(int dp) {
		float scale=MyApplication.getInstance().getApplication().getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel; for 3 dp at density 1.5, 4.5 +
		// 0.5 gives 5.
		return (int)(dp*scale + 0.5f);
	}

	/**
	 * Precondition: the activity's class must be in iActiNameList. Otherwise indexOfActivity
	 * returns 28 and get throws IndexOutOfBoundsException.
	 */
	public int setCurrentActivity(Activity actityCurr) { // 返回当前Activity列表索引
		iCurrActiIdx = indexOfActivity(actityCurr.getClass().getName());
		if (iAllActi.get(iCurrActiIdx) != actityCurr) {
			iAllActi.set(iCurrActiIdx, actityCurr);
		}
		return iCurrActiIdx;
	}

	/**
	 * Linear search by exact class name. When nothing matches, the loop runs out and the list size
	 * (28) is returned, not -1.
	 */
	public int indexOfActivity(String strActivityName) {
		int nPos = -1;
		int nSize = iActiNameList.size();
		for (nPos = 0; nPos < nSize; nPos++) {
			if (iActiNameList.get(nPos).equals(strActivityName))
				break;
		}

		return nPos;
	}

	public int minutesBetween(String datetimeBegin, String datetimeEnd) {
		long tmBegin = parseDateTime(datetimeBegin);
		long tmEnd = parseDateTime(datetimeEnd);
		// Integer division truncates: 10:00:00 to 10:02:59 is 179000 ms, giving 2. Negative spans
		// clamp to 0. An unparseable begin counts as time 0, yielding minutes since the epoch; an
		// unparseable end yields 0.
		int minutes = (int) ((tmEnd - tmBegin) / (1000 * 60));
		if (minutes <= 0)
			minutes = 0;

		return minutes;
	}

	/**
	 * May return null before the current slot's activity registers, or after it unregisters, since
	 * unregistering leaves iCurrActiIdx unchanged.
	 */
	public Activity getCurrentActivity() {
		return iAllActi.get(iCurrActiIdx);
	}

	/**
	 * Converts GPS (WGS-84) coordinates into AMap's coordinate system, using the current activity
	 * as the SDK context; returns null if the conversion throws.
	 */
	public DPoint convertGpsToAmap(double latitude, double longitude) {

		CoordinateConverter converter = new CoordinateConverter(
				getCurrentActivity());
		converter.from(CoordinateConverter.CoordType.GPS);

		// sourceLatLng待转换坐标点
		DPoint sourceLatLng = new DPoint(latitude, longitude);
		DPoint desLatLng = null;
		try {
			converter.coord(sourceLatLng);
			// 执行转换操作
			desLatLng = converter.convert();
		} catch (Exception e) {
			// 操作异常等
			e.printStackTrace();
		}
		return desLatLng;
	}

	public void startActivityByIndex(int nActivityIdx, Bundle bundle) {
		Activity actCur = getCurrentActivity();
		Intent intent = new Intent();
		// An explicit component in the app's own package, so only classes in the table can be
		// started.
		intent.setClassName(actCur.getPackageName(),
				iActiNameList.get(nActivityIdx));
		if (bundle != null)
			intent.putExtras(bundle);
		// Root and home first finish every tracked activity except the root and home instances.
		// Login finishes every tracked one, including the caller. setFlags replaces any flags
		// rather than adding to them.
		if (nActivityIdx == ACTIVITY_IDX_ROOT) {
			finishAllExceptMain();
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		} else if (nActivityIdx == ACTIVITY_IDX_HOME) {
			finishAllExceptMain();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		} else if (nActivityIdx == ACTIVITY_IDX_LOGIN) {
			finishAllForLogin();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		actCur.startActivity(intent);
	}

	/**
	 * Unlike startActivityByIndex, nothing is finished and no flags are set for root, home or
	 * login. The result returns to the current activity's onActivityResult with nForResult as the
	 * request code.
	 */
	public void startActivityByIndexForResult(int nActivityIdx, Bundle bundle,
			int nForResult) {
		Activity actCur = getCurrentActivity();
		Intent intent = new Intent();
		intent.setClassName(actCur.getPackageName(),
				iActiNameList.get(nActivityIdx));
		if (bundle != null)
			intent.putExtras(bundle);
		actCur.startActivityForResult(intent, nForResult);
	}

	public void showBleSize(Activity activity, int nSize) {
		if (tvBleSize != null) {
			// The count is formatted into the ble_scan_size string, which is then rendered as
			// HTML.
			String strTemp = activity.getString(R.string.ble_scan_size, nSize);
			tvBleSize.setText(Html.fromHtml(strTemp));
		}
	}

	public void showBleDialog(Activity activity,
			DialogInterface.OnCancelListener cancelListener) {
		// Closes any dialog held in sharedDialog first, so only one BLE or confirm dialog exists
		// at a time.
		dismissBleDialog();
		sharedDialog = new Dialog(activity, R.style.myDialogTheme);
		LayoutInflater inflater = activity.getLayoutInflater();

		View view = inflater.inflate(R.layout.dialog_ble_tip, null);
		ImageView ivBleBike = (ImageView) view.findViewById(R.id.ivBleBike);
		tvBleSize = (TextView) view.findViewById(R.id.tvSize);
		// Loads the drawable as an animated GIF; DiskCacheStrategy.SOURCE caches the undecoded
		// source data.
		Glide.with(activity)
				.load(Integer.valueOf(R.drawable.bike_ble)).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(ivBleBike);
		sharedDialog.setContentView(view);

		Window dialogWindow = sharedDialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Fixed 240 dp square, converted through dp2px for the device density.
		lp.height = dp2px(240);
		lp.width = dp2px(240);
		dialogWindow.setAttributes(lp);

		sharedDialog.setCancelable(true);
		// The listener fires only on back or outside-touch cancel; dismissBleDialog uses dismiss,
		// which does not call it.
		sharedDialog.setOnCancelListener(cancelListener);
		sharedDialog.show();
	}

	public void updateBleTip(Activity activity, String strTip) {
		if (tvBleSize != null) {
			tvBleSize.setText(strTip);
		}
	}

	public void showTipDialog(Activity activity, String msg, String strUrl) {
		// While a previous tip's timer is pending, the new tip is dropped rather than queued.
		if (webOpenTimer != null) {
			return;
		}
		if (null == activity) {
			activity = getCurrentActivity();
		}
		final Dialog dialog = new Dialog(activity, R.style.myDialogTheme);
		LayoutInflater inflater = activity.getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_tip, null);
		TextView tv = (TextView) view.findViewById(R.id.tvTip);
		if (msg == null)
			tv.setText("");
		else
			tv.setText(msg);
		dialog.setContentView(view);

		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		if (widthPixels == 321) {
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			widthPixels = dm.widthPixels;
		}
		// 80% of the cached screen width; a 1080 px screen gives 864 px.
		lp.width = (int) (widthPixels * 0.8);
		dialogWindow.setAttributes(lp);

		dialog.setCancelable(true);
		dialog.show();

		// Must run after show, since the timer task cancels this dialog.
		scheduleWebOpen(dialog, strUrl);
	}

	/**
	 * The BLE dialogs use sharedDialog too, so this replaces any BLE dialog and
	 * isBleDialogShowing reports on this one too.
	 */
	public void showConfirmDialog(Activity activity, String msg,
			String strTitle2, final DialogListener listener, int nResText) {
		if (sharedDialog != null)
			sharedDialog.dismiss();
		sharedDialog = new Dialog(activity, R.style.myDialogTheme);
		LayoutInflater inflater = activity.getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_tip1, null);
		TextView tv = (TextView) view.findViewById(R.id.tvTip);
		if (msg == null)
			tv.setText("");
		else
			tv.setText(msg);

		TextView tv2 = (TextView) view.findViewById(R.id.tvTip2);
		if (strTitle2 == null) {
			tv2.setVisibility(View.GONE);
		} else {
			tv2.setText(strTitle2);
		}
		TextView tvConfirm = (TextView) view.findViewById(R.id.tvConfirm);
		// -1 selects the default i_konwn label; any other value is used as a string resource id.
		if (nResText == -1) {
			tvConfirm.setText(R.string.i_konwn);
		} else {
			tvConfirm.setText(nResText);
		}
		View llConfirm = view.findViewById(R.id.llConfirm);
		llConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// sharedDialog is read at click time, so a listener receives whatever dialog is
				// stored then. With a listener, closing the dialog is the listener's job.
				if (listener == null)
					sharedDialog.dismiss();
				else
					listener.onDialog(sharedDialog);
			}
		});
		sharedDialog.setContentView(view);

		Window dialogWindow = sharedDialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		if (widthPixels == 321) {
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			widthPixels = dm.widthPixels;
		}
		lp.width = (int) (widthPixels * 0.8);
		dialogWindow.setAttributes(lp);

		// Not cancelable, so back cannot close it; the confirm button is the only way out.
		sharedDialog.setCancelable(false);
		sharedDialog.show();
	}

	public void showNotification(Context context, String strTitle,
			String strContent, String url) {
		try {
			if (mNotificationManager == null) {
				mNotificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);// 获取系统消息中心
			}
			Intent intent = new Intent(context, GotoMsgService.class);
			Bundle bd = new Bundle();
			bd.putInt("objID", 1234);
			bd.putString("title", strTitle);
			bd.putString("content", strContent);
			bd.putString("url", url);
			intent.putExtras(bd);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its extras are
			// overwritten by the latest call's title, content and url.
			PendingIntent contentIntent = PendingIntent.getService(context, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			Notification.Builder builder = new Notification.Builder(context)
					.setSmallIcon(R.drawable.logo).setTicker(strContent)
					.setContentTitle(strTitle).setContentText(strContent)
					.setContentIntent(contentIntent);
			Notification n = builder.build();
			// Auto-cancel removes the notification once the user taps it and GotoMsgService is
			// started.
			n.flags |= Notification.FLAG_AUTO_CANCEL;
			mNotificationManager.notify(PLAYING_NOTIFY_ID, n);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showToast(String strFormat, Object... obj) {
		if (mToast != null) {
			mToast.cancel();
		}

		// The first argument is a format string even with no arguments, so a literal percent sign
		// must be written as %%.
		String strText = String.format(strFormat, obj);
		// Over 10 characters shows long: "Saved" (5) is short and "Order failed" (12) is long.
		// Cancelling the previous toast first stops toasts from queueing.
		int nDuration = strText.length() > 10 ? Toast.LENGTH_LONG
				: Toast.LENGTH_SHORT;
		// The application context lets the toast outlive the activity that requested it.
		mToast = Toast.makeText(MyApplication.getInstance().getApplication(), strText,
				nDuration);
		mToast.show();
	}

	public long parseDateTime(String timeStr)
	{
		long tAns = 0;
		// Parsed in the default time zone; a new formatter per call avoids sharing a
		// SimpleDateFormat, which is not thread-safe.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		java.util.Date d;
		try {
			d = sdf.parse(timeStr);
			tAns = d.getTime();
		} catch (ParseException e) {
			// On a parse failure the method returns 0, which minutesBetween treats as a real time.
			e.printStackTrace();
		}
		return tAns;
	}

	public GeoPoint convertToGeoPoint(double dbLatitude, double dbLongitude) {
		return new GcjToWgsConverter(dbLatitude, dbLongitude).convert();
	}

	public void unregisterActivity(Activity activity) {
		int idx = indexOfActivity(activity.getClass().getName());
		// Clears the slot only if it still holds this instance, so a destroyed older instance
		// cannot wipe a newer one of the same class.
		if (iAllActi.get(idx) == activity) {
			iAllActi.set(idx, null);
		}
	}

	public void showBleDialogSimple(Activity activity,
			DialogInterface.OnCancelListener cancelListener) {
		dismissBleDialog();
		sharedDialog = new Dialog(activity, R.style.myDialogTheme);
		LayoutInflater inflater = activity.getLayoutInflater();

		View view = inflater.inflate(R.layout.dialog_ble_tip2, null);
		// Here the label is the dialog's title view, so showBleSize and updateBleTip replace the
		// title text.
		tvBleSize = (TextView) view.findViewById(R.id.tvTitle);
		sharedDialog.setContentView(view);

		Window dialogWindow = sharedDialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.height = dp2px(240);
		lp.width = dp2px(240);
		dialogWindow.setAttributes(lp);
		sharedDialog.setCancelable(true);
		sharedDialog.setOnCancelListener(cancelListener);
		sharedDialog.show();
	}

	public boolean handleBackPressed() {
		boolean bAns = true;
		// Only the root index consumes the back press, by finishing all tracked activities; every
		// other index returns false and does nothing.
		switch (iCurrActiIdx) {
		case ACTIVITY_IDX_ROOT:
			exitApp();
			break;
		default:
			bAns = false;
			break;
		}

		return bAns;
	}

	/**
	 * Ends only tracked activities; the process and any services are left running.
	 */
	public void exitApp() {
		finishAllActivities();
	}

	public void finishAllActivities() {
		// Slots are not cleared here; they become null only when each activity calls
		// unregisterActivity.
		for (Activity tmp : iAllActi) {
			if (tmp != null)
				tmp.finish();
		}
	}

	public void finishAllForLogin() {
		for (Activity tmp : iAllActi) {
			if (tmp != null)
				tmp.finish();
		}
	}

	public void finishAllExceptMain() {
		for (Activity tmp : iAllActi) {
			// Compared by identity against the registered root and home instances, so other
			// instances of those classes are finished too.
			if (tmp != null && (iAllActi.get(ACTIVITY_IDX_ROOT) != tmp) && iAllActi.get(ACTIVITY_IDX_HOME) != tmp)
				tmp.finish();
		}
	}

	/**
	 * Clearing tvBleSize makes later showBleSize and updateBleTip calls do nothing. sharedDialog keeps
	 * its reference, so isBleDialogShowing relies on isShowing.
	 */
	public void dismissBleDialog() {
		if (sharedDialog != null) {
			tvBleSize = null;
			// dismiss rather than cancel, so the cancel listener given to the BLE dialog does not
			// fire.
			sharedDialog.dismiss();
		}
	}

	public boolean isBleDialogShowing() {
		return sharedDialog != null && sharedDialog.isShowing();
	}

	public String getVersionName() {
		String strVersion = "1.0.0";
		// Precondition: the current activity must be an ExActivity, or this cast throws
		// ClassCastException.
		ExActivity activity = (ExActivity) getCurrentActivity();
		PackageManager pm = activity.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(activity.getPackageName(), 0);
			// The result is returned only; the static VERSION_NAME is not updated here.
			strVersion = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return strVersion;
	}

	public void cancelNotification() {
		// Works only after showNotification has fetched the manager in this process.
		if (mNotificationManager != null) {
			mNotificationManager.cancel(PLAYING_NOTIFY_ID);
		}
	}
}
