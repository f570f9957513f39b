package com.baidu.vrbrowser.unity.tracking;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.Matrix;

/**
 * Stand-in for the head-tracking library's HeadTracker (a VR SDK's sensor fusion, not in the
 * tree): while tracking it follows the device's rotation-vector sensor; the head view is the
 * rotation of the last reading, or identity before any reading, without a sensor and after
 * {@link #resetTracker()}.
 */
public class HeadTracker implements SensorEventListener {
    private final SensorManager sensorManager;
    private final float[] lastRotation = new float[16];
    private boolean hasReading;

    private HeadTracker(SensorManager sensorManager) {
        this.sensorManager = sensorManager;
    }

    public static HeadTracker createFromContext(Context context) {
        return new HeadTracker((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
    }

    public void startTracking() {
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stopTracking() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    public synchronized void resetTracker() {
        hasReading = false;
    }

    /** Writes the 4x4 head view into headView from offset */
    public synchronized void getLastHeadView(float[] headView, int offset) {
        if (hasReading) {
            System.arraycopy(lastRotation, 0, headView, offset, 16);
        } else {
            Matrix.setIdentityM(headView, offset);
        }
    }

    @Override
    public synchronized void onSensorChanged(SensorEvent event) {
        SensorManager.getRotationMatrixFromVector(lastRotation, event.values);
        hasReading = true;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
