/*
 * Stand-in for the camera manager of the zxing scanning helper (com.mining.app.zxing); the
 * camera is a device and is not rebuilt. Its "camera" is an image file named by the system
 * property dc.camera.image: opening fails with an IOException while the property is unset, and
 * each preview frame is that file as it reads at the moment.
 */
package com.mining.app.zxing.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class CameraManager {

    public static final String IMAGE_PROPERTY = "dc.camera.image";

    private static CameraManager cameraManager;

    private volatile boolean open;

    /** Creates the camera manager once. */
    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager();
        }
    }

    /** The camera manager init(Context) created. */
    public static CameraManager get() {
        return cameraManager;
    }

    /** Opens the camera, showing its preview on the holder's surface. */
    public void openDriver(SurfaceHolder holder) throws IOException {
        if (System.getProperty(IMAGE_PROPERTY) == null) {
            throw new IOException("no camera: " + IMAGE_PROPERTY + " is not set");
        }
        open = true;
    }

    /** Closes the camera. */
    public void closeDriver() {
        open = false;
    }

    /** The current preview frame; null while the camera is closed or the file can't be read. */
    public Bitmap readFrame() {
        String path = System.getProperty(IMAGE_PROPERTY);
        return open && path != null ? BitmapFactory.decodeFile(path) : null;
    }
}
