/*
 * Checks that SharedPrefStore's typed put and get calls give back each string, int, long and
 * boolean value, and that a key never written returns the caller's default. The first test also
 * reads the "news_locker_share" preferences file directly, which shows the store writes into that
 * file.
 */
package com.zendara.tools.locker.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Values written and read back through the cross-process provider. */
@RunWith(RobolectricTestRunner.class)
public class SharedPrefProviderTest {

    @Test
    public void valuesRoundTripThroughTheProvider() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPrefStore.putString(context, "lang", "en");
        SharedPrefStore.putInteger(context, "count", 3);
        // 1234567890123 is above the int maximum of 2147483647, so any int step between put and
        // get would fail the assertion below.
        SharedPrefStore.putLong(context, "time", 1234567890123L);
        SharedPrefStore.putBoolean(context, "on", true);

        assertEquals("en", SharedPrefStore.getString(context, "lang", ""));
        assertEquals(3, SharedPrefStore.getInt(context, "count", 0));
        assertEquals(1234567890123L, SharedPrefStore.getLong(context, "time", 0L));
        assertTrue(SharedPrefStore.getBoolean(context, "on", false));
        // Reading the plain preferences file, not the store, shows where the value was written.
        assertEquals("en", context.getSharedPreferences("news_locker_share", Context.MODE_PRIVATE)
                .getString("lang", null));
    }

    @Test
    public void missingKeysGiveTheDefault() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("x", SharedPrefStore.getString(context, "none", "x"));
        assertEquals(-1, SharedPrefStore.getInt(context, "none", -1));
        assertEquals(9L, SharedPrefStore.getLong(context, "none", 9L));
        // With false as the default this only shows that nothing true is stored under "none".
        assertFalse(SharedPrefStore.getBoolean(context, "none", false));
    }
}
