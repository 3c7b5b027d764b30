/*
 * Registers itself for accelerometer updates when constructed and keeps only the latest y-axis
 * reading. isVertical compares that reading with 8 m/s², and release must be called to stop the
 * updates.
 */
package com.ixdario.livenesslib.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/** 由加速度传感器判断手机是否竖直; 没有传感器时按竖直处理 */
public class OrientationChecker implements SensorEventListener {
    private final SensorManager sensorManager;
    /**
     * Starts at standard gravity (about 9.81), so isVertical returns true until the first event
     * arrives, and always when the device has no accelerometer.
     */
    private float y = SensorManager.GRAVITY_EARTH;

    public OrientationChecker(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public boolean isVertical() {
        // Y is the device's long axis, and held upright it carries about 9.8 of gravity, so the
        // threshold of 8 allows a tilt of roughly 35 degrees (acos of 8 / 9.81).
        return y >= 8f;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        y = event.values[1];
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void release() {
        sensorManager.unregisterListener(this);
    }
}
