/*
 * Provides a sensor task for the gyroscope as a process-wide instance held through a weak
 * reference. register attaches this object as a listener on the SensorManager it is given, while
 * unregister detaches it through the base class's getSensorManager().
 */
package com.zendara.tools.locker.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.zendara.tools.locker.gesture.SensorService;

import java.lang.ref.WeakReference;

/**
 * 陀螺仪
 */
public final class GyroscopeSensor extends SensorService.SensorTask implements SensorEventListener {
	private static WeakReference<GyroscopeSensor> instance;

	/**
	 * Returns the instance still held by the weak reference, or creates and records a new one once
	 * the old one has been garbage collected.
	 */
	public static GyroscopeSensor getInstance() {
		GyroscopeSensor sensor = instance != null ? instance.get() : null;
		if (sensor == null) {
			sensor = new GyroscopeSensor();
			instance = new WeakReference<GyroscopeSensor>(sensor);
		}
		return sensor;
	}

	private GyroscopeSensor() {
	}

    @Override
	public int getSensorType() {
		return Sensor.TYPE_GYROSCOPE;
	}

    @Override
	public boolean isSupported(SensorManager sensorManager) {
		return false;
	}

    @Override
	public void register(SensorManager sensorManager) {
        // Uses SENSOR_DELAY_GAME, a faster delivery rate than the SENSOR_DELAY_NORMAL used by the
        // proximity sensor.
        sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(getSensorType()), SensorManager.SENSOR_DELAY_GAME);
	}

    @Override
	public void unregister() {
        getSensorManager().unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
