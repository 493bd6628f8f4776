/*
 * Runs the slot-machine game screen. It stacks a background image, a backdrop and the machine
 * view, then wires the joypad, hold lights, sound switch and three reels around a cached copy of
 * the score. A joypad pull charges score (except the first), starts the reels and loads ads, and
 * the ad callbacks stop the reels. The reel result reaches handleWinLevel, which pays out, plays
 * the ticket and win animations, and re-enables the joypad only when they end. Half a second after
 * construction a weakly held runnable plays the opening score ticket, and release stops the
 * animations, the pending runnable and the ad loader.
 */
package com.lanvavik.launcher.newlucky.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanvavik.launcher.ad.AdItem;
import com.lanvavik.launcher.lucky.LuckyScoreManager;
import com.lanvavik.launcher.lucky.prefs.LuckyPrefs;
import com.lanvavik.launcher.lucky.wheel.WheelView;
import com.lanvavik.launcher.luckyutil.LuckyEventReporter;
import com.lanvavik.launcher.newlucky.ButtonAnimator;
import com.lanvavik.launcher.newlucky.LuckyAdActivity;
import com.lanvavik.launcher.newlucky.SoundManager;
import com.lanvavik.launcher.newlucky.check.LuckyResources;
import com.lanvavik.launcher.newlucky.slot.LoadCallback;
import com.lanvavik.launcher.newlucky.slot.ReelSide;
import com.lanvavik.launcher.newlucky.slot.ScreenMetrics;
import com.lanvavik.launcher.newlucky.slot.SlotAdLoader;
import com.lanvavik.launcher.newlucky.slot.SlotMachine;
import com.lanvavik.launcher.newlucky.slot.WinLevel;
import com.zendara.tools.locker.R;

import java.lang.ref.WeakReference;

/**
 * 拉霸瘦机游戏界面
 */
public class SlotMachineRootView extends FrameLayout {
    /**
     * Application context passed to the score, preference, resource and sound singletons and to
     * toasts.
     */
    private Context appContext;

    private ImageView backgroundView;
    private NewSlotMachineView slotMachineView;
    private NewJoypadView joypadView;
    private LampBulbView lampView;
    private ScoreView scoreView;
    private ScoreTicketView ticketView;
    private BigWinView bigWinView;
    private WinView winView;
    private CityLightLineView cityLightLineView;
    private ImageView soundSwitch;
    /**
     * The three-reel machine; spin state, stopping reels, the result callback and the winning icon
     * all go through it.
     */
    private SlotMachine wheelSpinner;
    /**
     * Animates the three hold lights; a click on light n stops the reel ReelSide.values()[n].
     */
    private ButtonAnimator holdLightController;
    /**
     * Kept so release can remove it if it is still queued.
     */
    private DelayedStarter delayedStarter;

    /**
     * True until the first pull; that pull is free and skips the low-score check.
     */
    private boolean firstRoll = true;
    /**
     * Local copy of the manager's score, re-read after every change and handed to the ticket and
     * score views.
     */
    private long score;
    /**
     * Tracks the switch state and decides its icon; it starts from the "key_isTurnOff" preference.
     */
    private boolean soundOff;
    /**
     * Set only by the second constructor. When true, the sound switch is hidden, and the win
     * overlays, hold-light flashing and city light sweep are skipped.
     */
    private boolean simpleMode;

    /**
     * Layout constructor; simpleMode keeps its default of false here.
     */
    public SlotMachineRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public SlotMachineRootView(Context context, boolean simpleMode) {
        super(context);
        this.simpleMode = simpleMode;
        initialize(context);
    }

