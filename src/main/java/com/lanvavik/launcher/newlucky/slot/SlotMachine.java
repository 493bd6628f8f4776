/*
 * Drives three cyclic wheel views as a slot machine. startSpin sets them scrolling, a handler
 * keeps re-scrolling them until stopReel or stopAll settles each one, and a shared scroll listener
 * scores the line once all three report their final item. Each reel has two flags: the spinning
 * flag means no stop has been requested yet, while the scrolling flag, set by the listener, means
 * the wheel is in motion, and stopReel only schedules a landing while it is. On a lucky roll,
 * chosen once per spin, each stopping reel is steered onto the icon of a reel that already
 * stopped, and that icon is passed between reels in the wheels' view tags. Results go to the
 * LoadCallback, sound and events are updated, and release detaches the listener and cancels
 * pending messages.
 */
package com.lanvavik.launcher.newlucky.slot;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.lanvavik.launcher.config.AdConfig;
import com.lanvavik.launcher.lucky.prefs.LuckyPrefs;
import com.lanvavik.launcher.lucky.wheel.WheelListener;
import com.lanvavik.launcher.lucky.wheel.WheelView;
import com.lanvavik.launcher.luckyutil.LuckyEventReporter;
import com.lanvavik.launcher.newlucky.SoundManager;
import com.lanvavik.launcher.newlucky.check.LuckyResources;
import com.zendara.tools.locker.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class SlotMachine {
    private Context context;
    private SlotMachineAdapter leftAdapter;
    private SlotMachineAdapter middleAdapter;
    private SlotMachineAdapter rightAdapter;
    private SlotWheelListener scrollListener;
    private WheelView leftWheel;
    private WheelView middleWheel;
    private WheelView rightWheel;
    /**
     * Receives onFinished as soon as a spin starts and onResult with the win level once all three
     * reels have settled; release clears it.
     */
    private LoadCallback spinCallback;
    private SpinHandler spinHandler;
    /**
     * The scrolling flags are written only by the listener, while the spinning flags are cleared
     * by stopReel and onReelStopped, so a reel can be stopped yet still scrolling.
     */
    private boolean leftScrolling;
    private boolean leftSpinning;
    /**
     * Lets keepSpinning swap the accelerating lead-in for a linear interpolator only once per
     * spin.
     */
    private boolean linearPending;
    private boolean luckyRoll;
    private boolean middleScrolling;
    private boolean middleSpinning;
    private boolean rightScrolling;
    private boolean rightSpinning;
    private boolean spinning;
    /**
     * The final item of each wheel, or −1 while that wheel scrolls; scoring waits until none is
     * negative.
     */
    private int leftIndex, middleIndex, rightIndex;

    public SlotMachine(WheelView leftWheel, WheelView middleWheel, WheelView rightWheel) {
        // Keeps the wheels' application context, which outlives any one screen; it is used for
        // resources, preferences and event reporting.
        context = leftWheel.getContext().getApplicationContext();

        this.leftWheel = leftWheel;
        this.middleWheel = middleWheel;
        this.rightWheel = rightWheel;
        // init needs the three wheel fields already set, because setupWheel tells the wheels apart
        // by comparing against them.
        init();
    }

    /**
     * Reads the icon value under the left wheel's current item and turns it into a drawable; only
     * the left reel is consulted.
     */
    public Drawable getCurrentIcon() {
        int currentIndex = leftWheel.getCurrentItem();
        int icon = ((SlotMachineAdapter) leftWheel.getViewAdapter())
                .getItemValue(currentIndex);

        return LuckyResources.getDrawable2(context, icon);
    }

    /**
     * Creates the shared listener and handler, then sizes each reel's items to the icon rect's
     * width and a third of its height to match the three visible items; for example, a 300×450
     * icon rect gives 300×150 items.
     */
    public void init() {
        scrollListener = new SlotWheelListener(this);
        spinHandler = new SpinHandler(this);

        Rect iconRect = ScreenMetrics.getInstance(context).getIconRect();

        setupWheel(leftWheel, iconRect.width(), iconRect.height() / 3);
        setupWheel(middleWheel, iconRect.width(), iconRect.height() / 3);
        setupWheel(rightWheel, iconRect.width(), iconRect.height() / 3);
    }

    /**
     * Builds the adapter for whichever wheel this is from SlotMachine2's icon list for that side
     * and restores the wheel to SlotMachine2's stored index for that side; a wheel matching none
     * of the fields gets no adapter and starts at item 0.
     */
    private void setupWheel(WheelView wheelView, int iconWidth, int iconHeight) {
        int reelIndex = 0;
        if (leftWheel == wheelView) {
            List<Integer> reel = SlotMachine2.getInstance().getReel(ReelSide.LEFT);
            leftAdapter = new SlotMachineAdapter(context, reel);
            wheelView.setViewAdapter(leftAdapter);
            leftAdapter.setIconSize(iconWidth, iconHeight);
            reelIndex = SlotMachine2.getInstance().getReelIndex(ReelSide.LEFT);
        } else if (middleWheel == wheelView) {
            List<Integer> reel = SlotMachine2.getInstance().getReel(ReelSide.MIDDLE);
            middleAdapter = new SlotMachineAdapter(context, reel);
            wheelView.setViewAdapter(middleAdapter);
            middleAdapter.setIconSize(iconWidth, iconHeight);
            reelIndex = SlotMachine2.getInstance().getReelIndex(ReelSide.MIDDLE);
        } else if (rightWheel == wheelView) {
            List<Integer> reel = SlotMachine2.getInstance().getReel(ReelSide.RIGHT);
            rightAdapter = new SlotMachineAdapter(context, reel);
            wheelView.setViewAdapter(rightAdapter);
            rightAdapter.setIconSize(iconWidth, iconHeight);
            reelIndex = SlotMachine2.getInstance().getReelIndex(ReelSide.RIGHT);
        }

        wheelView.setCurrentItem(reelIndex);
        wheelView.setInterpolator(new LinearInterpolator());
        // One listener serves all three wheels and tells them apart by identity.
        wheelView.addScrollingListener(scrollListener);
        wheelView.setCyclic(true);
        wheelView.setEnabled(false);
        wheelView.setVisibleItems(3);
        wheelView.setDrawShadows(false);
        wheelView.setWheelBackground(R.drawable.app_plus__translucent);
        wheelView.setWheelForeground(R.drawable.app_plus__translucent);
    }

    public void setSpinCallback(LoadCallback loadCallback) {
        spinCallback = loadCallback;
    }

    /**
     * Flags are raised before any scroll so keepSpinning and stopReel see a spin in progress; the
     * lucky decision is made once here and holds for every reel of this spin.
     */
    public void startSpin() {
        spinning = true;
        leftSpinning = true;
        middleSpinning = true;
        rightSpinning = true;
        linearPending = true;

        luckyRoll = rollChance();
        setAllInterpolators(new AccelerateInterpolator());

        // Tag 0 means the reel has no settled icon yet; on a lucky roll, stopReel and
        // onReelStopped write an icon there so later reels can match it.
        leftWheel.setTag(0);
        middleWheel.setTag(0);
        rightWheel.setTag(0);

        // Each reel gets its own random lead-in of −400 to −51 items (−400 plus 0 to 349) over
        // 4500 ms, so the three reels move by different amounts.
        leftWheel.scroll(-400 + (int) (Math.random() * 350), 4500);
        middleWheel.scroll(-400 + (int) (Math.random() * 350), 4500);
        rightWheel.scroll(-400 + (int) (Math.random() * 350), 4500);

        // The first keepSpinning runs at 4400 ms, 100 ms before the 4500 ms lead-in ends, so the
        // next scroll is issued before the reels come to rest; removing first leaves a single
        // pending message.
        spinHandler.removeMessages(0);
        spinHandler.sendEmptyMessageDelayed(0, 4400);

        if (spinCallback != null) {
            spinCallback.onFinished();
        }

        SoundManager.getInstance().setVolume("background.mp3", 0.5f, 0.5f);
        SoundManager.getInstance().playSound("roll.mp3", -1);
    }

    /**
     * True from startSpin until the listener has final items for all three reels, or until
     * release.
     */
    public boolean isSpinning() {
        return spinning;
    }

    /**
     * True once a stop has been requested or delivered for every reel, even while a wheel is still
     * decelerating.
     */
    public boolean isAllStopped() {
        return !leftSpinning && !middleSpinning && !rightSpinning;
    }

    /**
     * Cancels the keep-spinning loop first so no new scroll restarts a reel that is being stopped;
     * it does nothing if any wheel or adapter is missing. Reels stop left to right, so on a lucky
     * roll the left reel records its icon and the other two line up with it.
     */
    public void stopAll(boolean immediate) {
        spinHandler.removeMessages(0);
        if (leftWheel == null || leftWheel.getViewAdapter() == null || middleWheel == null
                || middleWheel.getViewAdapter() == null || rightWheel == null
                || rightWheel.getViewAdapter() == null) {
            return;
        }

        if (leftSpinning || middleSpinning || rightSpinning) {
            stopReel(ReelSide.LEFT, immediate);
            stopReel(ReelSide.MIDDLE, immediate);
            stopReel(ReelSide.RIGHT, immediate);
        }
    }

    /**
     * Clears the reel's spinning flag and, only while the wheel is scrolling, issues a final
     * decelerating scroll of at least two full laps lasting 2500 ms, or 0 ms when immediate. The
     * landing matches an already-stopped reel on a lucky roll or is random otherwise, and the
     * landed icon, or 0, is written to the tag.
     */
    public void stopReel(ReelSide reel, boolean immediate) {
        int duration = (immediate ? 0 : 2500);

        switch (reel) {
            case LEFT: {
                leftSpinning = false;
                if (leftScrolling) {
                    int itemCount = leftWheel.getViewAdapter().getCount();

                    leftWheel.setInterpolator(new DecelerateInterpolator());
                    int leftIndex = leftWheel.getCurrentItem();
                    SlotMachineAdapter currAdapter = (SlotMachineAdapter) leftWheel.getViewAdapter();
                    int icon = currAdapter.getItemValue(leftIndex);

                    if (luckyRoll) {
                        // On a lucky roll, line this reel up with the icon of a reel that already stopped
                        int icon2 = 0;
                        // Partner tags are read only when another reel has been stopped,
                        // preferring the middle reel, then the right. A reel still spinning keeps
                        // tag 0 from startSpin, because a nonzero tag is written only in the same
                        // call that clears its spinning flag.
                        if (!middleSpinning || !rightSpinning) {
                            icon2 = (Integer) middleWheel.getTag();
                            if (icon2 == 0) {
                                icon2 = (Integer) rightWheel.getTag();
                            }
                        }

                        if (icon2 != 0) {
                            // The offset is current minus target plus two laps: current 7 and
                            // target 3 on a 10-icon reel give −24, which is two full laps plus the
                            // 4 steps from 7 down to 3 on the cyclic reel.
                            int finalIndex = currAdapter.findPosition(icon2);
                            leftWheel.scroll(-(leftIndex - finalIndex + leftWheel.getViewAdapter().getCount() * 2),
                                    duration);
                            leftWheel.setTag(icon2);
                        } else {
                            // With no stopped partner, exactly two laps bring the reel back to the
                            // icon it shows now, so that icon is recorded for the other reels to
                            // match.
                            leftWheel.scroll(-(leftWheel.getViewAdapter().getCount() * 2), duration);
                            leftWheel.setTag(icon);
                        }
                    } else {
                        // Two laps plus a random 0 to count−1 extra items, so 20 to 29 on a
                        // 10-icon reel; tag 0 keeps the other reels from matching it.
                        leftWheel.scroll(-(itemCount * 2 + (int) (Math.random() * itemCount)), duration);
                        leftWheel.setTag(0);
                    }
                }
                break;
            }
            case MIDDLE: {
                middleSpinning = false;
                if (middleScrolling) {
                    int itemCount = middleWheel.getViewAdapter().getCount();

                    middleWheel.setInterpolator(new DecelerateInterpolator());
                    int middleIndex = middleWheel.getCurrentItem();

                    SlotMachineAdapter currAdapter = (SlotMachineAdapter) middleWheel.getViewAdapter();
                    int icon = currAdapter.getItemValue(middleIndex);

                    if (luckyRoll) {
                        int icon2 = 0;
                        // Same steps as the left case; partner tags are tried left first, then
                        // right.
                        if (!leftSpinning || !rightSpinning) {
                            icon2 = (Integer) leftWheel.getTag();
                            if (icon2 == 0) {
                                icon2 = (Integer) rightWheel.getTag();
                            }
                        }

                        if (icon2 != 0) {
                            int finalIndex = currAdapter.findPosition(icon2);
                            middleWheel.scroll(-(middleIndex - finalIndex + middleWheel.getViewAdapter().getCount() * 2),
                                    duration);
                            middleWheel.setTag(icon2);
                        } else {
                            middleWheel.scroll(-(middleWheel.getViewAdapter().getCount() * 2), duration);
                            middleWheel.setTag(icon);
                        }
                    } else {
                        middleWheel.scroll(-(itemCount * 2 + (int) (Math.random() * itemCount)), duration);
                        middleWheel.setTag(0);
                    }
                }
                break;
            }
            case RIGHT: {
                rightSpinning = false;
                if (rightScrolling) {
                    int itemCount = rightWheel.getViewAdapter().getCount();

                    rightWheel.setInterpolator(new DecelerateInterpolator());
                    int rightIndex = rightWheel.getCurrentItem();

                    SlotMachineAdapter currAdapter = (SlotMachineAdapter) rightWheel.getViewAdapter();
                    int icon = currAdapter.getItemValue(rightIndex);

                    if (luckyRoll) {
                        int icon2 = 0;
                        // Same steps as the left case; partner tags are tried left first, then
                        // middle.
                        if (!leftSpinning || !middleSpinning) {
                            icon2 = (Integer) leftWheel.getTag();
                            if (icon2 == 0) {
                                icon2 = (Integer) middleWheel.getTag();
                            }
                        }

                        if (icon2 != 0) {
                            int finalIndex = currAdapter.findPosition(icon2);
                            rightWheel.scroll(-(rightIndex - finalIndex + rightWheel.getViewAdapter().getCount() * 2),
                                    duration);
                            rightWheel.setTag(icon2);
                        } else {
                            rightWheel.scroll(-(rightWheel.getViewAdapter().getCount() * 2), duration);
                            rightWheel.setTag(icon);
                        }
                    } else {
                        rightWheel.scroll(-(itemCount * 2 + (int) (Math.random() * itemCount)), duration);
                        rightWheel.setTag(0);
                    }
                }
                break;
            }
        }
    }

    /**
     * Halts a reel where it stands, without the landing scroll that stopReel issues; on a lucky
     * roll the icon under its current item becomes the tag later reels match. Once no reel remains
     * spinning, the keep-spinning loop is cancelled.
     */
    public void onReelStopped(ReelSide reel) {
        int currItem;
        int icon;
        switch (reel) {
            case LEFT:
                leftSpinning = false;
                if (leftScrolling) {
                    leftWheel.stopScrolling();
                    if (luckyRoll) {
                        currItem = leftWheel.getCurrentItem();
                        icon = ((SlotMachineAdapter) leftWheel.getViewAdapter())
                                .getItemValue(currItem);
                        leftWheel.setTag(icon);
                    } else {
                        leftWheel.setTag(0);
                    }
                }
                break;
            case MIDDLE:
                middleSpinning = false;
                if (middleScrolling) {
                    middleWheel.stopScrolling();
                    if (luckyRoll) {
                        currItem = middleWheel.getCurrentItem();
                        icon = ((SlotMachineAdapter) middleWheel.getViewAdapter())
                                .getItemValue(currItem);
                        middleWheel.setTag(icon);
                    } else {
                        middleWheel.setTag(0);
                    }
                }
                break;
            case RIGHT:
                rightSpinning = false;
                if (rightScrolling) {
                    rightWheel.stopScrolling();
                    if (luckyRoll) {
                        currItem = rightWheel.getCurrentItem();
                        icon = ((SlotMachineAdapter) rightWheel.getViewAdapter())
                                .getItemValue(currItem);
                        rightWheel.setTag(icon);
                    } else {
                        rightWheel.setTag(0);
                    }
                }
                break;
        }
        if (!leftSpinning && !rightSpinning && !middleSpinning) {
            spinHandler.removeMessages(0);
        }
    }

    /**
     * Runs from the handler about every 1400 ms while any reel still has its spinning flag. Each
     * such reel gets another −1050 to −701 items over 1500 ms, and the next call is queued 100 ms
     * before that scroll ends; reels already stopped are skipped so their landing scroll is not
     * overridden.
     */
    public void keepSpinning() {
        if (leftSpinning || middleSpinning || rightSpinning) {
            if (linearPending) {
                setAllInterpolators(new LinearInterpolator());
                linearPending = false;
            }
            if (leftSpinning) {
                leftWheel.scroll(-1050 + (int) (Math.random() * 350), 1500);
            }
            if (middleSpinning) {
                middleWheel.scroll(-1050 + (int) (Math.random() * 350), 1500);
            }
            if (rightSpinning) {
                rightWheel.scroll(-1050 + (int) (Math.random() * 350), 1500);
            }
            spinHandler.removeMessages(0);
            spinHandler.sendEmptyMessageDelayed(0, 1400);
        }
    }

    /**
     * Drops pending loop messages, clears the callback so no result is delivered, resets the
     * flags, and detaches the listener from each wheel before stopping it.
     */
    public void release() {
        spinHandler.removeMessages(0);
        spinCallback = null;
        spinning = false;
        if (leftWheel != null) {
            leftScrolling = false;
            leftSpinning = false;
            leftWheel.removeScrollingListener(scrollListener);
            leftWheel.stopScrolling();
        }
        if (middleWheel != null) {
            middleScrolling = false;
            middleSpinning = false;
            middleWheel.removeScrollingListener(scrollListener);
            middleWheel.stopScrolling();
        }
        if (rightWheel != null) {
            rightScrolling = false;
            rightSpinning = false;
            rightWheel.removeScrollingListener(scrollListener);
            rightWheel.stopScrolling();
        }
    }

    /**
     * One interpolator instance is shared by all three wheels.
     */
    private void setAllInterpolators(Interpolator interpolator) {
        leftWheel.setInterpolator(interpolator);
        middleWheel.setInterpolator(interpolator);
        rightWheel.setInterpolator(interpolator);
    }

    /**
     * Draws an integer from 0 to 99 and succeeds when it does not exceed the percent, so a percent
     * of 99 or more always succeeds and a negative one never does; each success reports event
     * 9004.
     */
    private boolean rollChance() {
        // Until the first win the chance is fixed at 33 percent
        int rand = LuckyPrefs.getBoolean(context, "key_slt_mac_never_pri", true) ? 33
                : AdConfig.getInstance(context).getLuckyPercent();
        boolean roll = rand >= (int) (Math.random() * 100);
        if (roll) {
            LuckyEventReporter.reportEvent(context, 9004);
        }
        return roll;
    }

    /**
     * Handles scroll start and finish for all three wheels and holds the machine through a weak
     * reference, so a late event neither keeps the machine alive nor acts once it is gone.
     */
    private static class SlotWheelListener implements WheelListener {
        private WeakReference<SlotMachine> machineRef;

        public SlotWheelListener(SlotMachine machine) {
            machineRef = new WeakReference<SlotMachine>(machine);
        }

        @Override
        public void onScrollingStarted(WheelView wheelView) {
            SlotMachine machine = machineRef.get();
            if (machine != null) {
                if (wheelView == machine.leftWheel) {
                    machine.leftIndex = -1;
                    machine.leftScrolling = true;
                } else if (wheelView == machine.middleWheel) {
                    machine.middleIndex = -1;
                    machine.middleScrolling = true;
                } else if (wheelView == machine.rightWheel) {
                    machine.rightIndex = -1;
                    machine.rightScrolling = true;
                }
            }
        }

        @Override
        public void onScrollingFinished(WheelView wheelView) {
            SlotMachine machine = machineRef.get();
            if (machine != null) {
                int index = wheelView.getCurrentItem();
                if (wheelView == machine.leftWheel) {
                    machine.leftIndex = index;
                    machine.leftScrolling = false;
                } else if (wheelView == machine.middleWheel) {
                    machine.middleIndex = index;
                    machine.middleScrolling = false;
                } else if (wheelView == machine.rightWheel) {
                    machine.rightIndex = index;
                    machine.rightScrolling = false;
                }

                // A reel still at −1 is scrolling, so scoring waits for its finish event.
                if (machine.leftIndex < 0 || machine.middleIndex < 0 || machine.rightIndex < 0) {
                    return;
                }

                machine.spinning = false;

                WinLevel winLevel = WinLevel.NO_WIN;

                // Icons are read from SlotMachine2's reel lists at the wheels' indices rather than
                // from the adapters; an empty list ends scoring without a callback, though
                // spinning has already been cleared.
                List<Integer> leftIcons = SlotMachine2.getInstance().getReel(ReelSide.LEFT);
                List<Integer> middleIcons = SlotMachine2.getInstance().getReel(ReelSide.MIDDLE);
                List<Integer> rightIcons = SlotMachine2.getInstance().getReel(ReelSide.RIGHT);

                if (leftIcons.isEmpty() || middleIcons.isEmpty() || rightIcons.isEmpty()) {
                    return;
                }

                int leftIcon = leftIcons.get(machine.leftIndex);
                int middleIcon = middleIcons.get(machine.middleIndex);
                int rightIcon = rightIcons.get(machine.rightIndex);

                if (rightIcon == leftIcon && rightIcon == middleIcon) {
                    winLevel = WinLevel.WIN;
                    if (rightIcon == R.drawable.slot_icon_3) {
                        winLevel = WinLevel.BIG_WIN;
                    }
                }

                if (machine.spinCallback != null) {
                    machine.spinCallback.onResult(winLevel);
                }

                SoundManager.getInstance().setVolume("background.mp3", 1.0f, 1.0f);
                SoundManager.getInstance().stopSound("roll.mp3");

                if (winLevel == WinLevel.BIG_WIN || winLevel == WinLevel.WIN) {
                    if (winLevel == WinLevel.BIG_WIN) {
                        LuckyEventReporter.reportEvent(machine.context, 9006);
                    }
                    LuckyEventReporter.reportEvent(machine.context, 9003);
                    // The pref is written only while it is unset, so the first win switches
                    // rollChance to AdConfig's percent for all later spins.
                    if (!LuckyPrefs.contains(machine.context, "key_slt_mac_never_pri")) {
                        LuckyPrefs.putBoolean(machine.context, "key_slt_mac_never_pri", false);
                    }
                } else {
                    LuckyEventReporter.reportEvent(machine.context, 9005);
                }
            }
        }

    }

    /**
     * Runs keepSpinning for message 0, which startSpin and keepSpinning queue and stopAll, release
     * and onReelStopped (once every reel has stopped) remove. Its no-argument Handler constructor
     * binds it to the Looper of the thread that builds the SlotMachine, which must have one, and
     * the weak reference keeps queued messages from holding the machine.
     */
    private static class SpinHandler extends Handler {

        private WeakReference<SlotMachine> machineRef;

        public SpinHandler(SlotMachine machine) {
            machineRef = new WeakReference<SlotMachine>(machine);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    SlotMachine machine = machineRef.get();
                    if (machine != null) {
                        machine.keepSpinning();
                    }
                    break;
                }
            }
        }
    }

}
