/*
 * Presses the ColorStateSpan under a finger in a TextView, then hands every touch on to
 * LinkMovementMethod so links still fire. On down, up and cancel, each span in the text is
 * unpressed first; a down then presses only the spans at the touched offset, which stay pressed
 * until the next up or cancel.
 */
package com.welroro.locker.widget.link;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A link movement that also presses the ColorStateSpan under the finger until it is lifted.
 */
public class LinkMovement extends LinkMovementMethod {
    /**
     * Created lazily by getInstance without locking, then shared by every text view that uses it.
     */
    private static LinkMovement instance;

    public static LinkMovement getInstance() {
        if (instance == null) {
            instance = new LinkMovement();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL) {
            for (ColorStateSpan span : buffer.getSpans(0, buffer.length(), ColorStateSpan.class)) {
                span.pressed = false;
            }
            if (action == MotionEvent.ACTION_DOWN) {
                Layout layout = widget.getLayout();
                // The touch point is turned into layout coordinates by removing padding and adding
                // scroll, e.g. x 120 with left padding 20 and scroll 0 gives 100.
                int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
                int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
                int off = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
                for (ColorStateSpan span : buffer.getSpans(off, off, ColorStateSpan.class)) {
                    span.pressed = true;
                }
            }
            // Redraws so that updateDrawState reads the new pressed flags.
            widget.invalidate();
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
