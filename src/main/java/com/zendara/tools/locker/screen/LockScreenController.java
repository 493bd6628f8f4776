package com.zendara.tools.locker.screen;

import android.content.Context;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import com.zendara.tools.locker.gesture.SensorService;
import com.zendara.tools.locker.sensor.GyroscopeSensor;
import com.zendara.tools.locker.sensor.ProximitySensor;
import com.zendara.tools.locker.sensor.ShakeSensor;

/**
 * Active mode of the lock screen: while the screen is off, a gesture on the sensors (the phone
 * taken out of a pocket or waved over, or shaken soon after the screen went off) turns the screen
 * on, showing the lock screen that the service opened when the screen went off. Sensor tasks stop
 * after their timeout; everything stops when the screen comes on.
 */
public class LockScreenController implements SensorService.OnTriggerListener {

    /** How long the wake lock keeps the screen on before the system takes over again. */
    private static final long WAKE_MILLIS = 3000;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SensorManager sensorManager;
    private PowerManager powerManager;
    private SensorService[] sensors;

    public LockScreenController(Context context) {
        this.context = context.getApplicationContext();
    }

    public void init() {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Held here: the sensors are only weakly held singletons.
        sensors = new SensorService[] {
                ProximitySensor.getInstance(), ShakeSensor.getInstance(), GyroscopeSensor.getInstance()
        };
    }

    public void onScreenOff() {
        if (sensorManager == null) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        for (final SensorService sensor : sensors) {
            if (sensor.start(sensorManager, this) && sensor instanceof SensorService.SensorTask) {
                int timeout = ((SensorService.SensorTask) sensor).getTimeout();
                if (timeout > 0) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sensor.stop();
                        }
                    }, timeout);
                }
            }
        }
    }

    public void onScreenOn() {
        handler.removeCallbacksAndMessages(null);
        if (sensors != null) {
            for (SensorService sensor : sensors) {
                sensor.stop();
            }
        }
    }

    @Override
    public void onTrigger(SensorService sensor) {
        // A shake while the phone lies in a pocket or face down is walking, not a gesture.
        if (!(sensor instanceof ProximitySensor) && ProximitySensor.isActive()) {
            return;
        }
        @SuppressWarnings("deprecation")
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "locker:active_mode");
        wakeLock.acquire(WAKE_MILLIS);
        onScreenOn();
    }
}
