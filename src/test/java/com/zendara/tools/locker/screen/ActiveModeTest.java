/*
 * Registers a proximity sensor with a 5 cm range and an accelerometer, then builds
 * LockScreenController and puts it into screen-off listening before each test. The tests send fake
 * sensor events and advance Robolectric's main looper clock, then read the newest wake lock from
 * ShadowPowerManager. One covers taking the phone out of a pocket, the other shaking in and out of
 * the pocket and the shake window closing after 15 s. tearDown turns the screen on, which
 * unregisters every listener before the next test.
 */
package com.zendara.tools.locker.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.PowerManager;

import com.zendara.tools.locker.sensor.ProximitySensor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;

/** In active mode, sensor gestures while the screen is off turn the screen on. */
@RunWith(RobolectricTestRunner.class)
public class ActiveModeTest {

    private ShadowSensorManager sensors;
    private Sensor proximity;
    private Sensor accelerometer;
    private LockScreenController controller;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        // With range 5, a reading of 5 is the far value and 0 the near one.
        shadowOf(proximity).setMaximumRange(5f);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(proximity);
        sensors.addSensor(accelerometer);
        // As LockerService does on the first screen-off in active mode.
        controller = new LockScreenController(context);
        // init() comes before onScreenOff(), the order the service uses.
        controller.init();
        controller.onScreenOff();
    }

    @After
    public void tearDown() {
        controller.onScreenOn(); // the sensors are process-wide singletons
    }

    @Test
    public void phoneTakenOutOfPocketWakesTheScreen() {
        distance(0f); // in the pocket
        // Five seconds near the sensor alone takes no wake lock.
        idle(Duration.ofSeconds(5));
        assertNull(ShadowPowerManager.getLatestWakeLock());
        distance(5f); // taken out
        idle(Duration.ZERO);

        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertNotNull(wakeLock);
        assertTrue(wakeLock.isHeld());
        // The tag identifies the lock as active mode's, not another wake source.
        assertEquals("locker:active_mode", shadowOf(wakeLock).getTag());
        // With the screen on, nothing listens any more.
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void shakeWakesOnlyOutOfPocketAndForFifteenSeconds() {
        distance(0f);
        shake();
        assertNull("a shake in the pocket is walking", ShadowPowerManager.getLatestWakeLock());

        distance(5f); // out after under 4 s: no pocket gesture
        // 1.6 s passes before the shake, still short of the 4 s a pocket gesture needs.
        idle(Duration.ofMillis(1600));
        shake();
        assertNotNull(ShadowPowerManager.getLatestWakeLock());

        // Cleared so the later null check sees only locks taken after this point.
        ShadowPowerManager.clearWakeLocks();
        // A fresh screen-off starts the listeners again and opens a new shake window.
        controller.onScreenOff();
        // After 15 s only the proximity listener remains, so the shake below finds no
        // accelerometer listening.
        idle(Duration.ofSeconds(15));
        for (SensorEventListener listener : sensors.getListeners()) {
            assertTrue("only the proximity sensor is left", listener instanceof ProximitySensor);
        }
        shake();
        assertNull(ShadowPowerManager.getLatestWakeLock());
        assertFalse(sensors.getListeners().isEmpty());
    }

    private void distance(float cm) {
        sensors.sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[] {cm}).build(), proximity);
        // Zero duration runs only what the event posted for now.
        idle(Duration.ZERO);
    }

    /** Swings left and right every 50 ms for a second and a half. */
    private void shake() {
        // 30 readings 50 ms apart make 1.5 s; x swings 10 between 6 and -4 while z stays near
        // gravity at 9.8.
        for (int i = 0; i < 30; i++) {
            float x = i % 2 == 0 ? 6f : -4f;
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[] {x, 1f, 9.8f}).build(), accelerometer);
            idle(Duration.ofMillis(50));
        }
    }

    private static void idle(Duration duration) {
        // Advances the main looper's clock by the duration and runs every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
