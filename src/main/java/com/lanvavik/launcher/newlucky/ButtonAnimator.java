/*
 * Animates the alpha of three image buttons and reports their taps by index 0, 1 or 2. startPulse
 * runs an endless staggered fade wave. startFlash runs a short synchronized blink that falls back
 * to the pulse and then notifies the finish listener. resetButtons stops both animations and makes
 * the buttons opaque and clickable again. Both animations disable clicks, and when the object was
 * built as selected or with a null button, neither animation runs.
 */
package com.lanvavik.launcher.newlucky;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.lanvavik.launcher.anim.AnimatorEndListener;

/**
 * Description: 按钮动画<br>
 *
 */
public class ButtonAnimator {

    // 三个按钮
    private ImageView firstButton;
    private ImageView secondButton;
    private ImageView thirdButton;

    /**
     * False when the constructor got a null button; the animation and reset methods check it
     * before touching the buttons.
     */
    private boolean ready;
    /**
     * Selected buttons stay fully opaque: neither animation runs, and a tap does not dim them.
     */
    private boolean selected;

    private AnimatorSet pulseSet;
    private AnimatorSet flashSet;

    private OnButtonClickListener clickListener;

    private OnFinishListener finishListener;

    /**
     * Returning early on a null button leaves ready false, so the object stays inert instead of
     * failing later.
     */
    public ButtonAnimator(ImageView firstBtn, ImageView secondBtn, ImageView thirdBtn, boolean isSelected) {
        if (firstBtn == null || secondBtn == null || thirdBtn == null) {
            return;
        }
        ready = true;
        this.firstButton = firstBtn;
        this.secondButton = secondBtn;
        this.thirdButton = thirdBtn;
        setupClickListeners();
        // 设置默认的透明度
        if (isSelected) {
            firstBtn.setAlpha(1.0f);
            secondBtn.setAlpha(1.0f);
            thirdBtn.setAlpha(1.0f);
        } else {
            firstBtn.setAlpha(0.0f);
            secondBtn.setAlpha(0.0f);
            thirdBtn.setAlpha(0.0f);
        }
        selected = isSelected;
    }

