/*
 * Detects hand-over-sensor gestures from the proximity sensor and calls the base class's trigger()
 * when one matches. Each near/far change is appended to a bounded list of readings. After each
 * change, every pattern is tested against the tail of that list, and a match posts trigger() on a
 * Handler after the pattern's final delay. Any later change cancels that pending post. register
 * must run before events arrive, because it seeds the list and the first-reading flag. unregister
 * removes pending posts and clears state. The static near, started and lastEventTime values are
 * shared so that isActive can read them.
 */
package com.zendara.tools.locker.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.util.Log;

import com.zendara.tools.locker.gesture.HashBuilder;
import com.zendara.tools.locker.gesture.EqualsBuilder;
import com.zendara.tools.locker.gesture.SensorService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 接近传感器
 */
public final class ProximitySensor extends SensorService implements SensorEventListener {
    private static WeakReference<ProximitySensor> instance;

    /**
     * Static so isActive can read them without an instance; they are updated by whichever instance
     * is registered.
     */
    private static long lastEventTime = 0;
    private static boolean near;
    private static boolean started = false;
    private float maxRange;

    private final Object lock = new Object();
    /**
     * Matches a reading that is near for more than 4000 ms and then a far reading; the final
     * step's delay of 0 posts trigger() at once.
     */
    private final ProximityPattern shortPattern = new ProximityPattern.PatternBuilder()
            .addStep(true, 4000) // 靠近
            .addAlternatingStepWithDelay(0) // 离开
            .build();
    /**
     * Matches near for more than 200 ms, then far for under 1500 ms, then near for under 1500 ms,
     * then far; each gap must also be above the delay of 0.
     */
    private final ProximityPattern longPattern = new ProximityPattern.PatternBuilder()
            .addStep(true, 200) // 靠近
            .addAlternatingStep(0, 1500) // 短时离开
            .addAlternatingStep(0, 1500) // 短时靠近
            .addAlternatingStepWithDelay(0) // 离开
            .build();
    private final ArrayList<ProximityPattern> patterns = new ArrayList<ProximityPattern>();

    /**
     * Step count of the longest pattern (4 for longPattern); it caps how many readings are kept.
     */
    private int maxPatternLength;
    private final ArrayList<ProximityReading> readings;
    private final Handler handler;
    private boolean firstReading;

    public static ProximitySensor getInstance() {
        ProximitySensor sensor = instance != null ? instance.get() : null;
        if (sensor == null) {
            sensor = new ProximitySensor();
            instance = new WeakReference<ProximitySensor>(sensor);
        }
        return sensor;
    }

	/**
	 * True only while near, and only while the sensor is registered or less than 1000 ms after the
	 * last accepted state change.
	 */
	public static boolean isActive() {
        return (currentTime() - lastEventTime < 1000 || started) && near;
	}

    /**
     * maxPatternLength must be computed before readings is sized. new Handler() binds to the
     * calling thread's Looper, so the posted trigger runs on that thread.
     */
    private ProximitySensor() {
        this.patterns.add(shortPattern);
        this.patterns.add(longPattern);

        for (ProximityPattern pattern : patterns) {
            int length = pattern.steps.length;
            if (length > maxPatternLength) {
                maxPatternLength = length;
            }
        }

        this.readings = new ArrayList<ProximityReading>(this.maxPatternLength);
        this.handler = new Handler();
    }

    @Override
    public int getSensorType() {
        return Sensor.TYPE_PROXIMITY;
    }

    @Override
    public void register(SensorManager sensorManager) {
        // Seeds a far reading so the first real reading has a predecessor to be compared against.
        this.readings.clear();
        this.readings.add(new ProximityReading(false, currentTime()));

        this.firstReading = true;
        // Holds the short pattern's first delay at 0 only while the first reading is processed;
        // onSensorChanged restores 4000 afterwards.
        this.shortPattern.steps[0].delay = 0;

        Sensor sensor = sensorManager.getDefaultSensor(this.getSensorType());
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);

