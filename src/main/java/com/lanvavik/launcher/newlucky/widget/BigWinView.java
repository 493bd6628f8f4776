/*
 * Plays a full-screen big-win celebration: a rotating light, a triple-seven frame, a title frame
 * with stars, a score image and a shadow. The constructors inflate the layout and fill the views
 * from LuckyResources. Each startWinAnimation call then builds one new animator set from three
 * parallel groups: the entry and light rotation, a score bounce, and a delayed exit. While the set
 * runs the background track is lowered to 0.4. When it ends, the hardware layers are released, the
 * volume goes back to 1 and the optional listener is notified; finish and stop end the set early,
 * with and without that end handling.
 */
package com.lanvavik.launcher.newlucky.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanvavik.launcher.anim.AnimatorEndListener;
import com.lanvavik.launcher.newlucky.check.LuckyResources;
import com.lanvavik.launcher.newlucky.SoundManager;
import com.lanvavik.launcher.util.DensityUtils;
import com.zendara.tools.locker.R;

/**
 * Show it when big win
 */
public class BigWinView extends FrameLayout {
    private ImageView lightView;
    private ImageView middleStarView,leftStarView,rightStarView;
    private FrameLayout triple7Frame, titleFrame;
    private ImageView triple7View, titleView, scoreView, shadowView;
    private ImageView titleLeftStarView, titleMiddleStarView, titleRightStarView;
    /**
     * Holds the set from the latest startWinAnimation call; isPlaying, finish and stop act on it,
     * and it is null until the first start.
     */
    private AnimatorSet winAnimator;

