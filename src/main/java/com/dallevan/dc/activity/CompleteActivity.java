package com.dallevan.dc.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dallevan.dc.R;
import com.dallevan.dc.util.AppNavigator;
import com.dallevan.dc.util.StatusBarUtils;

/**
 * Shown after registration. Its button opens the home screen and closes this screen.
 */
public class CompleteActivity extends ExActivity {

    private Toolbar toolbar;
    private TextView titleView;
    private Button completeButton;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnComplete:
                    // Home starts without a bundle, then this activity finishes, so back does
                    // not return here.
                    AppNavigator.INSTANCE.startActivityByIndex(AppNavigator.ACTIVITY_IDX_HOME, null);
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.restoreStatusBar(this,statusBarHeight);
        setContentView(R.layout.ac_ui_complete);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        initActionBar();
        titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setText("注册成功");

        completeButton = (Button) findViewById(R.id.btnComplete);
        completeButton.setOnClickListener(clickListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow only finishes this screen; it does not open the home screen.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
