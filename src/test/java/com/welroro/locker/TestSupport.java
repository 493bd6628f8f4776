package com.welroro.locker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;

import com.zendara.tools.locker.core.SharedWorkThread;
import com.zendara.tools.locker.data.dao.DataProvider;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** What the tests share: waiting for answers from other threads, a fresh database, emptied singletons. */
public final class TestSupport {

    /** Lets the main looper run until a condition holds (at most 10 s), for answers from other threads. */
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * DataProvider keeps one database helper per process in a static field, which would outlive
     * a test's application; each test starts with the database of its own application, after
     * what earlier tests left queued on the shared work thread has run.
     */
    public static void freshDatabase() throws Exception {
        shadowOf(SharedWorkThread.getThread().getLooper()).idle();
        SQLiteOpenHelper helper = (SQLiteOpenHelper) clearStatic(DataProvider.class, "dbHelper");
        if (helper != null) {
            helper.close();
        }
    }

    /** Empties a static field that would carry an earlier test's application into this one; returns what it held. */
    public static Object clearStatic(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        Object held = field.get(null);
        field.set(null, null);
        return held;
    }
}
