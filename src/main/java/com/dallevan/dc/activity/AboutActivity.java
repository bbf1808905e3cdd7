/*
 * Shows the about screen with the app's version name and a progress button that drives Bugly Beta
 * upgrades. A Beta download listener turns each task callback into a status code and posts it to a
 * Handler. The Handler updates the button's text, its progress and the updating flag. Clicks start
 * an upgrade check only when no download is running. The listener is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.dallevan.dc.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevan.dc.MyApplication;
import com.dallevan.dc.R;
import com.dallevan.dc.util.AppNavigator;
import com.dallevan.dc.widget.ProgressButton;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.download.DownloadListener;
import com.tencent.bugly.beta.download.DownloadTask;

public class AboutActivity extends ExActivity implements ProgressButton.ProgressButtonListener {
    private MyApplication app;
    private ProgressButton progressButton;
    /**
     * True only while progress messages are arriving. onProgressButtonClick reads it to block new
     * checks.
     */
    private boolean updating = false;
    /**
     * The Handler is tied to the thread that creates the activity. It handles these codes: 0 for
     * no task, 1 for progress with an Integer percent in obj, 3 for finished and 4 for failed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    progressButton.setProgress(0);
                    progressButton.setText(getStringById(R.string.update_newest));
                    progressButton.refresh();
                    updating = false;
                    break;
                case 1:
                    Integer progress = (Integer) msg.obj;
                    progressButton.setText(getStringById(R.string.update_progress));
                    progressButton.setProgress(progress);
                    progressButton.refresh();
                    updating = true;
                    break;
                case 3:
                    progressButton.setProgress(0);
                    progressButton.setText(getStringById(R.string.update_success));
                    progressButton.refresh();
                    updating = false;
                    break;
                case 4:
                    progressButton.setProgress(0);
                    progressButton.setText(getStringById(R.string.update_fail));
                    progressButton.refresh();
                    updating = false;
                    break;
            }
        }
    };
    /**
     * All three callbacks share handleDownloadTask, which reads the task's status to decide what
     * to post.
     */
    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onCompleted(DownloadTask task) {
            handleDownloadTask(task);
        }

        @Override
        public void onFailed(DownloadTask task, int i, String s) {
            handleDownloadTask(task);
        }

        @Override
        public void onReceive(DownloadTask task) {
            handleDownloadTask(task);
        }
    };

    /**
     * Used for progress updates, which need a payload; sendStatus posts the codes that carry none.
     */
    private void sendMessage(int status, Object obj) {
        Message msg = handler.obtainMessage();
        msg.what = status;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    private void handleDownloadTask(DownloadTask task) {
        // A null task resets the button to the code 0 state. Any task status other than 1, 2 or 5
        // posts nothing.
        if (task == null) {
            sendStatus(0);
        } else {
            // 1: complete, 2: downloading, 5: failed
            switch (task.getStatus()) {
                case 1:
                    sendStatus(3);
                    break;
                case 2:
                    // Multiplying before dividing keeps small ratios from truncating to 0, e.g.
                    // 3,000,000 saved of 12,000,000 gives 25; an unknown (0) total gives 0.
                    int progress = task.getTotalLength() == 0 ? 0
                            : (int) (task.getSavedLength() * 100 / task.getTotalLength());
                    sendMessage(1, progress);
                    break;
                case 5:
                    sendStatus(4);
                    break;
            }
        }
    }
    private void initViews() {
        ((ImageView) findViewById(R.id.btnLeft)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutActivity.this.finish();
            }
        });
        ((TextView) findViewById(R.id.tvTitle)).setText(getString(R.string.about_title));
        ((TextView) findViewById(R.id.tv_about_versioncode)).setText(
                AppNavigator.INSTANCE.getVersionName());
        progressButton = (ProgressButton) findViewById(R.id.progressButton);
        progressButton.setOnProgressButtonClickListener(this);
        // The current strategy task is read once at setup, so the button already reflects a
        // download in progress when the screen opens.
        handleDownloadTask(Beta.getStrategyTask());
    }

    private String getStringById(int strId) {
        // Strings are read from the application's resources rather than the activity's.
        Resources resources = app.getApplication().getResources();
        return resources.getString(strId);
    }

    private void sendStatus(int status) {
        Message msg = handler.obtainMessage();
        msg.what = status;
        handler.sendMessage(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_ui_about);
        app = MyApplication.getInstance();
        Beta.registerDownloadListener(downloadListener);
        initViews();
    }

    @Override
    public void onProgressButtonClick() {
        // While updating is true, clicks are ignored, so no new check starts during a download.
        if (!updating)
            Beta.checkUpgrade();
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops Beta from delivering callbacks to this activity after it is
        // destroyed.
        Beta.unregisterDownloadListener();
        super.onDestroy();
    }
}
