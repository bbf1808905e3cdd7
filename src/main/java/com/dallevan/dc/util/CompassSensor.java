/*
 * Listens to the orientation sensor and turns the device heading into a rotation for an optional
 * map marker. start and stop register and unregister this listener; before setMarker is called,
 * updates only refresh the stored azimuth. Each reading is corrected by the screen rotation,
 * folded into the range -180 to 180, and applied only when at least 100 ms have passed and it
 * differs by at least 3 degrees from the last applied value.
 */
package com.dallevan.dc.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

import com.amap.api.maps.model.Marker;

public class CompassSensor implements SensorEventListener {
    private Sensor sensor;
    private Context context;
    private SensorManager sensorManager;
    private Marker marker;
    private float azimuth;
    private long lastUpdate = 0;
    public CompassSensor(Context c){
        context = c;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
    }

    /**
     * Maps the display rotation constant to degrees; ROTATION_270 gives -90, which points the same
     * way as 270.
     */
    public static  int  getDisplayRotation(Context context) {
        switch (((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: {
                return 90;
            }
            case Surface.ROTATION_180: {
                return 180;
            }
            case Surface.ROTATION_270: {
                return -90;
            }
            case Surface.ROTATION_0:
            default: {
                return 0;
            }
        }
    }

    public void start(){
        sensorManager.registerListener(this, sensor, sensorManager.SENSOR_DELAY_NORMAL);

    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    public void stop(){
        sensorManager.unregisterListener(this, sensor);
    }
    final int minInterval = 100;
    @Override
    public void onSensorChanged (SensorEvent event) {
        long now = System.currentTimeMillis();
        if(now - lastUpdate >=  minInterval) {
            switch (event.sensor.getType()) {
                // Java's % keeps the sign of the left side. A reading of 350 with rotation 90
                // gives 440 % 360 = 80, and a reading of 30 with rotation -90 gives -60.
                case Sensor.TYPE_ORIENTATION:

                    //夹角
                    float angle = (event.values[0] + getDisplayRotation(context)) % 360;

                    // Folds into the range -180 to 180: for example, 300 becomes -60.
                    if (angle > 180) {
                        angle = angle - 360;
                    } else if (angle < -180) {
                        angle = 360 + angle;
                    }

                    // lastUpdate does not move when a small change is skipped, so the next reading
                    // is checked without waiting another 100 ms.
                    if (Math.abs(azimuth - angle) < 3.0) {
                        //(避免UI频繁刷新)与上次角度之差小于三度不更新
                        return;
                    }
                    azimuth = Float.isNaN(angle) ? 0 : angle;
                    if (marker != null) {
                        // The marker turns opposite to the heading: an azimuth of -60 gives 420.
                        marker.setRotateAngle(360 - azimuth);
                    }
                    lastUpdate = now;
                    break;
            }
        }

    }
    @Override
    public void onAccuracyChanged (Sensor sensor, int accuracy) {

    }
}
