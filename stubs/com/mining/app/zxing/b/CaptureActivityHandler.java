/*
 * Stand-in for the capture handler of the zxing scanning helper (com.mining.app.zxing), whose
 * camera is a device and is not rebuilt. From its creation until quitSynchronously() it reads the
 * camera stand-in's frames on a worker thread and decodes each with zxing core (the formats and
 * character set given, all formats when none); the first code found goes to
 * CaptureActivity.handleDecode(Result, Bitmap) on the main thread. The screen's handleDecode and
 * drawViewfinder are reached by name, so that this compiles without the app's screens.
 */
package com.mining.app.zxing.b;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.mining.app.zxing.a.CameraManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

public final class CaptureActivityHandler extends Handler {

    private static final long FRAME_INTERVAL_MS = 200L;

    private final Activity activity;
    private final Method handleDecode;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final Thread decodeThread;
    private volatile boolean running = true;

    public CaptureActivityHandler(Activity activity, Vector<BarcodeFormat> decodeFormats,
               String characterSet) {
        super(Looper.getMainLooper());
        this.activity = activity;
        handleDecode = method("handleDecode", Result.class, Bitmap.class);
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        if (decodeFormats != null && !decodeFormats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
        decodeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                decodeFrames();
            }
        }, "capture-decode");
        decodeThread.start();
        call(method("drawViewfinder"));
    }

    private Method method(String name, Class<?>... parameterTypes) {
        try {
            return activity.getClass().getMethod(name, parameterTypes);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(activity.getClass().getName() + " has no " + name, e);
        }
    }

    private void call(Method method, Object... args) {
        try {
            method.invoke(activity, args);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause
                    : new IllegalStateException(cause);
        }
    }

    private void decodeFrames() {
        while (running) {
            Bitmap frame = CameraManager.get().readFrame();
            if (frame != null) {
                Result result = decode(frame);
                if (result != null) {
                    deliver(result, frame);
                    return;
                }
            }
            try {
                Thread.sleep(FRAME_INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private Result decode(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels))));
        } catch (NotFoundException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    private void deliver(final Result result, final Bitmap frame) {
        post(new Runnable() {
            @Override
            public void run() {
                // Checked and cleared on the main thread, so a second result, or one posted before
                // quitSynchronously, is dropped.
                if (running) {
                    running = false;
                    call(handleDecode, result, frame);
                }
            }
        });
    }

    /** Stops decoding; nothing decoded before reaches the activity after this. */
    public void quitSynchronously() {
        running = false;
        decodeThread.interrupt();
        try {
            // Waits at most 1000 ms (5 × 200) for the worker; removing queued callbacks afterwards
            // drops any delivery it posted meanwhile.
            decodeThread.join(FRAME_INTERVAL_MS * 5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        removeCallbacksAndMessages(null);
    }
}
