/*
 * Adapts ShakeDetector to the SensorService.SensorTask interface. register and unregister start
 * and stop the detector, and each detected shake calls the base class's trigger(). The instance is
 * shared through a weak reference, in the same way as the other sensors.
 */
package com.zendara.tools.locker.sensor;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.zendara.tools.locker.gesture.SensorService;

import java.lang.ref.WeakReference;

public final class ShakeSensor extends SensorService.SensorTask implements ShakeDetector.ShakeListener {
	private static WeakReference<ShakeSensor> instance;
	private final ShakeDetector detector;

	public static ShakeSensor getInstance() {
		ShakeSensor sensor = instance != null ? instance.get() : null;
		if (sensor == null) {
			sensor = new ShakeSensor();
			instance = new WeakReference<ShakeSensor>(sensor);
		}
		return sensor;
	}

	private ShakeSensor() {
        // The detector keeps this object as its listener; one detector is created per instance.
        detector = new ShakeDetector(this);
    }

    @Override
	public int getSensorType() {
		return Sensor.TYPE_ACCELEROMETER;
	}

	@Override
	public int getTimeout() {
		return 15000;
	}

	@Override
	public void register(SensorManager sensorManager) {
        detector.start(sensorManager);
	}

	@Override
	public void unregister() {
        detector.stop();
	}

	@Override
	public void onShake() {
		trigger();
	}
}
