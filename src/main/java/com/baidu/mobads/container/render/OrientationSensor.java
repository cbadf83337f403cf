/*
 * Turns accelerometer readings into tilt angles that reach a Handler as messages, so the angle is
 * used on that handler's thread. start registers the listener and stop unregisters it. setEnabled
 * only gates the posting while the sensor keeps running, and clearPending drops angles that are
 * already queued, for example after disabling.
 */
package com.baidu.mobads.container.render;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

/**
 * Listens to the accelerometer; while enabled, each reading posts message 3 with the device's
 * left-right tilt in degrees (0 upright, positive to the left).
 */
class OrientationSensor implements SensorEventListener {
    static final int MSG_ANGLE = 3;
    private final SensorManager sensorManager;
    private final Handler handler;
    private boolean enabled = true;

    OrientationSensor(Context context, Handler handler) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.handler = handler;
    }

    void start() {
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // A device without an accelerometer gets no listener, so it never posts an angle.
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    void stop() {
        sensorManager.unregisterListener(this);
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Drops angles posted but not yet handled. */
    void clearPending() {
        handler.removeMessages(MSG_ANGLE);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (enabled) {
            // atan2(x, y) measures the gravity vector from the device's y axis. Upright gives x=0
            // and y≈9.8, so 0°; tilted until x equals y gives 45°. The result lies between -180
            // and 180.
            float angle = (float) Math.toDegrees(Math.atan2(event.values[0], event.values[1]));
            handler.obtainMessage(MSG_ANGLE, Float.valueOf(angle)).sendToTarget();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
