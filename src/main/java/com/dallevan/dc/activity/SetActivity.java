/*
 * Settings menu screen. The message-reminder and version rows only show a short toast with their
 * label. The feedback row opens the feedback screen through AppNavigator with no extras. The exit
 * row calls AppNavigator.exitApp, and the left button closes just this screen. Every row shares
 * one click handler, which initViews attaches to the rows and the back button, dispatching on the
 * view id.
 */
package com.dallevan.dc.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallevan.dc.R;
import com.dallevan.dc.util.AppNavigator;

public class SetActivity extends ExActivity implements View.OnClickListener {
	private void initViews() {
		ImageView btnLeft = (ImageView) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(this);
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.set_title));
		LinearLayout msgremind = (LinearLayout) findViewById(R.id.ll_set_msgremind);
		LinearLayout feedback = (LinearLayout) findViewById(R.id.ll_set_feedback);
		LinearLayout versioninformation = (LinearLayout) findViewById(R.id.ll_set_version_information);
		LinearLayout exitsystem = (LinearLayout) findViewById(R.id.ll_set_exitsystem);
		msgremind.setOnClickListener(this);
		feedback.setOnClickListener(this);
		versioninformation.setOnClickListener(this);
		exitsystem.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnLeft:
			this.finish();
			break;
		case R.id.ll_set_msgremind:
			Toast.makeText(this, "消息提醒", Toast.LENGTH_SHORT).show();
			break;
		case R.id.ll_set_version_information:
			Toast.makeText(this, "版本信息", Toast.LENGTH_SHORT).show();
			break;
		case R.id.ll_set_feedback:
			// Passes a null bundle, so the feedback screen starts with no extras.
			AppNavigator.INSTANCE.startActivityByIndex(AppNavigator.ACTIVITY_IDX_SET_FEEDBACK, null);
			break;
		case R.id.ll_set_exitsystem:
			// Exits through AppNavigator rather than finish(), so more than this one screen is
			// closed.
			AppNavigator.INSTANCE.exitApp();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set);
		initViews();
	}
}
