/*
 * Builds a ClockView by hand in a plain activity with the system clock set to 24 hours. Its time,
 * date and weekday texts are compared with SimpleDateFormat output for the expected zone. This is
 * checked again after a time-zone broadcast, and after the 12/24 setting is switched to 12 and its
 * observers are notified.
 */
package com.zendara.locker.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.zendara.tools.locker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** The lock-screen clock inflates its layout and follows the time zone and 12/24-hour setting. */
@RunWith(RobolectricTestRunner.class)
public class ClockViewTest {

    private Activity activity;
    private ClockView clock;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Written before the view is built, so the first format the clock picks is the 24-hour
        // H:mm.
        Settings.System.putString(activity.getContentResolver(), Settings.System.TIME_12_24, "24");
        // As the layout inflater does for the clock in the lock-screen layout.
        clock = new ClockView(activity, Robolectric.buildAttributeSet().build());
        // Calling onFinishInflate directly stands in for layout inflation, which is where the
        // clock fills its child text views.
        clock.onFinishInflate();
        activity.setContentView(clock);
        // Running the main looper lets any updates the clock posted while attaching run before
        // texts are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTimeDateAndWeekdayAndFollowsTheTimeZone() {
        assertTexts("H:mm", TimeZone.getDefault());

        // The new zone id travels in the "time-zone" extra. Kiritimati is UTC+14, so its hour and
        // often its date differ from most default zones.
        activity.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED).putExtra("time-zone", "Pacific/Kiritimati"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTexts("H:mm", TimeZone.getTimeZone("Pacific/Kiritimati"));
    }

    @Test
    public void switchingTo12HoursChangesTheFormat() {
        Settings.System.putString(activity.getContentResolver(), Settings.System.TIME_12_24, "12");
        // Writing the setting alone notifies no one. notifyChange on the setting's URI is what
        // reaches the clock's observer.
        activity.getContentResolver().notifyChange(Settings.System.getUriFor(Settings.System.TIME_12_24), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTexts("h:mm", TimeZone.getDefault());
    }

    private void assertTexts(String timePattern, TimeZone zone) {
        Date now = new Date(System.currentTimeMillis());
        // All three texts are formatted with the default locale: the time pattern, "MMM d" (such
        // as "Jan 5") and the full weekday name.
        assertEquals(format(timePattern, zone, now), text(R.id.v_clockview_textclock));
        assertEquals(format("MMM d", zone, now), text(R.id.v_clockview_text_date));
        assertEquals(format("EEEE", zone, now), text(R.id.v_clockview_text_week));
    }

    private String text(int id) {
        return ((TextView) clock.findViewById(id)).getText().toString();
    }

    private static String format(String pattern, TimeZone zone, Date date) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(zone);
        return format.format(date);
    }
}
