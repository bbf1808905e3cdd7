/*
 * Runs the top-up flow: the user picks or types an amount, chooses Alipay or WeChat Pay, and the
 * server order request goes out through apiService tagged with viewId. The reply arrives on the
 * Otto bus in onHttpResponseListener, which starts the matching payment SDK. Both SDK outcomes
 * come back to the main thread as handler messages: what=1 from the Alipay worker thread, and
 * what=2 from wxReceiver. A success or pending result closes the screen with RESULT_OK through
 * confirmListener. onCreate must run initViews before setupPayHandler, because the receiver is
 * registered only once the handler exists.
 */
package com.dallevan.dc.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.alipay.sdk.app.PayTask;
import com.dallevan.dc.MyApplication;
import com.dallevan.dc.R;
import com.dallevan.dc.adapter.StringListAdapter;
import com.dallevan.dc.base.util.ObjectUtil;
import com.dallevan.dc.beans.PayResult;
import com.dallevan.dc.bus.EventRelayHost;
import com.dallevan.dc.callback.DialogListener;
import com.dallevan.dc.http.rdata.ErrorData;
import com.dallevan.dc.http.rdata.RAlipay;
import com.dallevan.dc.http.rdata.RData;
import com.dallevan.dc.http.rdata.RWXpay;
import com.dallevan.dc.http.rdata.RetData;
import com.dallevan.dc.util.AppNavigator;
import com.dallevan.dc.util.DateUtils;
import com.dallevan.dc.util.DialogUtils;
import com.dallevan.dc.widget.ReceiverRegistry;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * 充值金额界面
 * 
 * 
 */
