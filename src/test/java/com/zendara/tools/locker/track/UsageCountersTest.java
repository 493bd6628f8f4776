/*
 * Records usage counters through LockerTracker and reads them back as one "id,value|id,value"
 * string with TestSupport.stats, in ascending id order. StatCounter.clearStats empties them.
 * Adding, increasing and overwriting are all checked, and so is how values of zero or below are
 * stored.
 */
package com.zendara.tools.locker.track;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.welroro.locker.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Counters go through LockerProvider into StatCounter and come out as the report string. */
@RunWith(RobolectricTestRunner.class)
public class UsageCountersTest {

    @Test
    public void countsAddSetAndClear() {
        Context context = RuntimeEnvironment.getApplication();
        LockerTracker.recordIncrement(context, 1018);
        LockerTracker.recordIncrement(context, 1018);
        LockerTracker.recordCount(context, 1019, 3);
        LockerTracker.setCount(context, 1071, 42);
        LockerTracker.setCount(context, 1071, 7);
        // Trace: 1018 is incremented twice, giving 2; 1019 gets 3; setCount on 1071 replaces 42
        // with 7 instead of adding to it.
        assertEquals("1018,2|1019,3|1071,7", TestSupport.stats(context));

        StatCounter.clearStats(context);
        // After clearing, the report is the empty string rather than null.
        assertEquals("", TestSupport.stats(context));
    }

    @Test
    public void nonPositiveValuesCountAsOne() {
        Context context = RuntimeEnvironment.getApplication();
        // A count of 0 and a set of -4 are both stored as 1, while recordText turns "12" into 12.
        LockerTracker.recordCount(context, 5, 0);
        LockerTracker.setCount(context, 6, -4);
        LockerTracker.recordText(context, 7, "12");
        assertEquals("5,1|6,1|7,12", TestSupport.stats(context));
    }
}
