/*
 * Shows a score on a ticket that slides down from above, replacing the previous ticket in view.
 * Three stacked children share the same width and height: ticketBackground, ticketContent holding
 * the score text, and ticketOverlay, which is created on the first show. show picks the animation
 * by the overlay's state. The first call slides the content in, the second also pushes a snapshot
 * of the old content out below, and later calls additionally wrap the background around. Every run
 * lasts 600 ms, is linear, and uses hardware layers that are cleared when it ends or is cancelled.
 */
package com.lanvavik.launcher.newlucky.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvavik.launcher.anim.AnimatorEndListener;
import com.lanvavik.launcher.newlucky.check.LuckyResources;
import com.lanvavik.launcher.newlucky.slot.ScreenMetrics;
import com.zendara.tools.locker.R;

public class ScoreTicketView extends FrameLayout {
    private TextView scoreText;
    private FrameLayout ticketContent;
    private ImageView ticketBackground;
    private ImageView ticketOverlay;

    /**
     * offset is the Y at which the visible ticket rests. A ticket parked just above it sits at
     * -ticketHeight + offset, and one pushed just below it sits at ticketHeight + offset.
     */
    private float offset;
    private int ticketHeight;
    private int ticketWidth;

    private AnimatorSet slideAnimator;
    private AnimatorSet scrollAnimator;
    private AnimatorSet pullAnimator;
    /**
     * Holds the bitmap of the last captured content. It is shared by ticketOverlay and
     * ticketBackground and recycled before it is replaced or on detach.
     */
    private Bitmap snapshot;

    public ScoreTicketView(Context context, AttributeSet attr) {
        super(context, attr);

        init(context);
    }

    public ScoreTicketView(Context context) {
        super(context);

        init(context);
    }

    private void init(Context context) {
        offset = ScreenMetrics.getInstance(context).scaleValue(12);

        final Rect r = ScreenMetrics.getInstance(context).getCardRect();
        ticketWidth = r.width();
        ticketHeight = r.height();

        ticketBackground = new ImageView(context);
        ticketBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        // Parks the plain ticket background one height above the resting position, so nothing is
        // visible until the first show.
        ticketBackground.setTranslationY(-ticketHeight + offset);
        ticketBackground.setImageDrawable(LuckyResources.getDrawable2(getContext(), R.drawable.slot_machine_ticket));
        this.addView(ticketBackground, new LayoutParams(ticketWidth, ticketHeight, Gravity.CENTER_HORIZONTAL));

        inflateContent();
    }

    private void inflateContent() {
        ticketContent = (FrameLayout) inflate(getContext(), R.layout.lucky_layout, null);
        scoreText = (TextView) ticketContent.findViewById(R.id.lucky_curr_score);
        final ImageView star = (ImageView) ticketContent.findViewById(R.id.lucky_star);

        LuckyResources.setBackground(ticketContent, LuckyResources.getDrawable2(getContext(), R.drawable.slot_machine_ticket));
        star.setImageDrawable(LuckyResources.getDrawable2(getContext(), R.drawable.slot_machine_ticket_sep));

        Rect r = ScreenMetrics.getInstance(getContext()).getScaledRect(160, 12);
        LinearLayout.LayoutParams l = (LinearLayout.LayoutParams) star.getLayoutParams();
        l.width = r.width();
        l.height = r.height();
        star.setLayoutParams(l);

        // The content starts parked above as well; each show animates it down to offset.
        ticketContent.setTranslationY(-ticketHeight + offset);
        addView(ticketContent, new LayoutParams(ticketWidth, ticketHeight, Gravity.CENTER_HORIZONTAL));
    }

    /**
     * captureSnapshot runs before setScore, so the snapshot holds the previous score while the
     * content that slides in shows the new one. The visibility test works because captureSnapshot
     * makes the overlay visible and nothing in this class hides it again, so after the second call
     * the first branch is always taken.
     */
    public void show(long score, OnTicketAnimationEnd listener) {
        if (ticketOverlay != null && ticketOverlay.getVisibility() == View.VISIBLE) {
            captureSnapshot();
            scrollWithUpdate(listener);
        } else if (ticketOverlay == null) {
            slideDown(listener);
            createOverlay();
        } else {
            captureSnapshot();
            slideDownWithOverlay(listener);
        }
        setScore(score);
    }

