/*
 * Detects shakes from accelerometer readings and calls ShakeListener.onShake. onSensorChanged
 * stores the per-axis change between successive readings with a timestamp. At most every 200 ms,
 * checkShake trims these samples to the last 1400 ms and counts direction reversals on each axis.
 * After a shake, all readings are ignored for 1500 ms. start must be given a SensorManager before
 * any events arrive, and stop unregisters and drops it.
 */
package com.zendara.tools.locker.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShakeDetector implements SensorEventListener {
    private SensorManager sensorManager;
    private final ShakeListener listener;
    private final List<AxisSample> samples = new ArrayList<AxisSample>();
    private long lastShakeTime = 0;
    private float lastX = 0;
    private float lastY = 0;
    private float lastZ = 0;
    /**
     * Scratch counters reused by every checkShake call, indexed 0, 1 and 2 for x, y and z.
     */
    private final int[] positiveCounts = new int[3];
    private final int[] negativeCounts = new int[3];
    private final int[] lastSigns = new int[3];
    private long lastCheckTime;

    public static interface ShakeListener {
        void onShake();
    }

    private static class AxisSample {
        public float x;
        public float y;
        public float z;
        public long time;

        public AxisSample(float x, float y, float z, long time) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.time = time;
        }

        /**
         * Any index other than 0 or 1 returns z.
         */
        public float getAxis(int axis) {
            switch (axis) {
                case 0:
                    return this.x;
                case 1:
                    return this.y;
            }

            return this.z;
        }
    }

    public ShakeDetector(ShakeListener listener) {
        this.listener = listener;
    }

    public void start(SensorManager sensorManager) {
        this.sensorManager = sensorManager;
        Sensor accelerometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // A device without an accelerometer registers nothing and never reports a shake.
        if (accelerometer != null) {
            this.sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stop() {
        if (this.sensorManager != null) {
            this.sensorManager.unregisterListener(this);
            this.sensorManager = null;
        }
    }

    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            long now = SystemClock.elapsedRealtime();
            if (lastShakeTime == 0 || now - lastShakeTime >= 1500) { // 限制触发频率
                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];

                // Zeros mean there is no previous reading, as after a shake reset, so this reading
                // only becomes the baseline; a previous reading with any axis exactly 0 is also
                // skipped.
                if (lastX != 0 && lastY != 0 && lastZ != 0) {
                    if (lastX != x || lastY != y || lastZ != z) {
                        // Each sample is the previous value minus the current one on each axis.
                        AxisSample sample = new AxisSample(lastX - x, lastY - y, lastZ - z, now);
                        samples.add(sample);

                        // lastCheckTime starts at 0, so the first stored sample triggers a check.
                        if (now - lastCheckTime > 200) {
                            lastCheckTime = now;
                            checkShake();
                        }
                    }
                }

                lastX = x;
                lastY = y;
                lastZ = z;
            }
        }
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private void checkShake() {
        long startTime = SystemClock.elapsedRealtime() - 1400;
        while (samples.size() > 0) {
            AxisSample sample = samples.get(0);
            if (sample.time < startTime) {
                // 只分析最近 1400 ms 以内的数据
                samples.remove(0);
            } else {
                break;
            }
        }

        Arrays.fill(positiveCounts, 0);
        Arrays.fill(negativeCounts, 0);
        Arrays.fill(lastSigns, 0);

        for (AxisSample sample : samples) {
            for (int i = 0; i < 3; i++) {
                float value = sample.getAxis(i);
                // A swing is counted only when the sign flips. For example, the deltas 3, 4, -3,
                // 2.5 give 2 positive and 1 negative, because 4 repeats the positive sign, while
                // values between -2.0 and 2.0 leave the last sign unchanged.
                if (value > 2.0F && lastSigns[i] < 1) {
                    positiveCounts[i]++;
                    lastSigns[i] = 1;
                } else if (value < -2.0F && lastSigns[i] > -1) {
                    negativeCounts[i]++;
                    lastSigns[i] = -1;
                }
            }
        }

        // Needs seven swings each way on one axis, about fourteen alternations, within 1400 ms.
        int minCount = 7;
        for (int i = 0; i < 3; i++) {
            if (positiveCounts[i] >= minCount && negativeCounts[i] >= minCount) {
                // Resets the baseline and samples and starts the 1500 ms cooldown, so the next
                // shake needs entirely fresh data.
                lastX = 0;
                lastY = 0;
                lastZ = 0;
                lastShakeTime = SystemClock.elapsedRealtime();
                samples.clear();
                listener.onShake();
                // Stops after the first qualifying axis, so onShake fires once per check.
                break;
            }
        }
    }
}
