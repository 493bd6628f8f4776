/*
 * A FrameLayout lock button that the user drags sideways; instead of moving itself it scrolls its
 * parent horizontally, so every child of the parent shifts with it. A SlideGestureHandler turns
 * touch events into two callback sets: touchCallback maps finger movement to target scroll
 * positions and picks where a release ends, and scrollCallback applies each step, clamps it to
 * ±maxScroll and reports entering or leaving the limit zone. A shrink animation plays while
 * touched and a restore animation on release. maxScroll depends on the parent's width, so it is
 * computed once layout has run after attachment.
 */
package com.welroro.locker.widget;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zendara.tools.locker.R;

/**
 * 负责显示锁定图标的视图，可左右滑动。
 */
public class LockView extends FrameLayout {

    private static final String TAG = LockView.class.getSimpleName();

    /**
     * Set in onAttachedToWindow; updateMaxScroll and the scroll callbacks dereference it, so they
     * rely on the view being attached.
     */
    private ViewGroup parent;
    private ImageView iconView;
    private SlideListener slideListener;
    private SlideGestureHandler touchHandler;
    private Animator touchStartAnimator;
    private Animator touchEndAnimator;

    // 解锁图标中心到父控件边缘的距离，-1 表示尚未设置。
    private int unlockIconCenter = -1;
    /**
     * Half the parent width minus unlockIconCenter, e.g. 540 − 160 = 380 for a 1080 px parent and
     * a 160 px distance.
     */
    private int maxScroll;
    /**
     * Set when resetScroll runs before attachment, so the reset happens in onAttachedToWindow.
     */
    private boolean pendingReset;
    // 当前平移量。
    private int currentOffset;

    private final SlideGestureHandler.TouchSlideListener touchCallback = new SlideGestureHandler.TouchSlideListener() {
        // 手指落下时的滚动起点、触点偏移和 X 轴方向的缩放比例
        private int scrollStartX;
        private int touchOffset;
        private float scrollScale;

        @Override
        public void onTouchDown(MotionEvent e, boolean fromScroll) {
            // Starting scroll position and the finger's distance from the view's centre; a touch
            // at x=100 on a 160 px wide view gives 20, so at deltaX 0 the target in onXScroll is
            // already scrollStartX − 20.
            scrollStartX = parent.getScrollX();
            touchOffset = (int) (e.getX() - getWidth() / 2f);
            scrollScale = 1f;
            onSlideStart();
        }

        @Override
        public void onTouchUp(MotionEvent e, boolean fromScroll) {

        }

        @Override
        public void onXScroll(boolean dragging, int deltaX) {
            // Target = (scrollStartX − deltaX − touchOffset) × scrollScale; with start 0, deltaX
            // 50 and touchOffset 20 it is −70, or −35 when scrollScale is 0.5, since the scale
            // multiplies the start position too.
            touchHandler.scrollXTo(currentOffset, (int) ((scrollStartX - deltaX - touchOffset) * scrollScale));
        }

        @Override
        public void onYScroll(boolean dragging, int deltaY) {
            int absDeltaY = Math.abs(deltaY);
            int height = getHeight();
            if (absDeltaY > height) {
                // 纵向移动超过视图高度时按比例缩小横向移动
                scrollScale = height * 1f / absDeltaY;
            } else {
                scrollScale = 1f;
            }
        }

        // Picks the resting place of a released drag. With maxScroll 380 and width 160, a fling
        // that moved at least 126 px (380 / 3 in integer maths) goes by velocity: a positive
        // velocity takes a positive offset back to 0 and anything else to −380, a non-positive one
        // sends a positive offset to 380 and anything else back to 0. Otherwise an offset of at
        // least 220 snaps to its side and a smaller one returns to 0.
        @Override
        public void onXFling(boolean xDragging, boolean xScrolling, float velocityX, boolean isFling) {
            int finalX;
            // When xDragging is false, the icon snaps straight back to 0 with no animation.
            if (!xDragging) {
                startTouchEnd();
                currentOffset = 0;
                parent.setScrollX(0);
                touchHandler.abortXScroll();
            } else {
                if (isFling && Math.abs(currentOffset - scrollStartX) >= maxScroll / 3) {
                    // 滑动距离达到极限值的 1/3 时按速度方向判定
                    if (velocityX > 0) {
                        if (currentOffset > 0) {
                            finalX = 0;
                        } else {
                            finalX = -maxScroll;
                        }
                    } else {
                        if (currentOffset > 0) {
                            finalX = maxScroll;
                        } else {
                            finalX = 0;
                        }
                    }
                } else if (Math.abs(currentOffset) >= maxScroll - getWidth()) {
                    // 已接近极限值时移向该侧
                    if (currentOffset > 0) {
                        finalX = maxScroll;
                    } else {
                        finalX = -maxScroll;
                    }
                } else {
                    finalX = 0;
                }
                // Already at the target no scroll would run, so the end callback is called
                // directly to still play the release animation and report the shift.
                if (finalX == currentOffset) {
                    // 无法再移动了
                    touchHandler.abortXScroll();
                    scrollCallback.onXScrollEnd(true, false);
                } else {
                    touchHandler.scrollXDuration(currentOffset, finalX, 150);
                }
            }
        }

        @Override
        public void onYFling(boolean yDragging, boolean yScrolling, float velocityY, boolean isFling) {

        }
    };
    private final SlideGestureHandler.AxisScrollListener scrollCallback = new SlideGestureHandler.AxisScrollListener() {
        // Each step beyond maxScroll − width snaps to ±maxScroll. With maxScroll 380 and width
        // 160, a step to 230 is stored as 380 and fires onSlideReleased(true) once; a later step
        // to 200 leaves the limit, fires onSlideSettled(true) and stores 200. Both checks read the
        // old currentOffset, so it is updated only after them.
        @Override
        public void onXScrollStep(int currentX, float distance, boolean horizontal, boolean xAxis) {
            // 判定滑到极限值
            boolean slideDone = Math.abs(currentX) > maxScroll - getWidth();
            int currentXLimit;
            if (slideDone) {
                if (Math.abs(currentOffset) != maxScroll) {
                    onSlideReleased(currentX > 0);
                }
                if (currentX < 0) {
                    currentXLimit = -maxScroll;
                } else {
                    currentXLimit = maxScroll;
                }
            } else {
                currentXLimit = currentX;
                if (Math.abs(currentOffset) == maxScroll) {
                    onSlideSettled(currentOffset > 0);
                }
            }
            currentOffset = currentXLimit;
            parent.setScrollX(currentXLimit);
            onSlideOffset(currentXLimit);
        }

        @Override
        public void onYScrollStep(int currentY, float distance, boolean horizontal, boolean xAxis) {

        }

        @Override
        public void onXScrollEnd(boolean finished, boolean xAxis) {
            // Unfinished scrolls report nothing; a finished one plays the release animation and
            // reports the shift computed from the clamped offset.
            if (finished) {
                startTouchEnd();
                int shift;
                if (currentOffset == 0) {
                    shift = 0;
                } else if (currentOffset > 0) {
                    shift = -1;
                } else {
                    shift = 1;
                }
                onSlideShift(shift);
            }
        }

        @Override
        public void onYScrollEnd(boolean finished, boolean xAxis) {

        }
    };