    private void slideDown(final OnTicketAnimationEnd listener) {
        ticketBackground.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        ticketContent.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        slideAnimator = new AnimatorSet();
        // The content slides from just above to offset while the background moves with it one
        // height higher, trailing above the ticket.
        slideAnimator.playTogether(
                ObjectAnimator.ofFloat(ticketBackground, TRANSLATION_Y, -ticketHeight * 2 + offset, -ticketHeight + offset),
                ObjectAnimator.ofFloat(ticketContent, TRANSLATION_Y, -ticketHeight + offset, offset)
        );
        slideAnimator.setDuration(600);
        slideAnimator.setInterpolator(new LinearInterpolator());
        slideAnimator.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ticketBackground.setLayerType(View.LAYER_TYPE_NONE, null);
                ticketContent.setLayerType(View.LAYER_TYPE_NONE, null);
                if (listener != null) {
                    listener.onEnd();
                }
            }
        });
        slideAnimator.setDuration(600);
        slideAnimator.start();
    }

    /**
     * Created invisible at the resting position; it becomes visible only after captureSnapshot
     * gives it an image.
     */
    private void createOverlay() {
        ticketOverlay = new ImageView(getContext());
        ticketOverlay.setTranslationY(offset);
        ticketOverlay.setVisibility(View.INVISIBLE);
        addView(ticketOverlay, new LayoutParams(ticketWidth, ticketHeight, Gravity.CENTER_HORIZONTAL));
    }

    private void slideDownWithOverlay(final OnTicketAnimationEnd listener) {
        ticketBackground.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        ticketContent.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        ticketOverlay.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        pullAnimator = new AnimatorSet();
        // Same motion as slideDown, plus the overlay holding the old ticket moving from offset to
        // one height lower, so the new ticket appears to push the old one down.
        pullAnimator.playTogether(
                ObjectAnimator.ofFloat(ticketBackground, TRANSLATION_Y, -ticketHeight * 2 + offset, -ticketHeight + offset),
                ObjectAnimator.ofFloat(ticketContent, TRANSLATION_Y, -ticketHeight + offset, offset),
                ObjectAnimator.ofFloat(ticketOverlay, TRANSLATION_Y, offset, ticketHeight + offset)
        );
        pullAnimator.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ticketBackground.setLayerType(View.LAYER_TYPE_NONE, null);
                ticketOverlay.setLayerType(View.LAYER_TYPE_NONE, null);
                ticketContent.setLayerType(View.LAYER_TYPE_NONE, null);
                if (listener != null) {
                    listener.onEnd();
                }
            }
        });
        pullAnimator.setDuration(600);
        pullAnimator.setInterpolator(new LinearInterpolator());
        pullAnimator.start();
    }

    private void scrollWithUpdate(final OnTicketAnimationEnd listener) {
        ticketBackground.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        ticketContent.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        ticketOverlay.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        scrollAnimator = new AnimatorSet();

        // The background runs from h + offset to 2h + offset. Past 1.5h + offset it jumps back by
        // 3h, so it ends at -h + offset above the new content. Example: h 300, offset 12 gives 312
        // up to 462, then -438 down to -288.
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(ticketHeight + offset, ticketHeight * 2 + offset);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (Float) animation.getAnimatedValue();
                // Past the halfway point the background wraps around to come in from above
                if (val <= 1.5 * ticketHeight + offset) {
                    ticketBackground.setTranslationY(val);
                } else {
                    ticketBackground.setTranslationY(val - ticketHeight * 3);
                }
            }
        });
        valueAnimator.setInterpolator(new LinearInterpolator());

        scrollAnimator.playTogether(
                ObjectAnimator.ofFloat(ticketContent, TRANSLATION_Y, -ticketHeight + offset, offset),
                ObjectAnimator.ofFloat(ticketOverlay, TRANSLATION_Y, offset, ticketHeight + offset),
                valueAnimator
        );

        scrollAnimator.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ticketBackground.setLayerType(View.LAYER_TYPE_NONE, null);
                ticketContent.setLayerType(View.LAYER_TYPE_NONE, null);
                ticketOverlay.setLayerType(View.LAYER_TYPE_NONE, null);
                if (listener != null) {
                    listener.onEnd();
                }
            }
        });
        scrollAnimator.setDuration(600);
        scrollAnimator.setInterpolator(new LinearInterpolator());
        scrollAnimator.start();
    }

    /**
     * Requires ticketContent to be laid out. A zero width makes Bitmap.createBitmap throw
     * IllegalArgumentException.
     */
    private void captureSnapshot() {
        if (snapshot != null && !snapshot.isRecycled()) {
            snapshot.recycle();
        }
        snapshot = Bitmap.createBitmap(ticketContent.getWidth(), ticketHeight, Bitmap.Config.ARGB_8888);

        final Canvas cvs = new Canvas(snapshot);
        ticketContent.draw(cvs);

        ticketOverlay.setImageBitmap(snapshot);
        ticketOverlay.setVisibility(View.VISIBLE);

        // Both the overlay and the background now draw the old content, which is what the scroll
        // and pull animations move out of view.
        ticketBackground.setImageDrawable(new BitmapDrawable(getResources(), snapshot));
    }

    public void setScore(long score) {
        scoreText.setText(String.valueOf(score));
    }

    /**
     * Detaches both views from the snapshot before recycling it, so neither is left pointing at a
     * recycled bitmap; the field keeps the recycled reference, which captureSnapshot's isRecycled
     * check tolerates.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (snapshot != null && !snapshot.isRecycled()) {
            ticketOverlay.setImageDrawable(null);
            ticketBackground.setImageDrawable(LuckyResources.getDrawable2(getContext(), R.drawable.slot_machine_ticket));
            snapshot.recycle();
        }
    }

    /**
     * Listeners are removed before end() so no OnTicketAnimationEnd fires; end() jumps each
     * animation to its final position. The layer reset normally done by those listeners is then
     * done here.
     */
    public void cancelAnimations() {
        if (slideAnimator != null && slideAnimator.isStarted()) {
            slideAnimator.removeAllListeners();
            slideAnimator.end();
        }

        if (pullAnimator != null && pullAnimator.isStarted()) {
            pullAnimator.removeAllListeners();
            pullAnimator.end();
        }

        if (scrollAnimator != null && scrollAnimator.isStarted()) {
            scrollAnimator.removeAllListeners();
            scrollAnimator.end();
        }

        ticketBackground.setLayerType(View.LAYER_TYPE_NONE, null);
        ticketContent.setLayerType(View.LAYER_TYPE_NONE, null);
        if (ticketOverlay != null) {
            ticketOverlay.setLayerType(View.LAYER_TYPE_NONE, null);
        }
    }

    public interface OnTicketAnimationEnd {
        public void onEnd();
    }
}
