/*
 * Shows the deposit refund screen with the amount from the optional "money" extra. Both the
 * confirm button and the toolbar home button close it with RESULT_OK, so the caller sees the same
 * result either way. onCreate reads the extras before binding the views, because initViews
 * displays money.
 */
package com.dallevan.dc.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dallevan.dc.R;
import com.dallevan.dc.util.DateUtils;

/**
 * 退押金界面
 * 
 * 
 */
public class ReturnWithdrawActivity extends ExActivity {

	private static final String TAG = ReturnWithdrawActivity.class.getSimpleName();

	private Toolbar toolbar;

	private TextView toolbarTitle;

	private TextView confirmButton;

	private TextView moneyView;

	/**
	 * Stays empty when the extra is absent, and initViews then leaves the layout's own text in
	 * place.
	 */
	private String money = "";

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btnOk:
				finishWithOk();
				break;
			}
		}
	};

	private void readExtras() {
		if (getIntent() != null) {
			Bundle paras = getIntent().getExtras();
			if (paras != null && paras.containsKey("money")) {
				this.money = paras.getString("money");
			}
		}
	}

	private void initViews() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}
		initActionBar();
		toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
		toolbarTitle.setText("退押金");
		moneyView = (TextView) findViewById(R.id.tvMoney);
		confirmButton = (TextView) findViewById(R.id.btnOk);

		if (DateUtils.isNotEmpty(money)) {
			moneyView.setText(money);
		}
		confirmButton.setOnClickListener(clickListener);
	}

	private void finishWithOk() {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_ui_withdraw_return);
		// Extras are read before the views are bound, because initViews shows money.
		readExtras();
		initViews();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Unlike a plain back press, home also reports RESULT_OK.
			finishWithOk();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
