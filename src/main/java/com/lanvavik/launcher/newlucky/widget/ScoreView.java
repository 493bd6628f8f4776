/*
 * Displays a score in addText and animates changes to it. The committed total lives in score and
 * is only updated when a count animation ends. addScore counts the text from the committed score
 * to score + val. reduceScore flashes the negative amount in reduceText and then hands off to
 * addScore with a negative value. A one-shot layout listener aligns the three text views with
 * boardText once its position is known.
 */
package com.lanvavik.launcher.newlucky.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanvavik.launcher.anim.AnimatorEndListener;
import com.lanvavik.launcher.newlucky.SoundManager;
import com.lanvavik.launcher.newlucky.check.LuckyResources;
import com.zendara.tools.locker.R;

public class ScoreView extends FrameLayout {
    private TextView boardText;
    private TextView addText;
    private TextView reduceText;

    private ValueAnimator countAnimator;
    private AnimatorSet reduceAnimator;

    /**
     * The committed total; during a count, addText shows score plus the animated part.
     */
    private long score;

    public ScoreView(Context context, AttributeSet attr) {
        super(context, attr);

        init(context);
    }

    public ScoreView(Context context) {
        super(context);

        init(context);
    }

    private void init(Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.slot_score_view, this);

        boardText = (TextView) findViewById(R.id.slot_score_board_textview);
        addText = (TextView) findViewById(R.id.slot_add_score_text);
        reduceText = (TextView) findViewById(R.id.slot_reduce_score_text);
        final TextView centText = (TextView) findViewById(R.id.slot_score_cent_textview);

        // If the font cannot be loaded, all four texts fall back to 25 sp and boardText is hidden.
        Typeface tf = LuckyResources.loadTypeface(context, "scoreboard.ttf");
        if (tf != null) {
            boardText.setTypeface(tf);
            addText.setTypeface(tf);
            reduceText.setTypeface(tf);
            centText.setTypeface(tf);
        } else {
            boardText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
            addText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
            reduceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
            centText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);

            boardText.setVisibility(View.INVISIBLE);
        }

        // Runs once after the first layout. offset is addText's right edge minus boardText's, so
        // shifting addText and reduceText by -offset lines their right edges up with boardText.
        // Example: 300 - 280 gives 20 px left. centText moves the same amount the other way. The
        // listener then removes itself, using the older method name below API 16.
        this.boardText.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int offset = ScoreView.this.addText.getRight()
                                - ScoreView.this.boardText.getRight();
                        ScoreView.this.addText.setTranslationX(-offset);
                        ScoreView.this.reduceText.setTranslationX(-offset);
                        centText.setTranslationX(offset);

                        if (Build.VERSION.SDK_INT < 16) {
                            boardText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            boardText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                }
        );
    }

    /**
     * Changes the committed value without touching a running count; if one is running, its end
     * listener still adds its val on top of this new score.
     */
    public void setScore(long score) {
        this.score = score;
        addText.setText(String.valueOf(score));
    }

    public void addScore(final int val, boolean silent, final OnScoreAnimationEnd listener) {
        // Cancelling fires the old animator's end listener, so the previous amount is still
        // committed to score and its listener called before the new count starts.
        if (countAnimator != null && countAnimator.isStarted()) {
            countAnimator.cancel();
        }

        addText.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // Example: score 100, val 50 shows 100 up to 150 over 500 ms, starting slowly because of
        // the accelerate interpolator, and score becomes 150 only at the end.
        countAnimator = ValueAnimator.ofInt(0, val).setDuration(500);
        countAnimator.setInterpolator(new AccelerateInterpolator());
        countAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int v = (Integer) animation.getAnimatedValue();
                addText.setText(String.valueOf(score + v));
            }
        });
        countAnimator.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                addText.setLayerType(View.LAYER_TYPE_NONE, null);
                score += val;
                if (listener != null) {
                    listener.onEnd();
                }
            }
        });
        countAnimator.start();

        if (!silent) {
            SoundManager.getInstance().playSound("add_score.mp3", countAnimator, 0);
        }
    }

    /**
     * Only the magnitude of value is used, so a positive or negative argument both lower the
     * score.
     */
    public void reduceScore(final int value, final OnScoreAnimationEnd listener) {
        if (reduceAnimator != null && reduceAnimator.isStarted()) {
            reduceAnimator.cancel();
        }

        final int abs = Math.abs(value);

        addText.setVisibility(View.INVISIBLE);
        reduceText.setText(String.valueOf(-abs));

        reduceText.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // Four 150 ms fade-ins (one run plus three repeats) take 600 ms. The hide then waits
        // another 600 ms and takes 10 ms, so the count-down starts after about 1.2 s.
        ObjectAnimator flashAnimator = ObjectAnimator.ofFloat(reduceText, ALPHA, 0, 1).setDuration(150);
        flashAnimator.setInterpolator(new AccelerateInterpolator());
        flashAnimator.setRepeatCount(3);
        flashAnimator.setRepeatMode(ObjectAnimator.RESTART);

        ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(reduceText, ALPHA, 1, 0).setDuration(10);
        hideAnimator.setStartDelay(600);

        reduceAnimator = new AnimatorSet();
        reduceAnimator.playSequentially(flashAnimator, hideAnimator);
        reduceAnimator.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                reduceText.setLayerType(View.LAYER_TYPE_NONE, null);
                addText.setVisibility(View.VISIBLE);
                // Silent so the add sound is not played. The listener passed to reduceScore is
                // forwarded and fires when the count-down ends.
                addScore(-abs, true, listener);
            }
        });
        reduceAnimator.start();
    }

    /**
     * Update and end listeners are removed before end(), so addText keeps its last shown value,
     * score is not updated and no callback fires.
     */
    public void cancelAnimations() {
        if (countAnimator != null && countAnimator.isStarted()) {
            countAnimator.removeAllUpdateListeners();
            countAnimator.removeAllListeners();
            countAnimator.end();
            addText.setLayerType(View.LAYER_TYPE_NONE, null);
        }
        if (reduceAnimator != null && reduceAnimator.isStarted()) {
            reduceAnimator.removeAllListeners();
            reduceAnimator.end();
            reduceText.setLayerType(View.LAYER_TYPE_NONE, null);
            addText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public interface OnScoreAnimationEnd {
        public void onEnd();
    }
}
