/*
 * Scans a code with the camera and returns its text to the caller. The camera is tied to the
 * lifecycle: onResume opens it at once if the preview surface already exists, otherwise
 * surfaceCreated opens it; onPause stops the decode handler and closes the driver. handleDecode
 * beeps and vibrates, then puts the decoded text under "result" in a RESULT_OK intent and
 * finishes. getHandler returns null while the activity is paused.
 */
package com.dallevan.dc.activity;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;
import com.mining.app.zxing.a.CameraManager;
import com.mining.app.zxing.b.CaptureActivityHandler;
import com.mining.app.zxing.b.InactivityTimer;
import com.mining.app.zxing.view.ViewfinderView;
import com.dallevan.dc.R;
import com.dallevan.dc.util.StatusBarUtils;

import java.io.IOException;
import java.util.Vector;

public class CaptureActivity extends ExActivity implements SurfaceHolder.Callback {

    private Toolbar toolbar;
    private TextView titleView;

    private CaptureActivityHandler captureHandler;
    private ViewfinderView viewfinderView;
    /**
     * True between surfaceCreated and surfaceDestroyed; it keeps the camera from being opened
     * twice for one surface.
     */
    private boolean hasSurface;
    private Vector<com.google.zxing.BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    private boolean playBeep;
    private boolean vibrate;

    /**
     * If opening the driver throws, the method returns without a handler, so no decoding starts.
     * Because onPause nulls the handler, each resume creates a fresh one.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        if (captureHandler == null) {
            captureHandler = new CaptureActivityHandler(CaptureActivity.this, decodeFormats,
                    characterSet);
        }
    }

    /**
     * Builds the player only when a beep is wanted and none exists yet, then reuses it. If
     * preparing throws IOException, the player is dropped and playBeepAndVibrate plays no sound.
     */
    private void initBeepSound() {

        if (playBeep && mediaPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(0.1f, 0.1f);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer = null;
            }
        }

    }

    /**
     * Vibration length in milliseconds.
     */
    private static final long VIBRATE_DURATION = 200L;

    private void playBeepAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }

        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }

    }

    /**
     * Reports activity to the inactivity timer, then beeps and vibrates. Empty text shows a toast
     * and finishes without setting a result, so the caller gets the default RESULT_CANCELED.
     */
    public void handleDecode(Result result, Bitmap barcode) {
        Log.i("tester3", "^^^^^^^@");
        inactivityTimer.onActivity();
        playBeepAndVibrate();
        String resultString = result.getText();
        Log.i("tester3", "^^^^^^^:" + resultString);
        if (resultString.equals("")) {
            Toast.makeText(CaptureActivity.this, "Scan failed!",
                    Toast.LENGTH_SHORT).show();
        } else {
            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("result", resultString);
            resultIntent.putExtras(bundle);
            this.setResult(RESULT_OK, resultIntent);
        }
        CaptureActivity.this.finish();
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getHandler() {
        return captureHandler;
    }

    /**
     * Rewinds after each play so that the next start plays the beep from the beginning.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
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
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.ac_ui_capture);

        StatusBarUtils.restoreStatusBar(this, statusBarHeight);

        // Must run before the CameraManager.get() calls in initCamera and onPause.
        CameraManager.init(getApplication());
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        initActionBar();
        titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setText("扫码租车");

        hasSurface = false;
        inactivityTimer = new InactivityTimer(CaptureActivity.this);
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Quits the decode handler before closing the driver, so decoding stops before the camera
        // is released.
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // If the surface survived the pause, the camera opens now; otherwise this activity
        // registers for surfaceCreated.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        // Reset on each resume; the handler receives whatever these hold when it is created.
        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The beep plays only in normal ringer mode. Silent or vibrate mode turns the sound off,
        // but vibration stays on.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Opens the camera only on the first creation while no surface is recorded.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The next onResume then waits for surfaceCreated instead of opening the camera directly.
        hasSurface = false;
    }

}