public class RechargeActivity extends ExActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = RechargeActivity.class.getSimpleName();

	private Toolbar toolbar;

	private TextView titleView;

	private TextView rechargeButton;

	private EditText moneyInput;

	private GridView amountGrid;

	private AppCompatCheckBox alipayCheck;

	private AppCompatCheckBox wechatCheck;

	/**
	 * Always points at whichever of alipayCheck or wechatCheck is checked, so onClick can uncheck
	 * the previous one and the two boxes act as a radio pair.
	 */
	private AppCompatCheckBox selectedCheck;

	private StringListAdapter amountAdapter;

	/**
	 * Preset amounts shown in the grid, in this order; index 0 is the default picked by initViews.
	 */
	private String[] amountOptions = { "100", "50", "20", "10" };

	/**
	 * Grid position of the chosen preset, or -1 when the amount was typed or the preset was tapped
	 * off.
	 */
	private int selectedIndex = -1;

	/**
	 * Set by selectAmount just before it writes a preset into moneyInput, so that the watcher's
	 * next beforeTextChanged does not treat that write as a manual edit. It is consumed by that
	 * single callback.
	 */
	private boolean suppressWatcher = false;

	private IWXAPI wxApi;

	/**
	 * Used only for outcomes that end the flow (paid or pending): it closes the dialog and returns
	 * RESULT_OK to the caller.
	 */
	DialogListener confirmListener = new DialogListener() {

		@Override
		public void onDialog(Dialog dialog) {
			dialog.cancel();
			setResult(RESULT_OK);
			finish();
		}
	};

	private TextWatcher moneyWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// A programmatic write from selectAmount keeps the grid highlight. Any other edit
			// means the user is typing, so the highlight is cleared.
			if (suppressWatcher) {
				suppressWatcher = false;
			} else {
				if (selectedIndex != -1) {
					selectedIndex = -1;
					amountAdapter.setSelectedPosition(selectedIndex);
				}
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Keeps at most two decimals. For "12.345" the dot is at 2 and 6-1-2=3 > 2, so the
			// text becomes subSequence(0, 5) = "12.34" with the cursor moved to the end.
			if (s.toString().contains(".")) {
				if (s.length() - 1 - s.toString().indexOf(".") > 2) {
					s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
					moneyInput.setText(s);
					moneyInput.setSelection(s.length());
				}
			}
			// A lone "." becomes "0." with the cursor after the dot.
			if (s.toString().trim().equals(".")) {
				s = "0" + s;
				moneyInput.setText(s);
				moneyInput.setSelection(2);
			}

			// Blocks leading zeros: "05" is cut back to "0", while "0.5" passes because its second
			// character is the dot.
			if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
				if (!s.toString().substring(1, 2).equals(".")) {
					moneyInput.setText(s.subSequence(0, 1));
					moneyInput.setSelection(1);
					return;
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Turns a WeChat result broadcast into a what=2 handler message. A missing "code" extra reads
	 * as 0.
	 */
	private BroadcastReceiver wxReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			int errCode = intent.getIntExtra("code", 0);
			String errStr = intent.getStringExtra("msg");
			Message msg = handler.obtainMessage();
			msg.what = 2;
			msg.arg1 = errCode;
			msg.obj = errStr;
			handler.sendMessage(msg);
		}
	};

	/**
	 * Copies the server-signed order fields into a PayReq and hands it to the WeChat app. The
	 * outcome is not returned here; it comes back through wxReceiver.
	 */
	private void payWithWechat(RWXpay.InfoBean bean) {
		PayReq request = new PayReq();
		request.appId = bean.getAppid();
		request.partnerId = bean.getPartnerid();
		request.prepayId = bean.getPrepayid();
		request.packageValue = bean.getPackageX();
		request.nonceStr = bean.getNoncestr();
		request.timeStamp = bean.getTimestamp();
		request.sign = bean.getSign();
		wxApi.sendReq(request);
	}

	/**
	 * PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread. The raw result
	 * string is posted as what=1 for the main thread to parse.
	 */
	private void payWithAlipay(final String payInfo) {
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(RechargeActivity.this);
				String result = alipay.pay(payInfo);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};
		new Thread(payRunnable).start();
	}

	private void initViews() {
		moneyInput = (EditText) findViewById(R.id.etMoney);
		amountGrid = (GridView) findViewById(R.id.gridview);
		alipayCheck = (AppCompatCheckBox) findViewById(R.id.checkZhifubao);
		wechatCheck = (AppCompatCheckBox) findViewById(R.id.checkWeixin);
		rechargeButton = (TextView) findViewById(R.id.btnRecharge);
		// titleView is bound in onCreate, which must happen before this method runs.
		titleView.setText(R.string.recharge);

		// Alipay is the default method.
		selectedCheck = alipayCheck;
		selectedCheck.setChecked(true);

		moneyInput.addTextChangedListener(moneyWatcher);
		amountAdapter = new StringListAdapter(this, amountOptions);
		amountGrid.setAdapter(amountAdapter);
		amountGrid.setOnItemClickListener(this);
		// Preselects "100", which also fills moneyInput with it.
		selectAmount(0);

		alipayCheck.setOnClickListener(this);
		wechatCheck.setOnClickListener(this);
		findViewById(R.id.layAlipay).setOnClickListener(this);
		findViewById(R.id.layTencentPay).setOnClickListener(this);
		rechargeButton.setOnClickListener(this);
	}

	/**
	 * Tapping a new cell selects it and writes its amount into moneyInput. Tapping the selected
	 * cell again only removes the highlight and leaves the text: with index 0 selected, tapping 0
	 * sets -1 and "100" stays in the field.
	 */
	private void selectAmount(int selection) {
		suppressWatcher = true;

		if (selection != selectedIndex) {
			selectedIndex = selection;
			amountAdapter.setSelectedPosition(selectedIndex);
			String amount = amountAdapter.getItem(selectedIndex);
			moneyInput.setText(amount);
			moneyInput.setSelection(amount.length());
		} else {
			selectedIndex = -1;
			amountAdapter.setSelectedPosition(selectedIndex);
		}
	}

	private void setupPayHandler() {
		// Runs on the main thread, so the dialogs can be shown from here.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				try {
					switch (msg.what) {
					case 1: {
						PayResult result = new PayResult((String) msg.obj);
						result.getResult();// 同步返回需要验证的信息
						String status = result.getResultStatus();
						// Status "9000" shows the success dialog and "8000" the pending dialog;
						// both close the screen on confirm. Any other status shows a failure
						// dialog with no listener, so the user stays on this screen and can retry.
						if (TextUtils.equals(status, "9000")) {
							AppNavigator.INSTANCE.showConfirmDialog(RechargeActivity.this, "支付成功", null, confirmListener, R.string.confirm);
						} else if (TextUtils.equals(status, "8000")) {
							AppNavigator.INSTANCE.showConfirmDialog(RechargeActivity.this, "支付结果确认中", null, confirmListener, R.string.confirm);
						} else {
							AppNavigator.INSTANCE.showConfirmDialog(RechargeActivity.this, "支付失败", null, null, R.string.confirm);
						}
						break;
					}
					case 2: {
						int errCode = msg.arg1;
						// 0 closes the screen after the dialog, -1 and -2 keep it open, and any
						// other code shows nothing.
						if (errCode == 0) {
							AppNavigator.INSTANCE.showConfirmDialog(RechargeActivity.this, "支付成功", null, confirmListener, R.string.confirm);
						} else if (errCode == -1) {
							String errStr = (String) msg.obj;
							AppNavigator.INSTANCE.showConfirmDialog(RechargeActivity.this, "支付失败", errStr, null, R.string.confirm);
						} else if (errCode == -2) {
							AppNavigator.INSTANCE.showConfirmDialog(RechargeActivity.this, "支付取消", null, null, R.string.confirm);
						}
						break;
					}
					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("error.alipay", e.toString());
				}
				super.handleMessage(msg);
			}
		};
		// Registered last, so handler is already set when onReceive can first fire. The matching
		// unregister is in onDestroy.
		ReceiverRegistry.register(this, wxReceiver, "com.dallevan.weixin");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layAlipay:
		case R.id.checkZhifubao:
			selectedCheck.setChecked(false);
			selectedCheck = alipayCheck;
			selectedCheck.setChecked(true);
			break;
		case R.id.layTencentPay:
		case R.id.checkWeixin:
			selectedCheck.setChecked(false);
			selectedCheck = wechatCheck;
			selectedCheck.setChecked(true);
			break;
		case R.id.btnRecharge:
			// The text is trimmed, so an input of only spaces counts as empty and stops here
			// before any request.
			String amount = moneyInput.getText().toString().trim();
			if (DateUtils.isEmpty(amount)) {
				AppNavigator.INSTANCE.showToast("充值金额不能为空");
				return;
			}
			// The progress dialog stays up until the next bus event reaches
			// onHttpResponseListener.
			DialogUtils.showProgressIfAlive(this, R.string.loading);
			// Only the checked method is charged. The amount goes as the trimmed text, already
			// limited to two decimals by moneyWatcher.
			if (alipayCheck.isChecked()) {
				try {
					apiService.rechargeAlipay(viewId, amount, "0");
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (wechatCheck.isChecked()) {
				try {
					apiService.rechargeWxpay(viewId, amount, "0");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_ui_recharge);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		titleView = (TextView) findViewById(R.id.toolbar_title);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}
		initActionBar();
		initViews();
		setupPayHandler();
		wxApi = MyApplication.getInstance().getWxApi();
	}

	@Override
	protected void onDestroy() {
		ReceiverRegistry.unregister(this, wxReceiver);
		super.onDestroy();
	}

	@Subscribe
	public void onHttpResponseListener(EventRelayHost.Box box) {
		DialogUtils.dismissProgress();
		// Replies tagged for another screen's viewId are dropped. Only RData results carry that
		// tag check.
		Object data = box.value;
		if (data instanceof RData) {
			RData r = (RData) data;
			if (r.getViewId() != viewId) {
				return;
			}
		}

		if (data instanceof RetData) {
			RetData retData = (RetData) data;
			// A result of 0 shows nothing. Any other code is mapped to a message by
			// messageProvider.
			if (retData.getResult() != 0) {
				DialogUtils.showToast(this, messageProvider.getErrorMessage(retData.getResult()));
			}
		} else if (data instanceof RAlipay) {
			RAlipay rAlipay = (RAlipay) data;
			RAlipay.InfoBean info = rAlipay.getInfo();
			// The Alipay flow starts only when info exists and its payinfo is non-empty; otherwise
			// a server-empty toast is shown.
			if (ObjectUtil.isNotNull(info) && !DateUtils.isEmpty(info.getPayinfo())) {
				payWithAlipay(info.getPayinfo());
			} else {
				DialogUtils.showToastRes(this, R.string.common_server_error_empty);
			}
		} else if (data instanceof RWXpay) {
			RWXpay rwXpay = (RWXpay) data;
			RWXpay.InfoBean info = rwXpay.getInfo();
			if (ObjectUtil.isNotNull(info)) {
				payWithWechat(info);
			} else {
				DialogUtils.showToastRes(this, R.string.common_server_error_empty);
			}
		} else if (data instanceof ErrorData) {
			ErrorData errorData = (ErrorData) data;
			DialogUtils.showToast(this, errorData.getInfo());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selectAmount(position);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Finishes without setResult, so the caller gets the platform default RESULT_CANCELED.
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
