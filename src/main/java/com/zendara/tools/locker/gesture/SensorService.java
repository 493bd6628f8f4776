package com.zendara.tools.locker.gesture;

import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * A sensor watched in active mode. start() registers it with the sensor manager when the device
 * has it; the subclass calls trigger() when its gesture is recognised, which tells the listener.
 */
public abstract class SensorService {

    public interface OnTriggerListener {
        void onTrigger(SensorService sensor);
    }

    private SensorManager sensorManager;
    private OnTriggerListener listener;

    /** Timestamps of the gestures, on the clock that keeps running while the screen is off. */
    public static long currentTime() {
        return SystemClock.elapsedRealtime();
    }

    public abstract int getSensorType();

    public boolean isSupported(SensorManager sensorManager) {
        return sensorManager.getDefaultSensor(getSensorType()) != null;
    }

    public abstract void register(SensorManager sensorManager);

    public abstract void unregister();

    protected SensorManager getSensorManager() {
        return sensorManager;
    }

    /** Registers the sensor when supported; returns whether it now listens. */
    public boolean start(SensorManager sensorManager, OnTriggerListener listener) {
        if (this.sensorManager != null || !isSupported(sensorManager)) {
            return this.sensorManager != null;
        }
        this.sensorManager = sensorManager;
        this.listener = listener;
        register(sensorManager);
        return true;
    }

    public void stop() {
        if (sensorManager != null) {
            unregister();
            sensorManager = null;
            listener = null;
        }
    }

    protected void trigger() {
        OnTriggerListener l = listener;
        if (l != null) {
            l.onTrigger(this);
        }
    }

    /**
     * A sensor watched only for a while: getTimeout() ms after it starts, 0 for no limit.
     */
    public static abstract class SensorTask extends SensorService {
        public int getTimeout() {
            return 0;
        }
    }
}