    /**
     * 开始交替闪动效果
     */
    public void startPulse() {
        if (!ready || selected) {
            return;
        }
        cancelAnimations();
        // 为每个按钮开启硬件加速层
        enableHardwareLayers();
        // Each animator drives one button over a 1000 ms cycle. Alpha rises linearly to 0.8 during
        // the first 30 percent and falls back to 0 by 60 percent. For the last 40 percent no
        // branch sets it, so it stays near 0.
        final ValueAnimator animA = ValueAnimator.ofFloat(0f, 1f)
                .setDuration(1000);
        animA.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float value = (Float) animation.getAnimatedValue();
                // Example: at value 0.15 the alpha is 0.15 * 8 / 3 = 0.4, and at 0.45 it is (0.6 -
                // 0.45) * 8 / 3 = 0.4.
                if (value <= 0.3) {
                    firstButton.setAlpha(value * 8 / 3);
                } else if (value <= 0.6) {
                    // 渐暗
                    firstButton.setAlpha((0.6f - value) * 8 / 3);
                }
            }
        });
        final ValueAnimator animB = ValueAnimator.ofFloat(0f, 1f)
                .setDuration(1000);
        animB.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float value = (Float) animation.getAnimatedValue();
                if (value <= 0.3) {
                    secondButton.setAlpha(value * 8 / 3);
                } else if (value <= 0.6) {
                    // 渐暗
                    secondButton.setAlpha((0.6f - value) * 8 / 3);
                }
            }
        });
        final ValueAnimator animC = ValueAnimator.ofFloat(0f, 1f)
                .setDuration(1000);
        animC.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float value = (Float) animation.getAnimatedValue();
                if (value <= 0.3) {
                    thirdButton.setAlpha(value * 8 / 3);
                } else if (value <= 0.6) {
                    // 渐暗
                    thirdButton.setAlpha((0.6f - value) * 8 / 3);
                }
            }
        });
        // Delays of 200 and 400 ms offset the three buttons so the glow travels across them. A
        // start delay applies only before the first cycle, and all durations match, so the offset
        // carries into every repeat.
        animB.setStartDelay(200);
        animC.setStartDelay(400);
        animA.setRepeatCount(ValueAnimator.INFINITE);
        animB.setRepeatCount(ValueAnimator.INFINITE);
        animC.setRepeatCount(ValueAnimator.INFINITE);
        pulseSet = new AnimatorSet();
        pulseSet.playTogether(animA, animB, animC);
        // 关闭硬件加速层
        pulseSet.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                disableHardwareLayers();
            }
        });
        pulseSet.setInterpolator(new LinearInterpolator());
        pulseSet.start();
        // 禁用点击
        setButtonsClickable(false);
    }

    private void enableHardwareLayers() {
        firstButton.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        secondButton.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        thirdButton.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    private void disableHardwareLayers() {
        firstButton.setLayerType(View.LAYER_TYPE_NONE, null);
        secondButton.setLayerType(View.LAYER_TYPE_NONE, null);
        thirdButton.setLayerType(View.LAYER_TYPE_NONE, null);
    }

    /**
     * 开始同步闪动效果
     */
    public void startFlash() {
        if (!ready || selected) {
            return;
        }
        cancelAnimations();
        // 为每个按钮开启硬件加速
        enableHardwareLayers();
        // The int 1 is widened to float, so each button goes 0 to 1 to 0 in 300 ms. Ten repeats
        // make 11 blinks, about 3.3 seconds in all.
        int maxAlpha = 1;
        ObjectAnimator animA = ObjectAnimator.ofFloat(firstButton, View.ALPHA, new float[] { 0f, maxAlpha, 0 })
                .setDuration(300);
        ObjectAnimator animB = ObjectAnimator.ofFloat(secondButton, View.ALPHA, new float[] { 0f, maxAlpha, 0 })
                .setDuration(300);
        ObjectAnimator animC = ObjectAnimator.ofFloat(thirdButton, View.ALPHA, new float[] { 0f, maxAlpha, 0 })
                .setDuration(300);
        animA.setRepeatCount(10);
        animB.setRepeatCount(10);
        animC.setRepeatCount(10);
        flashSet = new AnimatorSet();
        flashSet.playTogether(animA, animB, animC);
        // An AnimatorSet interpolator is applied to each child, so every blink speeds up within
        // its own 300 ms.
        flashSet.setInterpolator(new AccelerateInterpolator());
        flashSet.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // 重新启动脉冲动画
                startPulse();
                // Called after the pulse restarts, so the listener sees the buttons already
                // pulsing and unclickable.
                if (finishListener != null) {
                    finishListener.onFinished();
                }
            }
        });
        flashSet.start();
        // 禁用按钮点击
        setButtonsClickable(false);
    }

    public void cancelAnimations() {
        // Listeners are removed before end(). Without this, ending the pulse would reset layers
        // twice, and ending the flash would restart the pulse and call the finish listener.
        if (pulseSet != null && pulseSet.isStarted()) {
            pulseSet.removeAllListeners();
            pulseSet.end();
            disableHardwareLayers();
        }
        if (flashSet != null && flashSet.isStarted()) {
            flashSet.removeAllListeners();
            flashSet.end();
            disableHardwareLayers();
        }
    }

    /**
     * Only an unselected group is stopped and made opaque; a selected group is already opaque and
     * just regains clicks. Nothing happens when ready is false.
     */
    public void resetButtons() {
        if (ready && !selected) {
            cancelAnimations();
            firstButton.setAlpha(1.0f);
            secondButton.setAlpha(1.0f);
            thirdButton.setAlpha(1.0f);
            // 启用点击
            setButtonsClickable(true);
        } else if (ready && selected) {
            // 启用点击
            setButtonsClickable(true);
        }
    }

    private void setButtonsClickable(boolean isClickable) {
        firstButton.setClickable(isClickable);
        secondButton.setClickable(isClickable);
        thirdButton.setClickable(isClickable);
    }

    /**
     * Each listener dims an unselected button to half alpha and makes only that button
     * unclickable. It then reports the button's index 0, 1 or 2 and plays the press sound, and
     * resetButtons makes the button clickable again.
     */
    public void setupClickListeners() {
        // 设置点击事件监听
        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selected) {
                    firstButton.setAlpha(0.5f);
                }
                firstButton.setClickable(false);
                if (clickListener != null) {
                    clickListener.onButtonClick(0);
                }
                SoundManager.getInstance().playSound("press_button.mp3", 0);
            }
        });
        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selected) {
                    secondButton.setAlpha(0.5f);
                }
                secondButton.setClickable(false);
                if (clickListener != null) {
                    clickListener.onButtonClick(1);
                }
                SoundManager.getInstance().playSound("press_button.mp3", 0);
            }
        });
        thirdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selected) {
                    thirdButton.setAlpha(0.5f);
                }
                thirdButton.setClickable(false);
                if (clickListener != null) {
                    clickListener.onButtonClick(2);
                }
                SoundManager.getInstance().playSound("press_button.mp3", 0);
            }
        });
    }

    public void release() {
        // Listeners are cleared first, so ending the sets reports nothing.
        finishListener = null;
        clickListener = null;
        cancelAnimations();
    }

    /**
     * Called once per completed flash, after the pulse has restarted.
     */
    public interface OnFinishListener {
        public void onFinished();
    }

    public void setFinishListener(OnFinishListener listener) {
        finishListener = listener;
    }

    public void setClickListener(OnButtonClickListener listener) {
        clickListener = listener;
    }

    public interface OnButtonClickListener {
        public void onButtonClick(int position);
    }
}