    public BigWinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public BigWinView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.big_win_view, this);

        lightView = (ImageView) findViewById(R.id.bigwin_light);
        triple7Frame = (FrameLayout) findViewById(R.id.bigwin_triple7_frame);
        triple7View = (ImageView) findViewById(R.id.bigwin_triple7);
        middleStarView = (ImageView) findViewById(R.id.bigwin_star_middle);
        leftStarView = (ImageView) findViewById(R.id.bigwin_star_left);
        rightStarView = (ImageView) findViewById(R.id.bigwin_star_right);
        titleFrame = (FrameLayout) findViewById(R.id.bigwin_title_frame);
        titleView = (ImageView) findViewById(R.id.bigwin_title);
        titleLeftStarView = (ImageView) findViewById(R.id.bigwin_title_star_left);
        titleMiddleStarView = (ImageView) findViewById(R.id.bigwin_title_star_middle);
        titleRightStarView = (ImageView) findViewById(R.id.bigwin_title_star_right);
        scoreView = (ImageView) findViewById(R.id.bigwin_score);
        shadowView = (ImageView) findViewById(R.id.big_win_shadow);

        // 加载图片
        loadImages();
    }

    /**
     * Each call replaces the drawables on every image view and resets the light layer's layout
     * params.
     */
    public void loadImages() {
        // 加载LampLight
        lightView.setImageDrawable(LuckyResources.loadDrawable(getContext(), "bigwin_light.png"));
        // 设置Light层高度
        FrameLayout.LayoutParams params = new LayoutParams(getScreenHeight(), getScreenHeight(),
                Gravity.CENTER);
        // The light layer is a square whose side equals the display height in pixels, centred in
        // this frame; on a 1920 px tall display it is 1920 by 1920.
        lightView.setLayoutParams(params);

        // 加载Triple 7
        triple7View.setImageDrawable(LuckyResources.loadDrawable(getContext(), "bigwin_triple7.png"));

        // 加载标题
        titleView.setImageDrawable(LuckyResources.loadDrawable(getContext(), "bigwin_title.png"));

        // 加载分数
        scoreView.setImageDrawable(LuckyResources.loadDrawable(getContext(), "big_win_cents.png"));

        // 加载星星
        Drawable smallStar = LuckyResources.getDrawable2(getContext(), R.drawable.slot_machine_splash2);
        // The same two drawable instances are shared by the six star views, so a change to one
        // instance's state shows on every view that uses it.
        Drawable longStar = LuckyResources.getDrawable2(getContext(), R.drawable.slot_machine_splash);

        middleStarView.setImageDrawable(longStar);
        leftStarView.setImageDrawable(smallStar);
        rightStarView.setImageDrawable(smallStar);
        titleMiddleStarView.setImageDrawable(smallStar);
        titleLeftStarView.setImageDrawable(smallStar);
        titleRightStarView.setImageDrawable(smallStar);
    }

    private int getScreenHeight() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    /**
     * A new set replaces winAnimator on each call; a previous set that is still running is not
     * ended here.
     */
    public void startWinAnimation(final OnWinFinishListener listener) {
        setVisibility(VISIBLE);

        // Hardware layers keep the scale, alpha and rotation changes on these four views cheap to
        // redraw; they are switched back to NONE when the set ends, or in stop.
        triple7Frame.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        lightView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        titleFrame.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        scoreView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        ObjectAnimator animatorEntry7Y = ObjectAnimator.ofFloat(triple7Frame, SCALE_Y,
                0.5f, 1).setDuration(300);
        ObjectAnimator animatorEntry7X = ObjectAnimator.ofFloat(triple7Frame, SCALE_X,
                0.5f, 1).setDuration(300);
        ObjectAnimator animatorEntry7Alpha = ObjectAnimator.ofFloat(triple7Frame, ALPHA, 0.2f,
                1).setDuration(300);
        // The light entry has no delay, so it leads the seven and title entries by 30 ms.
        animatorEntry7Y.setStartDelay(30);
        animatorEntry7X.setStartDelay(30);
        animatorEntry7Alpha.setStartDelay(30);

        ObjectAnimator animatorEntryTitleY = ObjectAnimator.ofFloat(titleFrame, SCALE_Y, 0.5f,
                1).setDuration(300);
        ObjectAnimator animatorEntryTitleX = ObjectAnimator.ofFloat(titleFrame, SCALE_X, 0.5f,
                1).setDuration(300);
        ObjectAnimator animatorEntryTitleAlpha = ObjectAnimator.ofFloat(titleFrame, ALPHA, 0.2f,
                1).setDuration(300);
        animatorEntryTitleY.setStartDelay(30);
        animatorEntryTitleX.setStartDelay(30);
        animatorEntryTitleAlpha.setStartDelay(30);

        // The score overshoots to 1.15 while sliding 120dp down, both running from 100 to 300 ms;
        // its alpha reaches 1 at 250 ms.
        ObjectAnimator animatorEntryScoreY = ObjectAnimator.ofFloat(scoreView, SCALE_Y, 0.5f,
                1.15f).setDuration(200);
        ObjectAnimator animatorEntryScoreX = ObjectAnimator.ofFloat(scoreView, SCALE_X, 0.5f,
                1.15f).setDuration(200);
        ObjectAnimator animatorEntryScoreAlpha = ObjectAnimator.ofFloat(scoreView, ALPHA, 0.2f,
                1).setDuration(150);
        ObjectAnimator animatorEntryScoreTranslationY = ObjectAnimator.ofFloat(scoreView,
                TRANSLATION_Y, 0.0f, DensityUtils.dpToPxFloat(getContext(), 120))
                .setDuration(200);

        animatorEntryScoreY.setStartDelay(100);
        animatorEntryScoreX.setStartDelay(100);
        animatorEntryScoreAlpha.setStartDelay(100);
        animatorEntryScoreTranslationY.setStartDelay(100);

        ObjectAnimator animatorEntryScoreY2 = ObjectAnimator.ofFloat(scoreView, SCALE_Y, 1.15f,
                1).setDuration(100);
        ObjectAnimator animatorEntryScoreX2 = ObjectAnimator.ofFloat(scoreView, SCALE_X, 1.15f,
                1).setDuration(100);
        // Starts at 300 ms, exactly when the overshoot ends, and brings the score from 1.15 back
        // to 1 by 400 ms.
        animatorEntryScoreY2.setStartDelay(300);
        animatorEntryScoreX2.setStartDelay(300);

        AnimatorSet endLightAnimator = new AnimatorSet();
        ObjectAnimator animatorEntryLightY = ObjectAnimator.ofFloat(lightView, SCALE_Y, 0.5f,
                1).setDuration(300);
        ObjectAnimator animatorEntryLightX = ObjectAnimator.ofFloat(lightView, SCALE_X, 0.5f,
                1).setDuration(300);
        ObjectAnimator animatorEntryLightAlpha = ObjectAnimator.ofFloat(lightView, ALPHA, 0.2f,
                1).setDuration(300);
        // The rotation covers the first 4000 ms of the run and turns the light 200 degrees.
        ObjectAnimator animatorEndLightRotate = ObjectAnimator.ofFloat(lightView, ROTATION, 0,
                200).setDuration(4000);
        endLightAnimator.playTogether(
                animatorEntryLightY,
                animatorEntryLightX,
                animatorEntryLightAlpha,
                animatorEntry7Y,
                animatorEntry7X,
                animatorEntry7Alpha,
                animatorEntryTitleY,
                animatorEntryTitleX,
                animatorEntryTitleAlpha,
                animatorEntryScoreY,
                animatorEntryScoreX,
                animatorEntryScoreAlpha,
                animatorEntryScoreTranslationY,
                animatorEntryScoreY2,
                animatorEntryScoreX2,
                animatorEndLightRotate
        );

        ObjectAnimator animatorEntryScoreJumpingX = ObjectAnimator.ofFloat(scoreView, SCALE_X,
                1, 1.1f, 1, 1.05f, 1).setDuration(400);
        ObjectAnimator animatorEntryScoreJumpingY = ObjectAnimator.ofFloat(scoreView, SCALE_Y,
                1, 1.1f, 1, 1.05f, 1).setDuration(400);
        AnimatorSet entryAnimatorSet = new AnimatorSet();
        entryAnimatorSet.playTogether(animatorEntryScoreJumpingX, animatorEntryScoreJumpingY);
        // Starting at 500 ms, after the score has settled at 1 at 400 ms, the score bounces to
        // 1.1, back to 1, to 1.05 and back to 1 over 400 ms, finishing at 900 ms.
        entryAnimatorSet.setStartDelay(500);

        AnimatorSet endAnimatorSet = new AnimatorSet();
        // Exit values start at 0.5, so each exiting view jumps from its settled value to half
        // before shrinking to zero.
        ObjectAnimator animatorEndY = ObjectAnimator.ofFloat(triple7Frame, SCALE_Y, 0.5f, 0)
                .setDuration(100);
        ObjectAnimator animatorEndX = ObjectAnimator.ofFloat(triple7Frame, SCALE_X, 0.5f, 0)
                .setDuration(100);
        ObjectAnimator animatorEndAlpha = ObjectAnimator.ofFloat(triple7Frame, ALPHA, 0.5f, 0)
                .setDuration(90);

        ObjectAnimator animatorEndLightY = ObjectAnimator.ofFloat(lightView, SCALE_X, 0.5f, 0)
                .setDuration(100);
        ObjectAnimator animatorEndLightX = ObjectAnimator.ofFloat(lightView, SCALE_Y, 0.5f, 0)
                .setDuration(100);
        ObjectAnimator animatorEndLightAlpha = ObjectAnimator.ofFloat(lightView, ALPHA, 0.5f, 0)
                .setDuration(90);

        ObjectAnimator animatorEndTitleY = ObjectAnimator.ofFloat(titleFrame, SCALE_X, 0.5f, 0)
                .setDuration(100);
        ObjectAnimator animatorEndTitleX = ObjectAnimator.ofFloat(titleFrame, SCALE_Y, 0.5f, 0)
                .setDuration(100);
        ObjectAnimator animatorEndTitleAlpha = ObjectAnimator.ofFloat(titleFrame, ALPHA, 0.5f, 0)
                .setDuration(90);

        ObjectAnimator animatorEndScoreY = ObjectAnimator.ofFloat(scoreView, SCALE_Y, 0.5f, 0)
                .setDuration(300);
        ObjectAnimator animatorEndScoreX = ObjectAnimator.ofFloat(scoreView, SCALE_X, 0.5f, 0)
                .setDuration(300);
        ObjectAnimator animatorEndScoreAlpha = ObjectAnimator.ofFloat(scoreView, ALPHA, 0.2f, 0)
                .setDuration(300);

        // With only an end value given, this fades the shadow from its current alpha to zero.
        ObjectAnimator animatorEndShadowAlpha = ObjectAnimator.ofFloat(shadowView, ALPHA, 0)
                .setDuration(300);

        endAnimatorSet.playTogether(
                animatorEndX,
                animatorEndY,
                animatorEndAlpha,

                animatorEndLightY,
                animatorEndLightX,
                animatorEndLightAlpha,

                animatorEndTitleY,
                animatorEndTitleX,
                animatorEndTitleAlpha,

                animatorEndScoreY,
                animatorEndScoreX,
                animatorEndScoreAlpha,

                animatorEndShadowAlpha
        );
        endAnimatorSet.setInterpolator(new LinearInterpolator());
        // The exit begins at 3900 ms, 100 ms before the 4000 ms rotation finishes; the 300 ms
        // score and shadow fades make the whole set end at 4200 ms.
        endAnimatorSet.setStartDelay(3900);
        winAnimator = new AnimatorSet();
        // The three groups run in parallel and are ordered only by their start delays, so changing
        // one delay or duration changes how the phases overlap instead of pushing later phases
        // back.
        winAnimator.playTogether(
                endLightAnimator,
                entryAnimatorSet,
                endAnimatorSet
        );
        // Runs on natural completion and on finish(); stop() removes it first.
        winAnimator.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                triple7Frame.setLayerType(View.LAYER_TYPE_NONE, null);
                lightView.setLayerType(View.LAYER_TYPE_NONE, null);
                titleFrame.setLayerType(View.LAYER_TYPE_NONE, null);
                scoreView.setLayerType(View.LAYER_TYPE_NONE, null);
                SoundManager.getInstance().setVolume("background.mp3", 1, 1);
                if (listener != null) {
                    listener.onFinished();
                }
            }
        });
        winAnimator.start();

        //有可能上次结束后 alpha没有归零
        shadowView.setAlpha(1f);
        // Cuts any score-count sound still playing before the big-win sound starts.
        SoundManager.getInstance().stopSound("add_score.mp3");

        // 音效
        SoundManager.getInstance().setVolume("background.mp3", 0.4f, 0.4f);
        // The background track stays at 0.4 until the end listener puts it back to 1.
        SoundManager.getInstance().playSound("big_win.mp3", winAnimator, 0);
    }

    public boolean isPlaying() {
        // True only while the set from the last start is running; false before any start.
        return winAnimator != null && winAnimator.isRunning();
    }

    /**
     * end() jumps each animation to its final values and triggers the end listener, so the layers
     * are released, the volume is restored and onFinished is called at once.
     */
    public void finish() {
        if (winAnimator != null && winAnimator.isStarted()) {
            winAnimator.end();
        }
    }
    /**
     * Listeners are removed before end(), so the background volume stays at 0.4 and onFinished is
     * not called; the layers are turned off here. Each start builds a new set, so later runs get
     * their own listener.
     */
    public void stop() {
        if (winAnimator != null && winAnimator.isStarted()) {
            winAnimator.removeAllListeners();
            winAnimator.end();
            triple7Frame.setLayerType(View.LAYER_TYPE_NONE, null);
            lightView.setLayerType(View.LAYER_TYPE_NONE, null);
            titleFrame.setLayerType(View.LAYER_TYPE_NONE, null);
            scoreView.setLayerType(View.LAYER_TYPE_NONE, null);
        }
    }

    /**
     * Notified once per run, when the set completes or finish() ends it.
     */
    public interface OnWinFinishListener {
        void onFinished();
    }
}
