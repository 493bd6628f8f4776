/*
 * Draws the small-win celebration: three squares showing the winning icon, three rotating lights
 * behind them, a sweeping light line, a radial glow, a shade and a "you win" group. Construction
 * inflates the layout, loads the images and positions the squares from ScreenMetrics, leaving the
 * squares, line, shade and glow hidden. setLuckyDrawable fills and reveals them, and
 * playWinAnimation then runs one timed sequence that ends by fading the whole view before it
 * notifies its listener. cancelAnimation stops that sequence without notifying; endAnimation jumps
 * to the end and still notifies.
 */
package com.lanvavik.launcher.newlucky.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanvavik.launcher.anim.AnimatorEndListener;
import com.lanvavik.launcher.newlucky.SoundManager;
import com.lanvavik.launcher.newlucky.check.LuckyResources;
import com.lanvavik.launcher.newlucky.slot.ScreenMetrics;
import com.zendara.tools.locker.R;

/**
 * 中奖view
 */
public class WinView extends FrameLayout {
    /**
     * Scaled 720 by 96 rectangle. Its width and height size the light line, and its height sets
     * the band the squares and the glow are centred on.
     */
    private Rect bounds;
    private ImageView lightLine;
    private LinearLayout youWinLayout;
    private ImageView youWinImage;
    private ImageView smallWinScore;
    private ImageView leftBgLight;
    private ImageView middleBgLight;
    private ImageView rightBgLight;
    private FrameLayout leftWheelLayout;
    private FrameLayout middleWheelLayout;
    private FrameLayout rightWheelLayout;
    private ImageView leftWheelItem;
    private ImageView middleWheelItem;
    private ImageView rightWheelItem;
    private ImageView shadow;
    private ImageView roundLight;
    /**
     * The latest sequence; null until the first playWinAnimation, then read by isAnimating,
     * cancelAnimation and endAnimation.
     */
    private AnimatorSet animatorSet;
    /**
     * Wheel top offset from ScreenMetrics, the top edge of the band the squares are centred in.
     */
    private int verticalOffset;