    public LockView(Context context) {
        super(context);
        initView();
    }

    public LockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public LockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView() {
        // The icon fills the view and is centred without scaling; addViewInLayout adds it without
        // requesting a new layout pass.
        iconView = new ImageView(getContext());
        iconView.setScaleType(ImageView.ScaleType.CENTER);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        iconView.setImageResource(R.drawable.lock_icon);
        addViewInLayout(iconView, -1, params);
        setBackgroundResource(R.drawable.lock_btn_ring_s);

        // The handler receives both callback objects, so the drag, fling and scroll-step logic
        // above is driven through it.
        touchHandler = new SlideGestureHandler(this, 45f, 1, 1, 80, 80, null,
                AnimationUtils.loadInterpolator(getContext(), android.R.anim.decelerate_interpolator), touchCallback, scrollCallback, false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Captured here because a view has no parent until it is attached; a resetScroll requested
        // earlier is applied now.
        parent = (ViewGroup) getParent();
        if (pendingReset) {
            resetScroll();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // On the first layout the icon-centre distance defaults to this view's own width; later
        // layouts recompute maxScroll so it follows changes in the parent's width.
        if (unlockIconCenter == -1) {
            setUnlockIconCenterToBorder(getWidth());
        } else {
            updateMaxScroll();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // touchHandler sees every event first; when its result has consumed set, super gets the
        // handler's event and the handler settles the return value, otherwise the handler's answer
        // is returned and super is skipped. The two overrides below follow the same pattern.
        SlideGestureHandler.TouchResult touchResult = touchHandler.onDispatchTouch(ev);
        if (touchResult.consumed) {
            boolean res = super.dispatchTouchEvent(touchResult.event);
            return touchHandler.onDispatchResult(ev, res);
        } else {
            return touchResult.isHandled();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        SlideGestureHandler.TouchResult touchResult = touchHandler.onInterceptTouch(ev);
        if (touchResult.consumed) {
            boolean res = super.onInterceptTouchEvent(touchResult.event);
            return touchHandler.onInterceptResult(ev, res);
        } else {
            return touchResult.isHandled();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        SlideGestureHandler.TouchResult touchResult = touchHandler.onTouch(event);
        if (touchResult.consumed) {
            boolean res = super.onTouchEvent(touchResult.event);
            return touchHandler.onTouchResult(event, res);
        } else {
            return touchResult.isHandled();
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Gives touchHandler a step on every computeScroll pass the framework makes while drawing.
        touchHandler.computeScrolls();
    }

    // 手指按下即缩小，松开后回弹。
    private void startTouchStart() {
        if (touchStartAnimator == null) {
            touchStartAnimator = AnimatorInflater.loadAnimator(getContext(), R.animator.lock_btn_touch_start);
            touchStartAnimator.setTarget(this);
        }
        // Android's cancel() also fires onAnimationEnd, so cancelling a running release animation
        // here shows the icon and reports onSlideEnd before the icon is hidden again below.
        if (touchEndAnimator != null) {
            touchEndAnimator.cancel();
        }
        touchStartAnimator.cancel();
        // The icon stays hidden until the release animation's onAnimationEnd makes it visible
        // again.
        iconView.setVisibility(View.INVISIBLE);
        touchStartAnimator.start();
    }

    private void startTouchEnd() {
        if (touchEndAnimator == null) {
            touchEndAnimator = AnimatorInflater.loadAnimator(getContext(), R.animator.lock_btn_touch_end);
            touchEndAnimator.setTarget(this);
            touchEndAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    iconView.setVisibility(View.VISIBLE);
                    // Scale is forced back to 1 because a cancel midway also lands here with the
                    // view still shrunk.
                    setScaleX(1f);
                    setScaleY(1f);
                    onSlideEnd();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        if (touchStartAnimator != null) {
            touchStartAnimator.cancel();
        }
        // Cancel then start restarts the release animation; if it was running, the cancel has
        // already run onAnimationEnd once.
        touchEndAnimator.cancel();
        touchEndAnimator.start();
    }

    public void setUnlockIconCenterToBorder(int centerToBorderInPx) {
        this.unlockIconCenter = centerToBorderInPx;
        // Before the first layout the width is 0, so maxScroll is left to onLayout, which now
        // takes the updateMaxScroll branch because the value is no longer −1.
        if (getWidth() > 0) {
            updateMaxScroll();
        }
    }

    private void updateMaxScroll() {
        this.maxScroll = parent.getWidth() / 2 - unlockIconCenter;
    }

    public void resetScroll() {
        // Before attachment there is no parent to scroll, so the reset waits for
        // onAttachedToWindow.
        if (parent != null) {
            parent.setScrollX(0);
            pendingReset = false;
        } else {
            pendingReset = true;
        }
    }

    public void setOnLockSlideListener(SlideListener listener) {
        this.slideListener = listener;
    }

    /**
     * Called from onTouchDown for every touch, before any movement.
     */
    protected void onSlideStart() {
        startTouchStart();
        if (slideListener != null) {
            slideListener.onSlideStart();
        }
    }

    /**
     * Called from onXScrollStep each time the offset enters the limit zone; it replays the shrink
     * animation.
     */
    protected void onSlideReleased(boolean toRight) {
        startTouchStart();
        if (slideListener != null) {
            slideListener.onSlideReleased(toRight);
        }
    }

    /**
     * Called when the offset leaves the limit zone after resting at ±maxScroll; fromRight is true
     * when it was at +maxScroll.
     */
    protected void onSlideSettled(boolean fromRight) {
        if (slideListener != null) {
            slideListener.onSlideSettled(fromRight);
        }
    }

    /**
     * Receives every clamped offset applied to the parent.
     */
    protected void onSlideOffset(int offset) {
        if (slideListener != null) {
            slideListener.onSlideOffset(offset);
        }
    }

    /**
     * 横向滚动结束时回调
     *
     * @param dir 偏移为 0 时为 0，偏移为正时为 -1，偏移为负时为 1.
     */
    protected void onSlideShift(int dir) {
        if (slideListener != null) {
            slideListener.onSlideShift(dir);
        }
    }

    /**
     * 松手回弹动画结束时回调
     */
    protected void onSlideEnd() {
        if (slideListener != null) {
            slideListener.onSlideEnd();
        }
    }

    public interface SlideListener {
        void onSlideStart();

        void onSlideReleased(boolean toRight);

        void onSlideSettled(boolean fromRight);

        void onSlideOffset(int offset);

        void onSlideEnd();

        void onSlideShift(int dir);

    }

}