    /**
     * Order matters: the score is recovered before it is read, and initViews must add the child
     * views before the setup steps look them up by id and attach listeners.
     */
    private void initialize(Context context) {
        this.appContext = context.getApplicationContext();

        LuckyScoreManager.getInstance(this.appContext).recoverScore();
        score = LuckyScoreManager.getInstance(this.appContext).getScore();

        initViews();
        setupWheels();
        setupHoldLights();
        setupJoypad();
        setupSoundSwitch();

        delayedStarter = new DelayedStarter(this);
        // The ticket appears 500 ms after construction. The runnable holds this view weakly, so
        // nothing happens if the view has been collected by then.
        postDelayed(delayedStarter, 500);
    }

    /**
     * Shows the cached score on the ticket, and only when that animation ends does the joypad
     * begin its idle animation.
     */
    private void startScoreTicket() {
        ticketView.show(score, new ScoreTicketView.OnTicketAnimationEnd() {
            @Override
            public void onEnd() {
                joypadView.startIdleAnimation();
            }
        });
    }

    private void initViews() {
        // Full-size background image, cropped to fill; refresh supplies its drawable.
        backgroundView = new ImageView(getContext());
        backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(backgroundView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // The backdrop and machine view get the screen size from ScreenMetrics and are centred,
        // whatever size this view itself is measured to.
        Point point = ScreenMetrics.getInstance(appContext).getScreenSize();
        SlotBackdropView backdrop = new SlotBackdropView(getContext(), simpleMode);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(point.x, point.y);
        params.gravity = Gravity.CENTER;
        addView(backdrop, params);

        slotMachineView = new NewSlotMachineView(getContext());
        params = new FrameLayout.LayoutParams(point.x, point.y);
        params.gravity = Gravity.CENTER;
        addView(slotMachineView, params);

        // These lookups only see the three children just added, so the ids must come from views
        // built inside the backdrop or the machine view. A missing id gives null, and the setup
        // calls that follow would throw on it.
        joypadView = (NewJoypadView) findViewById(R.id.slot_joypad_view);
        lampView = (LampBulbView) findViewById(R.id.slot_machine_light_layout);
        scoreView = (ScoreView) findViewById(R.id.slot_score_view);
        ticketView = (ScoreTicketView) findViewById(R.id.lucky_result_root);
        cityLightLineView = (CityLightLineView) findViewById(R.id.slot_city_light_line);
    }

    /**
     * Adds a fresh big-win overlay above every other child, kept GONE until its animation runs.
     * Each big win creates a new one, and hideBigWin removes it again.
     */
    private void showBigWin() {
        bigWinView = new BigWinView(getContext());
        addView(bigWinView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        bigWinView.setVisibility(GONE);
    }

    /**
     * Removes the overlay from the layout. The field keeps the reference, so isBigWinShowing then
     * depends only on its isPlaying state.
     */
    private void hideBigWin() {
        if (null != bigWinView) {
            bigWinView.setVisibility(GONE);
            removeView(bigWinView);
        }
    }

    /**
     * Adds a fresh win overlay above every other child, kept GONE until the WIN branch makes it
     * visible after the ticket.
     */
    private void showWin() {
        winView = new WinView(getContext());
        addView(winView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        winView.setVisibility(GONE);
    }

    private void hideWin() {
        if (null != winView) {
            winView.setVisibility(GONE);
            removeView(winView);
        }
    }

    private void setupJoypad() {
        joypadView.setOnJoypadCallback(new NewJoypadView.JoypadCallback() {
            @Override
            public void onPull() {
                // Pulls are ignored while the reels are still spinning.
                if (!wheelSpinner.isSpinning()) {
                    if (firstRoll) {
                        firstRoll = false;
                    } else {
                        // When the manager reports a low score, a toast is shown and the method
                        // returns before anything starts, so the joypad stays enabled.
                        if (LuckyScoreManager.getInstance(appContext).isScoreLow()) {
                            Toast.makeText(appContext,
                                    getResources().getString(R.string.lucky_less_score),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }

                        consumeScore();
                    }

                    LuckyEventReporter.reportEvent(appContext, 9002);
                    // Hold lights are reset and the joypad is disabled before spinning. Only the
                    // result handling in handleWinLevel enables the joypad again.
                    holdLightController.resetButtons();
                    joypadView.setEnable(false);
                    wheelSpinner.startSpin();
                    // spin starts the ad load, and its callbacks are what stop the reels.
                    spin();
                }
            }
        });
    }

    private void setupWheels() {
        WheelView wheel1 = (WheelView) findViewById(R.id.slot_wheel1);
        WheelView wheel2 = (WheelView) findViewById(R.id.slot_wheel2);
        WheelView wheel3 = (WheelView) findViewById(R.id.slot_wheel3);
        wheelSpinner = new SlotMachine(wheel1, wheel2, wheel3);
        // The reel result arrives in onResult and goes to handleWinLevel; onFinished does nothing.
        wheelSpinner.setSpinCallback(new LoadCallback() {
            @Override
            public void onFinished() {
            }

            @Override
            public void onResult(WinLevel resultType) {
                handleWinLevel(resultType);
            }
        });
    }

    private void setupHoldLights() {
        ImageView hold1 = (ImageView) findViewById(R.id.slot_hold_light1);
        ImageView hold2 = (ImageView) findViewById(R.id.slot_hold_light2);
        ImageView hold3 = (ImageView) findViewById(R.id.slot_hold_light3);
        holdLightController = new ButtonAnimator(hold1, hold2, hold3, simpleMode);
        holdLightController.setClickListener(new ButtonAnimator.OnButtonClickListener() {
            @Override
            public void onButtonClick(int index) {
                if (null != wheelSpinner) {
                    // The click index goes straight into ReelSide.values(), so the animator must
                    // report indexes below the number of ReelSide values.
                    wheelSpinner.onReelStopped(ReelSide.values()[index]);
                    if (wheelSpinner.isAllStopped()) {
                    }
                }
            }
        });

        holdLightController.setFinishListener(new ButtonAnimator.OnFinishListener() {
            @Override
            public void onFinished() {
            }
        });
    }

    private void setupSoundSwitch() {
        soundSwitch = (ImageView) findViewById(R.id.sound_switch);
        // Simple mode only hides the switch; the preference is still read and the listener still
        // attached.
        if (simpleMode) {
            soundSwitch.setVisibility(GONE);
        }
        soundOff = LuckyPrefs.getBoolean(appContext, "key_isTurnOff", false);
        if (soundOff) {
            soundSwitch.setImageDrawable(LuckyResources.loadDrawable(appContext, "turn_off_sound.png"));
        } else {
            soundSwitch.setImageDrawable(LuckyResources.loadDrawable(appContext, "turn_up_sound.png"));
        }
        soundSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the flag and swaps the icon, then mutes or unmutes the sound
                // manager.
                soundOff = !soundOff;
                if (soundOff) {
                    soundSwitch.setImageDrawable(LuckyResources.loadDrawable(appContext, "turn_off_sound.png"));
                } else {
                    soundSwitch.setImageDrawable(LuckyResources.loadDrawable(appContext, "turn_up_sound.png"));
                }
                if (soundOff) {
                    SoundManager.getInstance().setMuted(appContext, true);
                } else {
                    // When sound is turned back on during a spin, the background volume is set to
                    // 0.5 and roll.mp3 is played again with -1, so the ongoing spin has its sound.
                    // Otherwise only the mute is lifted.
                    if (wheelSpinner.isSpinning()) {
                        SoundManager.getInstance().setMuted(appContext, false);
                        SoundManager.getInstance().setVolume("background.mp3", 0.5f, 0.5f);
                        SoundManager.getInstance().playSound("roll.mp3", -1);
                    } else {
                        SoundManager.getInstance().setMuted(appContext, false);
                    }
                }
            }
        });
    }

    public boolean isBigWinShowing() {
        // True only while a big-win overlay exists and reports that it is playing.
        return bigWinView != null && bigWinView.isPlaying();
    }

    public void dismissBigWin() {
        if (null != bigWinView) {
            // Has no effect until the first big win has created the overlay.
            bigWinView.finish();
        }
    }

    public boolean isWinShowing() {
        return (winView != null) && winView.isAnimating();
    }

    public void dismissWin() {
        // endAnimation ends the sequence with its listener still attached. The finish callback
        // therefore still runs: the scene resets, the joypad is re-enabled and the overlay is
        // removed.
        if (null != winView) {
            winView.endAnimation();
        }
    }

    public void refresh() {
        // Prefers the background from LuckyResources and fades it to full alpha. When that returns
        // null, the bundled simple background is used instead.
        Drawable bg = LuckyResources.loadDrawable(appContext, "lucky_bg.jpg");
        if (bg != null) {
            backgroundView.setImageDrawable(bg);
            backgroundView.animate().alpha(1.0f).start();
        } else {
            backgroundView.setImageDrawable(getResources().getDrawable(R.drawable.simple_lucky_bg));
        }

        // Reapplies the machine and joypad artwork, shows the cached score and restarts the idle
        // effects.
        slotMachineView.applyResources();
        joypadView.refresh();
        scoreView.setScore(score);
        resetScene();
    }

    /**
     * Loads an ad and stops the reels once loading is done.
     */
    private void spin() {
        // A loaded ad and plain completion both stop every reel, so the spin ends whether or not
        // an ad arrives.
        SlotAdLoader.getInstance().loadAds(getContext(), new SlotAdLoader.AdCallback() {
            @Override
            public void onAdLoaded(AdItem adItem) {
                wheelSpinner.stopAll(false);
            }

            @Override
            public void onComplete() {
                wheelSpinner.stopAll(false);
            }
        });
    }

    private void resetScene() {
        // Idle effects: lamp flicker, hold-light pulse and, outside simple mode, the city light
        // sweep.
        lampView.startFlicker();
        holdLightController.startPulse();
        if (!simpleMode) {
            cityLightLineView.startSweep();
        }
    }

    private void consumeScore() {
        // The score is re-read either way so the cache matches the manager. The -10 animation
        // plays only when the manager reports the change was applied.
        boolean consumed = LuckyScoreManager.getInstance(appContext).applyScoreChange(0);
        score = LuckyScoreManager.getInstance(appContext).getScore();
        if (consumed) {
            scoreView.reduceScore(-10, null);
        }
    }

    /**
     * Each branch re-reads the score after any payout and shows it on the ticket. The joypad is
     * enabled only from the ticket or overlay end callbacks, so no new pull can start while a
     * result is on screen.
     */
    private void handleWinLevel(WinLevel resultType) {
        switch (resultType) {
            case NO_WIN:
                // NO_WIN: the idle effects restart at once. After the ticket, a cached ad opens
                // LuckyAdActivity, otherwise the loader is cleared; the joypad is enabled in both
                // cases.
                score = LuckyScoreManager.getInstance(appContext).getScore();
                ticketView.show(score, new ScoreTicketView.OnTicketAnimationEnd() {
                    @Override
                    public void onEnd() {
                        if (SlotAdLoader.getInstance().hasCachedAd()) {
                            Intent intent = new Intent(getContext(), LuckyAdActivity.class);
                            getContext().startActivity(intent);
                        } else {
                            SlotAdLoader.getInstance().clear();
                        }

                        joypadView.setEnable(true);
                    }
                });

                resetScene();
                break;
            case WIN:
                // WIN: the score view animates +80 only when the manager applies the change for
                // argument 2.
                if (LuckyScoreManager.getInstance(appContext).applyScoreChange(2)) {
                    scoreView.addScore(80, false, null);
                }

                score = LuckyScoreManager.getInstance(appContext).getScore();
                // Outside simple mode the overlay is created here, so it exists by the time the
                // ticket ends. In simple mode winView stays null and the ticket end takes the
                // plain branch.
                if (!simpleMode) {
                    showWin();
                    holdLightController.startFlash();
                    cityLightLineView.updateRects();
                }

                lampView.startBlink();
                joypadView.setEnable(false);
                ticketView.show(score, new ScoreTicketView.OnTicketAnimationEnd() {
                    @Override
                    public void onEnd() {
                        if (!simpleMode && (winView != null)) {
                            // The current reel icon fills all three overlay slots before the win
                            // animation plays. Its finish listener resets the scene, enables the
                            // joypad and removes the overlay.
                            Drawable drawable = wheelSpinner.getCurrentIcon();
                            winView.setLuckyDrawable(drawable);
                            winView.setVisibility(VISIBLE);
                            winView.playWinAnimation(new WinView.WinFinishedListener() {
                                @Override
                                public void onFinished() {
                                    resetScene();
                                    joypadView.setEnable(true);
                                    hideWin();
                                }
                            });
                        } else {
                            resetScene();
                            joypadView.setEnable(true);
                            hideWin();
                        }
                    }
                });
                break;
            case BIG_WIN:
                // BIG_WIN follows WIN but uses argument 3, a +300 animation and the big-win
                // overlay.
                if (LuckyScoreManager.getInstance(appContext).applyScoreChange(3)) {
                    scoreView.addScore(300, false, null);
                }

                score = LuckyScoreManager.getInstance(appContext).getScore();
                if (!simpleMode) {
                    showBigWin();
                    holdLightController.startFlash();
                    cityLightLineView.updateRects();
                }

                lampView.startBlink();
                joypadView.setEnable(false);
                ticketView.show(score, new ScoreTicketView.OnTicketAnimationEnd() {
                    @Override
                    public void onEnd() {
                        if (!simpleMode && (bigWinView != null)) {
                            bigWinView.startWinAnimation(new BigWinView.OnWinFinishListener() {
                                @Override
                                public void onFinished() {
                                    resetScene();
                                    joypadView.setEnable(true);
                                    hideBigWin();
                                }
                            });
                        } else {
                            resetScene();
                            joypadView.setEnable(true);
                            hideBigWin();
                        }
                    }
                });
                break;
            default:
                break;
        }

        // Runs after every outcome, including levels that no branch handles.
        LuckyScoreManager.getInstance(appContext).markRecoveryIfNeeded();
    }

    public void release() {
        // The ad loader is cleared and the queued starter removed. The joypad callback is also
        // cleared, so a late pull cannot start a spin after release.
        SlotAdLoader.getInstance().clear();
        removeCallbacks(delayedStarter);
        if (wheelSpinner != null) {
            wheelSpinner.release();
        }

        if (lampView != null) {
            lampView.stopAnimations();
        }

        if (holdLightController != null) {
            holdLightController.release();
        }

        if (joypadView != null) {
            joypadView.setOnJoypadCallback(null);
            joypadView.release();
        }

        if (scoreView != null) {
            scoreView.cancelAnimations();
        }

        if (ticketView != null) {
            ticketView.cancelAnimations();
        }

        if (cityLightLineView != null) {
            cityLightLineView.stopSweep();
        }
        // The win overlays exist only after a win outside simple mode, so both may still be null
        // here.
        if (winView != null) {
            winView.cancelAnimation();
        }
        if (bigWinView != null) {
            bigWinView.stop();
        }
    }

    /**
     * Static and weakly referencing the view, so a queued runnable does not keep the view
     * reachable; run does nothing once the view is gone.
     */
    static class DelayedStarter implements Runnable {
        private WeakReference<SlotMachineRootView> viewRef;

        public DelayedStarter(SlotMachineRootView theView) {
            viewRef = new WeakReference<>(theView);
        }

        @Override
        public void run() {
            if (null != viewRef) {
                SlotMachineRootView theView = viewRef.get();
                if (null != theView) {
                    theView.startScoreTicket();
                }
            }
        }
    }
}