    public WinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public WinView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.win_view, this);
        shadow = (ImageView) findViewById(R.id.winview_shadow);
        lightLine = (ImageView) findViewById(R.id.win_light_line);
        roundLight = (ImageView) findViewById(R.id.round_light);
        leftWheelLayout = (FrameLayout) findViewById(R.id.wheel_layout_left);
        middleWheelLayout = (FrameLayout) findViewById(R.id.wheel_layout_middle);
        rightWheelLayout = (FrameLayout) findViewById(R.id.wheel_layout_right);
        youWinLayout = (LinearLayout) findViewById(R.id.you_win_layout);
        // Starts transparent; only the animation raises its alpha.
        youWinLayout.setAlpha(0f);
        leftBgLight = (ImageView) findViewById(R.id.bg_light_left);
        middleBgLight = (ImageView) findViewById(R.id.bg_light_middle);
        rightBgLight = (ImageView) findViewById(R.id.bg_light_right);
        leftWheelItem = (ImageView) findViewById(R.id.wheel_item_left);
        middleWheelItem = (ImageView) findViewById(R.id.wheel_item_middle);
        rightWheelItem = (ImageView) findViewById(R.id.wheel_item_right);
        youWinImage = (ImageView) findViewById(R.id.you_win);
        smallWinScore = (ImageView) findViewById(R.id.small_win_score);
        // Must be set before layoutViews, because both the square placement and createGradient
        // read its height.
        bounds = ScreenMetrics.getInstance(getContext()).getScaledRect(720f, 96f);
        layoutViews();
    }

    private void layoutViews() {
        youWinImage.setImageDrawable(LuckyResources.loadDrawable(getContext(), "you_win.png"));
        smallWinScore.setImageDrawable(LuckyResources.loadDrawable(getContext(), "small_win_cents.png"));
        lightLine.setImageDrawable(LuckyResources.loadDrawable(getContext(), "award_light.png"));

        Drawable lightBg = LuckyResources.loadDrawable(getContext(), "slot_small_win_light.png");
        // Rotation and alpha are animated on the ImageViews, not on the drawable, so one shared
        // instance serves all three lights.
        leftBgLight.setImageDrawable(lightBg);
        middleBgLight.setImageDrawable(lightBg);
        rightBgLight.setImageDrawable(lightBg);
        verticalOffset = ScreenMetrics.getInstance(getContext()).getWheelTopOffset();
        Rect panelRect = ScreenMetrics.getInstance(getContext()).getPanelRect();
        // Icons are 60% of the panel width and centred in squares of the full panel width.
        int itemSize = (int) (panelRect.width() * 0.6f);
        leftWheelItem.setLayoutParams(makeSquareParams(leftWheelItem, itemSize));
        middleWheelItem.setLayoutParams(makeSquareParams(middleWheelItem, itemSize));
        rightWheelItem.setLayoutParams(makeSquareParams(rightWheelItem, itemSize));
        int wheel1Offset = ScreenMetrics.getInstance(getContext()).getWheelLeftOffset();
        Rect wheelRect = ScreenMetrics.getInstance(getContext()).getWheelRect();
        int paddingLeft = (int) (55 * ScreenMetrics.getInstance(getContext()).getScale());
        // Leftover wheel width after both paddings and three squares, split into sixths. Example:
        // wheel width 600, scale 1 (padding 55) and panel 140 give (600 - 110 - 420) / 6 = 11,
        // with integer division.
        int leftMargin = ((wheelRect.width() - paddingLeft * 2) - (panelRect.width() * 3)) / 6;
        // Centres each square vertically on the band: with offset 400, band height 120 and panel
        // 140, top = 400 + 60 - 70 = 390.
        int top = verticalOffset + bounds.height() / 2 - panelRect.width() / 2;
        FrameLayout.LayoutParams lp;
        lp = (FrameLayout.LayoutParams) leftWheelLayout.getLayoutParams();
        lp.width = panelRect.width();
        lp.height = panelRect.width();
        // The first square starts two gaps in. With the numbers above its left margin is offset +
        // 55 + 22, the middle one adds 11 + 140, and the right one adds the same again.
        lp.leftMargin = wheel1Offset + paddingLeft + leftMargin * 2;
        lp.topMargin = top;
        leftWheelLayout.setLayoutParams(lp);

        lp = (FrameLayout.LayoutParams) middleWheelLayout.getLayoutParams();
        lp.width = panelRect.width();
        lp.height = panelRect.width();
        // Reads back the left square's margin, so the left layout must be set before the middle
        // one, and the middle before the right.
        lp.leftMargin = ((FrameLayout.LayoutParams) leftWheelLayout.getLayoutParams()).leftMargin
                + leftMargin + panelRect.width();
        lp.topMargin = top;
        middleWheelLayout.setLayoutParams(lp);

        lp = (FrameLayout.LayoutParams) rightWheelLayout.getLayoutParams();
        lp.width = panelRect.width();
        lp.height = panelRect.width();
        lp.leftMargin = ((FrameLayout.LayoutParams) middleWheelLayout.getLayoutParams()).leftMargin
                + leftMargin + panelRect.width();
        lp.topMargin = top;
        rightWheelLayout.setLayoutParams(lp);

        // Kept hidden until setLuckyDrawable reveals the squares, shade and glow and
        // playWinAnimation shows the line.
        lightLine.setVisibility(INVISIBLE);
        leftWheelLayout.setVisibility(INVISIBLE);
        middleWheelLayout.setVisibility(INVISIBLE);
        rightWheelLayout.setVisibility(INVISIBLE);
        GradientDrawable gradientDrawable = createGradient(new int[]{0xFFFFFF4D, 0x7F2F1700});
        roundLight.setImageDrawable(gradientDrawable);
        shadow.setImageDrawable(new ColorDrawable(0x7F2F1700));
        shadow.setVisibility(INVISIBLE);
        roundLight.setVisibility(INVISIBLE);
    }

    /**
     * Puts the same icon in all three squares. The host calls this before playWinAnimation, since
     * the squares stay invisible otherwise.
     */
    public void setLuckyDrawable(Drawable drawable) {
        leftWheelItem.setImageDrawable(drawable);
        middleWheelItem.setImageDrawable(drawable);
        rightWheelItem.setImageDrawable(drawable);
        leftWheelLayout.setVisibility(VISIBLE);
        middleWheelLayout.setVisibility(VISIBLE);
        rightWheelLayout.setVisibility(VISIBLE);
        shadow.setVisibility(VISIBLE);
        roundLight.setVisibility(VISIBLE);
    }

    /**
     * Hardware layers are enabled only for the length of the win animation and turned off in its
     * end listener or when it is cancelled.
     */
    private void setEnableHardWare(boolean enable) {
        int type = enable ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_NONE;
        lightLine.setLayerType(type, null);
        youWinLayout.setLayerType(type, null);
        smallWinScore.setLayerType(type, null);
        leftBgLight.setLayerType(type, null);
        middleBgLight.setLayerType(type, null);
        rightBgLight.setLayerType(type, null);
        shadow.setLayerType(type, null);
        roundLight.setLayerType(type, null);
    }

    public void playWinAnimation(final WinFinishedListener listener) {
        // The previous run's fade leaves the view at alpha 0, so full opacity is restored first.
        setAlpha(1f);
        animatorSet = new AnimatorSet();
        ObjectAnimator lineAlphaAnimator = ObjectAnimator.ofFloat(lightLine,
                View.SCALE_Y, 1f, 0f).setDuration(400);
        lineAlphaAnimator.setStartDelay(400);
        // A previous run leaves the line at scale Y 0, so it is reset before sliding in again.
        lightLine.setScaleY(1f);

        AnimatorSet lightLineAnimator = new AnimatorSet();
        // The line slides in from one band width to the left in 300 ms, waits 400 ms, then
        // collapses vertically over 400 ms, 1100 ms in all.
        lightLineAnimator.playSequentially(ObjectAnimator.ofFloat(lightLine,
                View.TRANSLATION_X, -bounds.width(), 0f).setDuration(300),
                lineAlphaAnimator);


        // Each light fades in over 300 ms while turning once over 1800 ms at constant speed. These
        // rotations are the longest parts of the parallel group.
        ObjectAnimator local1Rotate = ObjectAnimator.ofFloat(leftBgLight,
                View.ROTATION, 0f, 360f).setDuration(1800);
        local1Rotate.setInterpolator(new LinearInterpolator());
        AnimatorSet local1Animator = new AnimatorSet();
        local1Animator.playTogether(ObjectAnimator.ofFloat(leftBgLight,
                View.ALPHA, 0f, 1f).setDuration(300), local1Rotate);

        ObjectAnimator local2Rotate = ObjectAnimator.ofFloat(middleBgLight,
                View.ROTATION, 0f, 360f).setDuration(1800);
        local2Rotate.setInterpolator(new LinearInterpolator());
        AnimatorSet local2Animator = new AnimatorSet();
        local2Animator.playTogether(ObjectAnimator.ofFloat(middleBgLight,
                View.ALPHA, 0f, 1f).setDuration(300), local2Rotate);

        ObjectAnimator local3Rotate = ObjectAnimator.ofFloat(rightBgLight,
                View.ROTATION, 0f, 360f).setDuration(1800);
        local3Rotate.setInterpolator(new LinearInterpolator());
        AnimatorSet local3Animator = new AnimatorSet();
        local3Animator.playTogether(ObjectAnimator.ofFloat(rightBgLight,
                View.ALPHA, 0f, 1f).setDuration(300), local3Rotate);


        // The "you win" group grows from half size and alpha 0.2 to full over 300 ms.
        AnimatorSet youWinImageAnimator = new AnimatorSet();
        ObjectAnimator youWinScaleXAnimator = ObjectAnimator.ofFloat(youWinLayout,
                View.SCALE_X, 0.5f, 1f).setDuration(300);
        ObjectAnimator youWinScaleYAnimator = ObjectAnimator.ofFloat(youWinLayout,
                View.SCALE_Y, 0.5f, 1f).setDuration(300);
        ObjectAnimator youWinAlphaAnimator = ObjectAnimator.ofFloat(youWinLayout,
                View.ALPHA, 0.2f, 1f).setDuration(300);
        youWinImageAnimator.playTogether(youWinScaleXAnimator, youWinScaleYAnimator, youWinAlphaAnimator);

        AnimatorSet smallWinScoreAnimator = new AnimatorSet();
        ObjectAnimator smallWinScorScaleXAnimator = ObjectAnimator.ofFloat(smallWinScore, View.SCALE_X,
                1f, 1.1f, 1f, 1.05f, 1f).setDuration(400);
        ObjectAnimator smallWinScorScaleYAnimator = ObjectAnimator.ofFloat(smallWinScore, View.SCALE_Y,
                1f, 1.1f, 1f, 1.05f, 1f).setDuration(400);
        smallWinScoreAnimator.playTogether(smallWinScorScaleXAnimator, smallWinScorScaleYAnimator);
        // After a further 200 ms, the score image pulses over 400 ms, so the text chain lasts 900
        // ms.
        smallWinScoreAnimator.setStartDelay(200);

        AnimatorSet winAnimator = new AnimatorSet();
        winAnimator.playSequentially(youWinImageAnimator, smallWinScoreAnimator);

        AnimatorSet animator = new AnimatorSet();
        // Everything in this group starts together and lasts as long as the slowest part, 1800 ms.
        // The 300 ms fade of the whole view then follows, making 2100 ms in total.
        animator.playTogether(lightLineAnimator, ObjectAnimator.ofFloat(this.shadow, View.ALPHA,
                        0f, 1f).setDuration(200),
                ObjectAnimator.ofFloat(roundLight, View.ALPHA, 0f, 1f, 1f, 0f).setDuration(800),
                local1Animator,
                local2Animator, local3Animator, winAnimator);
        ObjectAnimator fade = ObjectAnimator.ofFloat(this, View.ALPHA, 1f, 0).setDuration(300);

        animatorSet.playSequentially(animator, fade);
        lightLine.setVisibility(VISIBLE);
        // Turns the layers off and notifies the listener. This runs on a natural finish and on
        // endAnimation, but not after cancelAnimation has removed the listeners.
        animatorSet.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setEnableHardWare(false);
                if (null != listener) {
                    listener.onFinished();
                }
            }
        });
        // Layers are switched on just before start so they cover the whole sequence.
        setEnableHardWare(true);
        animatorSet.start();
        SoundManager.getInstance().playSound(
                "add_score.mp3", 0);
        // Background volume drops to 0.4 while the win sounds play; the sequence is passed along
        // with small_win.mp3.
        SoundManager.getInstance().setVolume("background.mp3",
                0.4f, 0.4f);
        SoundManager.getInstance().playSound(
                "small_win.mp3", animatorSet, 0);
    }

    public void cancelAnimation() {
        // Listeners are removed before end, so the finish callback never runs. Because of that,
        // the layers are switched off here by hand.
        if ((null != animatorSet) && animatorSet.isStarted()) {
            animatorSet.removeAllListeners();
            animatorSet.end();
            setEnableHardWare(false);
        }
    }

    public boolean isAnimating() {
        // False before the first play and after the sequence finishes.
        return (null != animatorSet) && animatorSet.isRunning();
    }

    public void endAnimation() {
        if (null != animatorSet && animatorSet.isStarted()) {
            // end jumps every animator to its final value, so the view ends faded out, and the
            // finish listener still fires.
            animatorSet.end();
        }
    }

    private FrameLayout.LayoutParams makeSquareParams(ImageView iv, int size) {
        // Changes the ImageView's existing layout params in place, so the view must already hold
        // FrameLayout params from the inflated layout.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) iv.getLayoutParams();
        lp.width = size;
        lp.height = size;
        lp.gravity = Gravity.CENTER;
        return lp;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Overrides whatever size the layout gave the light line, measuring it exactly to the band
        // size.
        lightLine.measure(MeasureSpec.makeMeasureSpec(bounds.width(),
                MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(bounds.height(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int topOffset = ScreenMetrics.getInstance(getContext()).getWheelTopOffset();
        // Centres the line horizontally with its top at the wheel offset. Example: a 1080-wide
        // view with band width 900 places it from 90 to 990.
        int leftOffset = (right - left - bounds.width()) / 2;
        int rightOffset = bounds.width() + leftOffset;
        int bottomOffset = topOffset + bounds.height();
        lightLine.layout(leftOffset, topOffset, rightOffset, bottomOffset);
    }

    /**
     * Builds a radial glow sized to the display, with radius half the wheel width. The centre is
     * given as a fraction of the display size: with a 1080 by 1920 display, offset 400 and band
     * height 120, it is (540/1080, 460/1920), roughly (0.5, 0.24).
     */
    private GradientDrawable createGradient(int[] colors) {
        Rect rect = ScreenMetrics.getInstance(getContext()).getWheelRect();
        Point point = ScreenMetrics.getInstance(getContext()).getDisplaySize();
        int offset = ScreenMetrics.getInstance(getContext()).getWheelTopOffset();
        int centerX = (int) (getResources().getDisplayMetrics().widthPixels / 2f);
        int centerY = offset + (bounds.height() / 2);
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, colors);
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setSize(point.x, point.y);
        gradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        gradientDrawable.setGradientRadius(rect.width() / 2);
        gradientDrawable.setGradientCenter((float) centerX / (float) point.x, (float) centerY / (float) point.y);
        return gradientDrawable;
    }

    public interface WinFinishedListener {
        void onFinished();
    }
}
