/*
 * Shows the bike-return success screen with its title and a fixed amount of "15.00", and closes
 * when the left toolbar button is tapped.
 */
package com.dallevan.dc.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevan.dc.R;
import com.dallevan.dc.util.AppNavigator;

public class ReturnCarActivity extends ExActivity implements View.OnClickListener {

	private TextView moneyView;

	private void initViews() {
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(this.getString(R.string.returncarsuccess));
		ImageView btnLeft = (ImageView) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(this);
		moneyView = (TextView) findViewById(R.id.tv_money);
		// The amount is a fixed string, not read from any intent or server reply.
		moneyView.setText("15.00");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		case R.id.tv_return_car_success:
			AppNavigator.INSTANCE.showToast("还车成功", new Object[0]);
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_return_success);
		initViews();
	}
}
