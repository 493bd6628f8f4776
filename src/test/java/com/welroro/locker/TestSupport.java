package com.welroro.locker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;

import com.renvaza.credit.sdk.dao.persist.CreditProvider;
import com.zendara.tools.locker.core.SharedWorkThread;
import com.zendara.tools.locker.data.dao.DataProvider;
import com.zendara.tools.locker.track.StatCounter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the tests share: waiting for answers from other threads, a fresh database, counters, emptied singletons. */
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

    /** The usage counters as the service reports them, sorted, once the writes queued on the work thread are in. */
    public static String stats(Context context) {
        shadowOf(SharedWorkThread.getThread().getLooper()).idle();
        List<String[]> rows = new ArrayList<>();
        StatCounter.collectStats(context, rows);
        Collections.sort(rows, (a, b) -> a[0].compareTo(b[0]));
        return StatCounter.joinStats(rows);
    }

    /** How many credit records (CreditProvider) match the selection, e.g. "task_type=10 and _stat=1" for uploaded logins. */
    public static int records(Context context, String selection) {
        try (Cursor c = context.getContentResolver().query(CreditProvider.RECORD_URI, null, selection, null, null)) {
            return c.getCount();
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