        // Read after registration, and compared against every incoming distance.
        this.maxRange = sensor.getMaximumRange();
        started = true;
    }

    @Override
    public void unregister() {
        SensorManager sensorManager = getSensorManager();
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }

        this.handler.removeCallbacksAndMessages(null);
        this.readings.clear();
        started = false;
        near = false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float distance = event.values[0];
        // Near when the distance is below the maximum range or below 1. For example, with maxRange
        // 5, a value of 5 counts as far and 0 counts as near.
        boolean newState = distance < maxRange || distance < 1;
        boolean oldState = near;
        near = newState;

        // 阈值条件变化或首次读数
        boolean valid = oldState != newState || firstReading;

        // Shared with the posted runnable, so matching and the trigger's clearing of readings
        // never interleave.
        synchronized (lock) {
            long timestamp = currentTime();

            if (!valid) {
                Log.i("ActiveModeService", "忽略第一次已减少误触！");
            } else {
                // 数据列表不超过最大记录数
                while (readings.size() >= maxPatternLength) {
                    readings.remove(0);
                }

                // 先清除掉之前可能残留的手势匹配结果
                handler.removeCallbacksAndMessages(null);

                // 新增一条数据
                readings.add(new ProximityReading(newState, timestamp));

                // Both patterns are tested. If both match, both post, but the first runnable to
                // run removes the other, so trigger() fires once.
                for (ProximityPattern pattern : patterns) {
                    // 匹配执行手势
                    int delay = ProximityPattern.matchPattern(pattern, readings);
                    if (delay >= 0) {
                        // Any later valid reading removes this post before the delay elapses,
                        // which cancels the gesture.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (lock) {
                                    handler.removeCallbacksAndMessages(null);
                                    // Clearing readings keeps the same transitions from matching
                                    // again on the next change.
                                    readings.clear();
                                    trigger();
                                }
                            }
                        }, delay);
                    }
                }

                if (firstReading) {
                    // 首次读数后，恢复靠近步骤的延时
                    shortPattern.steps[0].delay = 4000;
                }

                // 更新接收时间
                lastEventTime = timestamp;
                // 首次读数已处理
                firstReading = false;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private static class ProximityReading {
        public final boolean near;
        public final long timestamp;

        public ProximityReading(boolean near, long timestamp) {
            this.near = near;
            this.timestamp = timestamp;
        }
    }

    /**
     * An ordered list of expected states and timing bounds; equality and hashing cover the whole
     * steps array.
     */
    private static class ProximityPattern {
        public final PatternStep[] steps;

        public ProximityPattern(PatternStep[] steps) {
            this.steps = steps;
        }

        @Override
        public int hashCode() {
            return new HashBuilder(2369, 31).append(steps).toHashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }

            if (!(obj instanceof ProximityPattern)) {
                return false;
            }

            ProximityPattern other = (ProximityPattern) obj;
            return new EqualsBuilder().append(steps, other.steps).isEquals();
        }

        /**
         * Aligns the steps with the last stepsCount readings. For each pair, the earlier reading
         * must have the step's near state, and the gap to the next reading must be strictly
         * between the step's delay and limit. The final reading needs only the last step's state.
         * Returns the last step's delay, or -1 on any mismatch. For example, with readings near@0
         * and far@4500 and shortPattern, the gap is 4500 > 4000, and far matches the last step, so
         * the result is 0.
         */
        public static int matchPattern(ProximityPattern pattern, ArrayList<ProximityReading> readings) {
            PatternStep[] steps = pattern.steps;
            int matchDelay = -1;

            int readingCount = readings.size();
            int stepsCount = steps.length;
            // Too few readings to cover every step means no match.
            if (readingCount < stepsCount) {
                return matchDelay;
            }

            ProximityReading firstReading = readings.get(readingCount - stepsCount);
            ProximityReading previousReading = firstReading;

            for (int i = 1; i < stepsCount; i++) {
                PatternStep previousStep = steps[i - 1];
                ProximityReading reading = readings.get((readingCount - stepsCount) + i);
                long diff = reading.timestamp - previousReading.timestamp;
                if (previousReading.near != previousStep.near
                        || diff <= previousStep.delay || diff >= previousStep.limit) {
                    return matchDelay;
                }

                previousReading = reading;
            }

            PatternStep lastStep = steps[stepsCount - 1];
            if (previousReading.near == lastStep.near) {
                matchDelay = lastStep.delay;
            }
            return matchDelay;
        }

        /**
         * The final step's limit is never read by matchPattern, because only earlier steps bound a
         * gap.
         */
        private static class PatternStep {
            public final boolean near;
            /**
             * Not final because register and onSensorChanged rewrite shortPattern's first delay;
             * hashCode and equals change with it.
             */
            public int delay;
            public final long limit;

            public PatternStep(boolean near, int delay, long limit) {
                this.near = near;
                this.delay = delay;
                this.limit = limit;
            }

            @Override
            public int hashCode() {
                return new HashBuilder(31, 3615).append(near).append(delay).append(limit).toHashCode();
            }

            @Override
            public boolean equals(Object obj) {
                if (obj == this) {
                    return true;
                }

                if (!(obj instanceof PatternStep)) {
                    return false;
                }

                PatternStep other = (PatternStep) obj;
                return new EqualsBuilder().append(near, other.near).append(delay, other.delay).append(limit, other.limit).isEquals();
            }
        }

        public static class PatternBuilder {
            private final ArrayList<PatternStep> steps;
            /**
             * Starts false, so an alternating step added first is near.
             */
            private boolean lastState;

            public PatternBuilder() {
                this.steps = new ArrayList<PatternStep>(10);
            }

            public PatternBuilder addStep(boolean near, int delay) {
                // Long.MAX_VALUE leaves the gap after this step with no upper bound.
                return appendStep(near, delay, Long.MAX_VALUE);
            }

            public PatternBuilder addAlternatingStep(int delay, long limit) {
                return appendStep(!lastState, delay, limit);
            }

            public PatternBuilder addAlternatingStepWithDelay(int delay) {
                // Limit 0 suits only a final step, whose limit matchPattern never checks.
                return this.addAlternatingStep(delay, 0L);
            }

            private PatternBuilder appendStep(boolean near, int delay, long limit) {
                PatternStep step = new PatternStep(near, delay, limit);
                steps.add(step);
                lastState = near;
                return this;
            }

            public ProximityPattern build() {
                return new ProximityPattern(steps.toArray(new PatternStep[steps.size()]));
            }
        }
    }
}
