/*
 * Checks that AdIdClient reads the advertising id and limit flag over a bound service. With
 * nothing registered for the ad-id intent, a client bound by hand gets neither. After Robolectric
 * is told to return a set-up AdIdService's binder for that intent, the AdManager singleton's
 * private client receives a 36-character id and the limit flag set on the service.
 */
package com.tools.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdIdService;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The advertising id and limit-tracking flag read over the ad-id service's binder. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    @Test
    public void readsTheAdIdFromTheServiceAndNothingWithoutOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The explicit package makes this intent match the one registered with the shadow
        // application below.
        Intent start = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");

        // No service answers the bind: no id and no limit flag.
        AdIdClient alone = new AdIdClient(app);
        // Nothing is registered for this intent yet, so the client's connection receives no
        // binder.
        app.bindService(start, alone.serviceConnection, Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(alone.advertisingId);
        assertFalse(alone.limitAdTracking);

        // Installed from the store, with the device's ad-id service present.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        AdIdService.setLimitAdTracking(app, true);
        // Any bind with this intent now gets this component name and the binder returned by a
        // set-up AdIdService.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(start,
                new ComponentName("com.google.android.gms", AdIdService.class.getName()),
                Robolectric.setupService(AdIdService.class).onBind(start));
        Field field = AdManager.class.getDeclaredField("adClient");
        field.setAccessible(true);
        AdIdClient client = (AdIdClient) field.get(AdManager.getInstance(app));
        // Service connections are delivered on the main looper, so idling runs them before the
        // fields are read.
        shadowOf(Looper.getMainLooper()).idle();
        // 36 characters is the length of a UUID in its usual hyphenated text form.
        assertEquals(36, client.advertisingId.length());
        assertTrue(client.limitAdTracking);
    }
}
