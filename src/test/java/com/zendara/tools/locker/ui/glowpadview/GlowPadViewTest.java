/*
 * Builds a GlowPadView from the same attributes the lock-screen layout gives it, with its targets
 * from an array, and lays it out at exactly 320 by 470 pixels. A listener writes each grab,
 * trigger and release into a list in order, and the tests compare that list with what a drag
 * should produce. drag sends a down, two moves (halfway, then to the end) and an up at the end
 * point, 50 ms apart, so the release happens where the last move left the handle.
 */
package com.zendara.tools.locker.ui.glowpadview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zendara.tools.locker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The glow pad is built from its attributes (targets from an array) and answers a drag from
 * its handle to a target as written.
 */
@RunWith(RobolectricTestRunner.class)
public class GlowPadViewTest {

    private GlowPadView pad;
    /**
     * Holds the callbacks in the order they arrive, so a test can check trigger comes between
     * grabbed and released.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // As the lock-screen layout declares it.
        pad = new GlowPadView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.targetDrawables, "@array/glowpad_targets")
                .addAttribute(R.attr.handleDrawable, "@drawable/glowpad_center_btn_lock")
                .addAttribute(R.attr.innerRadius, "20dp")
                .addAttribute(R.attr.glowRadius, "40dp")
                .addAttribute(R.attr.targetPadding, "20dp")
                .addAttribute(R.attr.targetSize, "56dp")
                .addAttribute(R.attr.vibrationDuration, "20")
                .build());
        activity.setContentView(pad, new ViewGroup.LayoutParams(320, 470));
        // Measure and layout are called directly with exact specs, so the pad's geometry matches
        // the coordinates the tests touch without waiting for a layout pass.
        pad.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        pad.layout(0, 0, 320, 470);
        pad.setOnTriggerListener(new GlowPadView.OnTriggerListener() {
            @Override
            public void onGrabbed(View view, int lockedOn) {
                heard.add("grabbed");
            }

            @Override
            public void onReleased(View view, int lockedOff) {
                heard.add("released");
            }

            @Override
            public void onTrigger(View view, int target) {
                heard.add("trigger " + target);
            }
        });
    }

    @Test
    public void draggingTheHandleOntoATargetTriggersIt() {
        // Width 320 and padding 20 give a ring of radius 120 around (160, 235 + 120).
        drag(160, 355, 160, 235); // straight up: target 2
        // The trigger is reported before the release, inside the same up event.
        assertEquals("[grabbed, trigger 2, released]", heard.toString());
        assertEquals(R.drawable.glowpad_btn_share, pad.getTargetResourceAt(2));

        heard.clear();
        // The end point lies 120 px right of the centre, on the ring, where target 0 sits.
        drag(160, 355, 280, 355); // right: target 0
        assertEquals("[grabbed, trigger 0, released]", heard.toString());
        assertEquals(R.drawable.glowpad_unlock, pad.getTargetResourceAt(0));
    }

    @Test
    public void disabledTargetsAndTouchesAwayFromTheHandleTriggerNothing() {
        // Target 0 stays enabled; the drag below goes to target 2, which is now off.
        pad.setTargetEnabled(new int[] {1, 2, 3}, false);
        drag(160, 355, 160, 235);
        // A grab on a disabled target still grabs and releases, but reports no trigger.
        assertEquals("[grabbed, released]", heard.toString());

        heard.clear();
        drag(160, 250, 280, 355); // starts outside the glow radius: never grabbed
        // A release is still reported on the up even though nothing was grabbed.
        assertEquals("[released]", heard.toString());
    }

    @Test
    public void cancelledDragTriggersNothing() {
        // The touch is taken away (ACTION_CANCEL) while the handle rests on target 0: no unlock.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 355, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 280, 355, 0));
        // The cancel comes where the handle rests on enabled target 0, yet only a release follows.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_CANCEL, 280, 355, 0));
        assertEquals("[grabbed, released]", heard.toString());
    }

    private void drag(float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // For drag(160, 355, 160, 235) this move goes to (160, 295), halfway up to the target.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x1, y1, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x1, y1, 0));
    }
}
