/*
 * Shows an adapter's items one full-size page at a time and moves between them by vertical drags,
 * sliding the current page off the top (or off the bottom when the direction is flipped). Touch
 * events go to a SlideGestureHandler, which reports back through touchCallback and scrollCallback.
 * scrollCallback moves pages only by setting the scrollY of two ItemContainers, the checked page
 * and the previous page stacked above it, and advances or rewinds the selection mid-drag with a
 * synchronous layout. Every selection or data change ends in layoutChildren, which fills a window
 * of KEEP_VIEWS containers from ViewRecycler; assignContainers then decides which child is the
 * checked page and which is the previous one. Listener callbacks are posted, not called inline. A
 * gesture needs onTouchUp first to set the scroll bases, then step callbacks, then onYFling or
 * onYScroll to settle, and finally onYScrollEnd.
 */
package com.welroro.locker.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Receives onScrollFinished from the gesture handler, since VSlideView.this is passed as the end
 * callback to scrollYTo and scrollYDuration.
 */
public class VSlideView extends FrameLayout implements SlideGestureHandler.ScrollEndCallback {

    private static final String LOG_TAG = VSlideView.class.getSimpleName();
    /**
     * Size of the recycler window. Slot i holds the page at position mCheckedPosition - 1 + i, so
     * with page 5 selected the slots hold pages 4, 5, 6 and 7.
     */
    private static final int KEEP_VIEWS = 4;

    private SlideAdapter<?> mAdapter;
    /**
     * False from any adapter or data change until layoutChildren has finished. The touch callbacks
     * return early while it is false, so no drag runs against stale containers.
     */
    private boolean mDataValid;
    /**
     * Keeps mDataObserver from being registered twice when both setAdapter and onAttachedToWindow
     * call registerObserver.
     */
    private boolean mDatasetAttached;
    private SlideGestureHandler mDragHelper;

    private View mEmptyView;
    private final LayoutTask mLayoutTask = new LayoutTask();
    /**
     * Set once computeScrolls has run and cleared after each draw pass; ensureScrolling checks it
     * so a pass that already scrolled is not stepped again.
     */
    private boolean mScrollPending;

    private SelectionListener mSelectionListener;

    /**
     * Sign of every page scroll. When true, a page rests at scrollY 0 and is fully out at
     * +mViewHeight. When false, every range is mirrored to 0 and -mViewHeight.
     */
    private boolean mSlideOutDirectionUp = true;

    private final ViewRecycler mRecycler = new ViewRecycler();
    /**
     * Length of the settle animation that onYFling asks for with scrollYDuration.
     */
    private int mAnimDuration = 350;

    private ItemContainer mCheckedContainer;
    private ItemContainer mPrevCheckedContainer;
    /**
     * Position that layoutChildren last laid out; the shift is measured against it. The sentinel
     * -4 guarantees a full rebuild: for any position p >= 0, p - (-4) >= 4 = KEEP_VIEWS.
     */
    private int mPrevCheckedPosition;
    private int mPrevPagerHeight; // 上一页的滚动基准
    private int mCheckedPagerHeight; // 当前页的滚动基准
    private int mCheckedPosition;
    /**
     * Latest cumulative offset passed to onYScrollStep. onTouchUp resets it to 0, and onYFling and
     * onYScroll start their animations from it.
     */
    private int mCheckedPagerOffset; // 当前滚动偏移

    /**
     * True from onTouchUp until onYScrollEnd. While it is set, assignContainers and onLayout leave
     * container scroll positions to the scroll callback.
     */
    private boolean mDragging;
    /**
     * Captured at gesture start. Overscroll past the first or last page is only reported when the
     * gesture began on that page.
     */
    private boolean mCheckingFirst;
    private boolean mCheckingLast;

    /**
     * Cached adapter count. updateItemCount refreshes it, and onDetachedFromWindow sets it to 0.
     */
    private int mItemCount;

    /**
     * onSelected is posted after each completed layout, and onScrolled fires only for scroll
     * progress driven by the gesture. onFirstPage and onLastPage are posted at the end of a scroll
     * that overran that edge.
     */
    public static interface SelectionListener {
        void onSelected(int now);
        void onScrolled(float offset);
        void onFirstPage();
        void onLastPage();
    }

    //<editor-fold desc="构造方法">
    public VSlideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VSlideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // 48dp converted to pixels for the current density. snapOffset uses it as the margin a
        // fling must clear, e.g. 144 px at 3x density.
        mDragThreshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48f, getResources().getDisplayMetrics());
        // touchCallback and scrollCallback are already set here, because Java runs field
        // initializers before the constructor body that calls init.
        mDragHelper = new SlideGestureHandler(this,
                30f, 1f, 1000,
                AnimationUtils.loadInterpolator(getContext(), android.R.anim.decelerate_interpolator),
                touchCallback, scrollCallback, false);
    }
    //</editor-fold>

    //<editor-fold desc="ScrollEndCallback">
    @Override
    public void onScrollFinished() {
        // Invalidates whichever container is currently being moved (the previous page if one
        // exists), then the pager itself, so the final scroll position gets drawn.
        if (mPrevCheckedContainer != null) {
            mPrevCheckedContainer.invalidate();
        } else if (mCheckedContainer != null) {
            mCheckedContainer.invalidate();
        }
        invalidate();
    }
    //</editor-fold>

    //<editor-fold desc="AxisScrollListener">
    private final SlideGestureHandler.AxisScrollListener scrollCallback = new SlideGestureHandler.AxisScrollListener() {

        // Set when a drag overruns the first (or last) page and cleared when the drag comes back.
        // onYScrollEnd reads both flags to decide which edge notification to post.
        private boolean justScrollToFirst;
        private boolean justScrollToLast;

        @Override
        public void onXScrollStep(int distance, float fractionX, boolean fraction, boolean attached) {
            // do nothing.
        }

        @Override
        public void onYScrollStep(int offset, float vel, boolean fraction, boolean attached) {
            // Each branch turns the cumulative offset into a target scrollY as doff = base -
            // offset, where the base was captured in onTouchUp or re-based after a selection
            // change. For example, with base 1000 and offset 300, doff is 700, so the previous
            // page shows its bottom 300 px.
            mCheckedPagerOffset = offset;

            if (mSlideOutDirectionUp) {
                if (mPrevCheckedContainer != null) {
                    // Target scrollY for the previous page, which rests at mViewHeight (fully out
                    // above) and is fully shown at 0.
                    int doff = mPrevPagerHeight - offset;
                    if (doff <= mViewHeight) { // 上一页不越界

                        // 取消越界判断
                        if (justScrollToLast && attached && mCheckedContainer.getScrollY() <= 0) {
                            justScrollToLast = false;
                        }

                        // The previous page is partly revealed, so it alone moves and the checked
                        // page is pinned at rest.
                        if (doff >= 0) {
                            mPrevCheckedContainer.setScrollY(doff);
                            if (mCheckedContainer.getScrollY() != 0) {
                                mCheckedContainer.setScrollY(0);
                            }
                        } else {
                            // The drag has pulled the previous page past fully shown, so it
                            // becomes the selection. selectPosition lays out synchronously, which
                            // means mPrevCheckedContainer now refers to the page before it, or to
                            // null on page 0.
                            selectPosition(mCheckedPosition - 1, false);
                            mCheckedContainer.setEnableTouch(false);

                            if (justScrollToLast) {
                                justScrollToLast = false;
                            }
                            if (mPrevCheckedContainer != null) {
                                // Carries the overshoot into the new previous page. With height
                                // 1000 and doff -50, it sits at 950, and storing 950 + offset as
                                // its base makes the next step continue from 950 with no jump.
                                int off = mViewHeight + doff;
                                mPrevCheckedContainer.setScrollY(off);
                                mPrevPagerHeight = off + offset;
                            }
                            mCheckedContainer.setScrollY(0);
                            // The new checked page starts from rest, so its base is the current
                            // offset.
                            mCheckedPagerHeight = 0 + offset;
                        }

                    } else { // 上一页越界

                        // On the last page the previous page stays pinned fully out, and the
                        // excess moves the last page by only mStickyFactor. For example, doff 1200
                        // with height 1000 and factor 0.1 gives scrollY 20.
                        if (mCheckedPosition == mItemCount - 1) { // 最后一页
                            mPrevCheckedContainer.setScrollY(mViewHeight);
                            int off = (int) ((doff - mViewHeight) * mStickyFactor);
                            mCheckedContainer.setScrollY(off);

                            // 判断越界
                            if (mCheckingLast && !justScrollToLast) {
                                justScrollToLast = true;
                            }
                        } else { // 非最后一页
                            // The drag has pushed the previous page beyond fully out, so the
                            // selection advances. The old checked page becomes the new previous
                            // page and takes the excess: doff 1030 gives it scrollY 30.
                            selectPosition(mCheckedPosition + 1, false);
                            mCheckedContainer.setEnableTouch(false);
                            int off = doff - mViewHeight;
                            mPrevCheckedContainer.setScrollY(off);
                            mCheckedContainer.setScrollY(0);

                            mPrevPagerHeight = off + offset;
                            mCheckedPagerHeight = 0 + offset;
                        }

                    }
                } else if (mCheckedContainer != null) {
                    // No previous container is assigned, as on the first page. Here doff is the
                    // checked page's own target scrollY.
                    int doff = mCheckedPagerHeight - offset;
                    // A page that is both checked and last can overrun in either direction. The
                    // sign of doff chooses the edge flag, and the movement is damped by
                    // mStickyFactor, so doff -200 gives scrollY -20.
                    if (mCheckedPosition == mItemCount - 1) { // 最后一页

                        if (doff > 0) {
                            // 判断越界
                            if (mCheckingLast && !justScrollToLast) {
                                justScrollToLast = true;
                            }
                            if (justScrollToFirst) { // 取消第一页越界
                                justScrollToFirst = false;
                            }
                        } else if (doff < 0) {
                            // 判断越界
                            if (mCheckingFirst && !justScrollToFirst) {
                                justScrollToFirst = true;
                            }
                            if (justScrollToLast) { // 取消最后一页越界
                                justScrollToLast = false;
                            }
                        }

                        int off = (int) (doff * mStickyFactor);
                        mCheckedContainer.setScrollY(off);

                    } else { // 非最后一页

                        // 取消越界判断
                        if (justScrollToFirst && attached && doff >= 0) {
                            justScrollToFirst = false;
                        }

                        // When the handler reports attached, any forward drag hands over at once.
                        // The selection advances, and the old checked page, now the previous page,
                        // takes doff directly.
                        if (attached && doff > 0) {
                            selectPosition(mCheckedPosition + 1, false);
                            mCheckedContainer.setEnableTouch(false);
                            mPrevCheckedContainer.setScrollY(doff);
                            mCheckedContainer.setScrollY(0);
                            mPrevPagerHeight = doff + offset;
                            mCheckedPagerHeight = 0 + offset;
                        } else if (doff >= mViewHeight) {
                            selectPosition(mCheckedPosition + 1, false);
                            mCheckedContainer.setEnableTouch(false);
                            int off = doff - mViewHeight;
                            mPrevCheckedContainer.setScrollY(mViewHeight);
                            mCheckedContainer.setScrollY(off);
                            mPrevPagerHeight = mViewHeight + offset;
                            mCheckedPagerHeight = off + offset;
                        } else { // 不划出当前视图范围
                            int off = doff;

                            // Pulling the first page backwards is damped and marked as a
                            // first-page overscroll. Any other movement inside one page height is
                            // applied unchanged.
                            if (mCheckedPosition == 0 && doff < 0) {
                                off = (int) (doff * mStickyFactor);

                                // 判断越界
                                if (mCheckingFirst && !justScrollToFirst) {
                                    justScrollToFirst = true;
                                }
                            }
                            mCheckedContainer.setScrollY(off);
                        }
                    }
                }
            } else {
                // Mirror of the branch above for the downward direction: the previous page rests
                // at -mViewHeight and is shown at 0, and every comparison and sign is reversed.
                if (mPrevCheckedContainer != null) {
                    int doff = mPrevPagerHeight - offset;
                    if (doff >= -mViewHeight) { // 上一页不越界

                        // 取消越界判断
                        if (justScrollToLast && attached && mCheckedContainer.getScrollY() >= 0) {
                            justScrollToLast = false;
                        }

                        if (doff <= 0) {
                            mPrevCheckedContainer.setScrollY(doff);
                            if (mCheckedContainer.getScrollY() != 0) {
                                mCheckedContainer.setScrollY(0);
                            }
                        } else {
                            selectPosition(mCheckedPosition - 1, false);
                            mCheckedContainer.setEnableTouch(false);

                            if (justScrollToLast) {
                                justScrollToLast = false;
                            }
                            if (mPrevCheckedContainer != null) {
                                // Carries the overshoot into the new previous page, e.g. doff 50
                                // with height 1000 gives -950.
                                int off = doff - mViewHeight;
                                mPrevCheckedContainer.setScrollY(off);
                                mPrevPagerHeight = off + offset;
                            }
                            mCheckedContainer.setScrollY(0);
                            mCheckedPagerHeight = 0 + offset;
                        }

                    } else { // 上一页越界

                        if (mCheckedPosition == mItemCount - 1) { // 最后一页
                            mPrevCheckedContainer.setScrollY(-mViewHeight);
                            // Damped last-page overrun, mirrored: doff -1200 with height 1000 and
                            // factor 0.1 gives -20.
                            int off = (int) ((doff + mViewHeight) * mStickyFactor);
                            mCheckedContainer.setScrollY(off);

                            // 判断越界
                            if (mCheckingLast && !justScrollToLast) {
                                justScrollToLast = true;
                            }
                        } else { // 非最后一页
                            selectPosition(mCheckedPosition + 1, false);
                            mCheckedContainer.setEnableTouch(false);
                            int off = doff + mViewHeight;
                            mPrevCheckedContainer.setScrollY(off);
                            mCheckedContainer.setScrollY(0);

                            mPrevPagerHeight = off + offset;
                            mCheckedPagerHeight = 0 + offset;
                        }

                    }
                } else if (mCheckedContainer != null) {
                    int doff = mCheckedPagerHeight - offset;
                    if (mCheckedPosition == mItemCount - 1) { // 最后一页

                        if (doff < 0) {
                            // 判断越界
                            if (mCheckingLast && !justScrollToLast) {
                                justScrollToLast = true;
                            }
                            if (justScrollToFirst) { // 取消第一页越界
                                justScrollToFirst = false;
                            }
                        } else if (doff > 0) {
                            // 判断越界
                            if (mCheckingFirst && !justScrollToFirst) {
                                justScrollToFirst = true;
                            }
                            if (justScrollToLast) { // 取消最后一页越界
                                justScrollToLast = false;
                            }
                        }

                        int off = (int) (doff * mStickyFactor);
                        mCheckedContainer.setScrollY(off);

                    } else { // 非最后一页

                        // 取消越界判断
                        if (justScrollToFirst && attached && doff <= 0) {
                            justScrollToFirst = false;
                        }

                        if (attached && doff < 0) {
                            selectPosition(mCheckedPosition + 1, false);
                            mCheckedContainer.setEnableTouch(false);
                            mPrevCheckedContainer.setScrollY(doff);
                            mCheckedContainer.setScrollY(0);
                            mPrevPagerHeight = doff + offset;
                            mCheckedPagerHeight = 0 + offset;
                        } else if (doff <= -mViewHeight) {
                            selectPosition(mCheckedPosition + 1, false);
                            mCheckedContainer.setEnableTouch(false);
                            int off = doff + mViewHeight;
                            mPrevCheckedContainer.setScrollY(-mViewHeight);
                            mCheckedContainer.setScrollY(off);
                            mPrevPagerHeight = -mViewHeight + offset;
                            mCheckedPagerHeight = off + offset;
                        } else { // 不划出当前视图范围
                            int off = doff;

                            if (mCheckedPosition == 0 && doff > 0) {
                                off = (int) (doff * mStickyFactor);

                                // 判断越界
                                if (mCheckingFirst && !justScrollToFirst) {
                                    justScrollToFirst = true;
                                }
                            }
                            mCheckedContainer.setScrollY(off);
                        }
                    }
                }
            }

            // Reports progress to onPageScrolled and to the listener's onScrolled after every
            // step.
            dispatchScrollProgress(true);
        }

        @Override
        public void onXScrollEnd(boolean finish, boolean attached) {
            // do nothing.
        }

        @Override
        public void onYScrollEnd(boolean finish, boolean attached) {
            // Settling only happens for a scroll that finished. An interrupted one leaves the
            // pages where they are.
            if (!finish) { return; }

            // Full-page scroll in the current direction: +mViewHeight or -mViewHeight.
            int tuneOffset = getHeightWithDirection();

            if (mPrevCheckedContainer != null) {
                // A previous page at scrollY 0 is fully shown, so it becomes the selection, and
                // the page that is now previous is parked fully out.
                if (mPrevCheckedContainer.getScrollY() == 0) {
                    selectPosition(mCheckedPosition - 1, false);
                    if (mPrevCheckedContainer != null) {
                        mPrevCheckedContainer.setScrollY(tuneOffset);
                    }
                    mCheckedContainer.setScrollY(0);
                } else {
                    mPrevCheckedContainer.setScrollY(tuneOffset);
                    mCheckedContainer.setScrollY(0);
                }
            } else if (mCheckedContainer != null){
                // A checked page scrolled a full page out means the selection advances; otherwise
                // the branch below snaps it back to rest.
                if (mCheckedContainer.getScrollY() == tuneOffset) {
                    selectPosition(mCheckedPosition + 1, false);
                    if (mPrevCheckedContainer != null) {
                        mPrevCheckedContainer.setScrollY(tuneOffset);
                    }
                    mCheckedContainer.setScrollY(0);
                } else {
                    mCheckedContainer.setScrollY(0);
                }
            }

            // Touch was turned off for the page while it moved. Only the settled checked page gets
            // it back.
            if (mCheckedContainer != null && !mCheckedContainer.isEnableTouch()) {
                mCheckedContainer.setEnableTouch(true);
            }

            dispatchScrollProgress(true);

            // 回调越界
            setScrollY(0);
            // If both edge flags are set, only the first-page notification is posted, and both
            // flags are cleared for the next gesture.
            if (justScrollToFirst) {
                notifyFirstPage();
            } else if (justScrollToLast) {
                notifyLastPage();
            }
            justScrollToFirst = false;
            justScrollToLast = false;

            mDragging = false;
        }
    };
    //</editor-fold>

    //<editor-fold desc="TouchSlideListener">
    private SlideGestureHandler.TouchSlideListener touchCallback = new SlideGestureHandler.TouchSlideListener() {

        // Copies the swallow flag from the last onTouchUp. onYScroll only acts when it was set or
        // when the handler reports finish.
        private boolean waitingScroll;

        @Override
        public void onTouchDown(MotionEvent ev, boolean swallow) {

        }

        @Override
        public void onTouchUp(MotionEvent ev, boolean swallow) {
            if (!mDataValid) { return; }

            waitingScroll = swallow;

            if (mSlideOutDirectionUp) {
                // Bases for the new gesture, clamped to each page's range. For example, a previous
                // page at scrollY 1200 with height 1000 gets base 1000, and a checked page at -10
                // gets base 0 in the upward direction.
                mPrevPagerHeight = mPrevCheckedContainer != null ?
                        Math.min(mPrevCheckedContainer.getScrollY(), mViewHeight) :
                        mViewHeight;

                mCheckedPagerHeight = mCheckedContainer != null ?
                        Math.max(mCheckedContainer.getScrollY(), 0) :
                        0;
            } else {
                mPrevPagerHeight = mPrevCheckedContainer != null ?
                        Math.max(mPrevCheckedContainer.getScrollY(), -mViewHeight) :
                        -mViewHeight;

                mCheckedPagerHeight = mCheckedContainer != null ?
                        Math.min(mCheckedContainer.getScrollY(), 0) :
                        0;
            }
            mCheckedPagerOffset = 0;
            // Records whether the gesture starts on an edge page; only then can the scroll
            // callback raise that edge's overscroll flag.
            mCheckingFirst = mCheckedPosition == 0;
            mCheckingLast = mCheckedPosition == mItemCount - 1;
            mDragging = true;
        }

        @Override
        public void onXScroll(boolean finish, int vel) {
        }

        @Override
        public void onYScroll(boolean finish, int vel) {
            if (!mDataValid || (!waitingScroll && !finish)) { return; }

            // Blocks touches inside the page while it animates; onYScrollEnd turns them back on.
            if (mCheckedContainer.isEnableTouch()) {
                mCheckedContainer.setEnableTouch(false);
            }

            // Continues the scroll from the last reported offset with the given velocity.
            mDragHelper.scrollYTo(mCheckedPagerOffset, vel, VSlideView.this);
        }

        @Override
        public void onXFling(boolean negative, boolean attached, float vel, boolean fling) {
        }

        // Picks the offset at which the moving page lands either fully in or fully out, as
        // tuneOffset = base - snap. For example, with the previous page's base at 1000, a snap of
        // 0 gives tuneOffset 1000, where doff is 0 and the page is fully shown, while a snap of
        // 1000 gives 0 and sends it back out.
        @Override
        public void onYFling(boolean negative, boolean attached, float vel, boolean fling) {
            if (!mDataValid) { return; }

            int tuneOffset;
            if (mPrevCheckedContainer != null) { // 存在上一页
                // Whether the current offset is negative is passed as snapOffset's isPrev flag,
                // which picks the one-third or two-thirds drag threshold.
                int off = snapOffset(mPrevCheckedContainer, mCheckedPagerOffset < 0, vel, fling);
                tuneOffset = mPrevPagerHeight - off;
            } else { // 不存在上一页
                // A last page with no previous container snaps to 0, so it always returns to its
                // base.
                int off = mCheckedPosition == mItemCount - 1 ?
                        0 :
                        snapOffset(mCheckedContainer, mCheckedPagerOffset < 0, vel, fling);
                tuneOffset = mCheckedPagerHeight - off;
            }

            // Already at the target, so no animation runs and onYScrollEnd is called directly with
            // finish true so the normal settling logic still applies.
            if (tuneOffset == mCheckedPagerOffset) {
                mDragHelper.abortYScroll();
                scrollCallback.onYScrollEnd(true, false);
            } else {
                // Animates from the current offset to the target over mAnimDuration. The pager's
                // own scrollY is set to 1 for the duration and reset in onYScrollEnd.
                mDragHelper.scrollYDuration(mCheckedPagerOffset, tuneOffset, mAnimDuration, VSlideView.this);
                setScrollY(1);
            }
        }
    };
    //</editor-fold>

    //<editor-fold desc="触摸事件处理">
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // All three touch entry points follow one pattern. The handler sees the event first; if it
        // reports consumed, the event carried in its result goes through FrameLayout's default
        // handling and the handler gets that outcome. Otherwise the handler's own answer is
        // returned and children are skipped.
        SlideGestureHandler.TouchResult result = mDragHelper.onDispatchTouch(ev);
        if (result.consumed) {
            return mDragHelper.onDispatchResult(ev, super.dispatchTouchEvent(result.event));
        } else {
            return result.isHandled();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        SlideGestureHandler.TouchResult result = mDragHelper.onInterceptTouch(ev);
        if (result.consumed) {
            return mDragHelper.onInterceptResult(ev, super.onInterceptTouchEvent(result.event));
        } else {
            return result.isHandled();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        SlideGestureHandler.TouchResult result = mDragHelper.onTouch(ev);
        if (result.consumed) {
            return mDragHelper.onTouchResult(ev, super.onTouchEvent(result.event));
        } else {
            return result.isHandled();
        }
    }
    //</editor-fold>

    //<editor-fold desc="ViewPager方法/属性">
    private int snapOffset(View v, boolean isPrev, float vel, boolean flinged) {
        int off = v.getScrollY();
        int half = mDragThreshold;
        int result = 0;
        if (mSlideOutDirectionUp) {
            if (flinged) {
                if (vel >= 0) {
                    if (off >= mViewHeight - half) {
                        result = mViewHeight;
                    }
                } else {
                    if (off > half) {
                        result = mViewHeight;
                    }
                }
            } else if (isPrev) {
                int third = mViewHeight / 3;
                if (off > third) {
                    result = mViewHeight;
                }
            } else {
                int twoThird = mViewHeight * 2 / 3;
                if (off >= twoThird) {
                    result = mViewHeight;
                }
            }
        } else {
            // Mirror for the downward direction. Full-page targets are -mViewHeight, and the
            // comparisons use negative thresholds, e.g. -666 and -333 for height 1000.
            if (flinged) {
                if (vel <= 0) {
                    if (off <= -mViewHeight + half) {
                        result = -mViewHeight;
                    }
                } else {
                    if (off < -half) {
                        result = -mViewHeight;
                    }
                }
            } else if (isPrev) {
                int twoThird = -mViewHeight * 2 / 3;
                if (off < twoThird) {
                    result = -mViewHeight;
                }
            } else {
                int twoThird = -mViewHeight / 3;
                if (off <= twoThird) {
                    result = -mViewHeight;
                }
            }
        }

        return result;
    }

    /**
     * Only changes the sign used by later scroll math. Containers already scrolled keep their
     * current positions until the next layout or gesture resets them.
     */
    public void setSlideOutDirectionUp(boolean isUp) {
        mSlideOutDirectionUp = isUp;
    }

    private int getHeightWithDirection() {
        return mSlideOutDirectionUp ? mViewHeight : -mViewHeight;
    }

    /**
     * Unchecked cast to whatever type the caller asks for, so a wrong T fails with
     * ClassCastException at the caller's assignment.
     */
    public <T extends SlideAdapter<?>> T getAdapter() {
        return (T) mAdapter;
    }

    /**
     * Order matters here. The old adapter is unregistered before the field is replaced, so the
     * observer is detached from the right object. Then views, recycler and containers are dropped,
     * the -4 sentinel forces a full rebuild, and the layout is posted rather than run.
     */
    public <T extends SlideAdapter<?>> void setAdapter(T adapter) {
        if (mAdapter != adapter) {
            unregisterObserver();
            removeAllViewsInLayout();
            mRecycler.clearAll();
            mPrevCheckedContainer = null;
            mCheckedContainer = null;

            mAdapter = adapter;
            mDataValid = false;
            updateItemCount();
            mPrevCheckedPosition = -4; // -4表示无效状态
            mCheckedPosition = 0;

            registerObserver();

            scheduleLayout(false);
        }
    }

    /**
     * ensureScrapTypes asks the adapter for its view-type count and throws if it is below 1. With
     * no adapter, the recycler is emptied.
     */
    private void updateItemCount() {
        if (mAdapter != null) {
            mItemCount = mAdapter.getCount();
            mRecycler.ensureScrapTypes();
        } else {
            mItemCount = 0;
            mRecycler.clearAll();
        }
    }

    /**
     * Registers only when an adapter exists and the observer is not already attached.
     */
    private void registerObserver() {
        if (mAdapter != null && !mDatasetAttached) {
            mAdapter.registerDataSetObserver(mDataObserver);
            mDatasetAttached = true;
        }
    }

    private void unregisterObserver() {
        if (mAdapter != null && mDatasetAttached) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
            mDatasetAttached = false;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Re-registers and re-counts after a detach, which unregistered the observer and zeroed
        // mItemCount. The sentinel then forces the posted layout to rebuild the whole window.
        registerObserver();
        updateItemCount();
        mPrevCheckedPosition = -4; // -4表示无效状态
        clampSelection();
        scheduleLayout(false);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops every child, active view and scrap view, so reattaching rebuilds all pages from
        // the adapter.
        unregisterObserver();
        removeAllViewsInLayout();
        mRecycler.clearAll();
        mPrevCheckedContainer = null;
        mCheckedContainer = null;
        mItemCount = 0;
        super.onDetachedFromWindow();
    }
    //</editor-fold>

    //<editor-fold desc="选中对象方法">
    public View getSelectedView() {
        // The adapter's view is the single child that fillActiveViews puts in each container.
        return mCheckedContainer == null ? null : mCheckedContainer.getChildAt(0);
    }

    public int getSelectedPosition() {
        return mCheckedPosition;
    }

    /**
     * Same path as a drag-driven change, except the layout is posted instead of run immediately.
     * Out-of-range positions are clamped.
     */
    public void setSelection(int position) {
        selectPosition(position, true);
    }
    //</editor-fold>

    //<editor-fold desc="选中辅助方法">
    private void selectPosition(int position, boolean fullLayout) {
        // Does nothing when the position is unchanged. Otherwise it remembers the old position for
        // the shift in layoutChildren and clamps the new one, so 10 with 5 items becomes 4.
        if (mCheckedPosition != position) {
            mPrevCheckedPosition = mCheckedPosition;
            mCheckedPosition = position;
            clampSelection();

            if (fullLayout) {
                scheduleLayout(false);
            } else {
                // Runs the layout inline so the scroll callbacks can set scroll positions on the
                // reassigned containers in the same step.
                mLayoutTask.run();
            }
        }
    }

    private void clampSelection() {
        // With zero items this gives max(0, min(p, -1)) = 0.
        mCheckedPosition = Math.max(0, Math.min(mCheckedPosition, mItemCount - 1));
    }
    //</editor-fold>

    //<editor-fold desc="控制相关方法">
    public void setAnimDuration(int duration) {
        mAnimDuration = duration;
    }

    /**
     * Multiplier for overscroll past the first or last page. At the default 0.1, a 200 px overrun
     * moves the page 20 px.
     */
    private float mStickyFactor = 0.1f;
    public void setStickyFirstLast(float stickyFactor) {
        mStickyFactor = stickyFactor;
    }
    //</editor-fold>

    //<editor-fold desc="布局相关方法">
    private void scheduleLayout(boolean fullLayout) {
        // Flags are ORed into the task before posting, and run removes any further queued copies.
        // Several requests before the task runs therefore produce one layout that sees hasChanged
        // if any request set it.
        mLayoutTask.request(fullLayout);
        post(mLayoutTask);
    }

    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
    }

    public View getEmptyView() {
        return mEmptyView;
    }

    /**
     * Rebuilds the visible window around mCheckedPosition. An empty adapter shows the empty view.
     * A jump of KEEP_VIEWS or more refills every slot; smaller moves shift the slots, recycle what
     * falls out and fill the gaps. Afterwards the containers are reassigned and onSelected is
     * posted.
     */
    private void layoutChildren(boolean hasChanged) {
        try {
            // Any exception from clearFocus is ignored so the layout still runs.
            clearFocus();
        } catch (Throwable ignored) { }

        // 数据集为空显示的操作处理
        if (mAdapter == null || mItemCount == 0) {
            // With no items, every active view goes to scrap and the empty view, if set, is shown
            // full size as the only content.
            removeAllViews();
            mRecycler.recycleActiveViews();
            mCheckedContainer = null;
            mPrevCheckedContainer = null;
            if (mEmptyView != null) {
                FrameLayout.LayoutParams lp = ensureFullSizeParams(mEmptyView);
                addViewInLayout(mEmptyView, -1, lp);
                mEmptyView.requestLayout();
                mEmptyView.invalidate();
            }
            return;
        }

        // An unchanged position with no data change means the current window is still correct.
        if (!hasChanged && mCheckedPosition == mPrevCheckedPosition) {
            return;
        }

        if (mEmptyView != null && mEmptyView.getParent() == this) {
            removeViewInLayout(mEmptyView);
        }

        int distance = mCheckedPosition - mPrevCheckedPosition;
        // Also taken for the -4 sentinel. All slots are recycled and refilled from position
        // mCheckedPosition - 1.
        if (Math.abs(distance) >= KEEP_VIEWS) {
            removeAllViewsInLayout();
            mRecycler.recycleActiveViews();
            View[] views = mRecycler.fillActiveViews(mCheckedPosition - 1);
            for (View v : views) {
                if (v != null) {
                    FrameLayout.LayoutParams lp = ensureFullSizeParams(v);
                    // Adding each container at index 0 reverses slot order, so slot 0 (the
                    // previous page) ends up as the last, topmost child. With page 5 selected, the
                    // children from bottom to top are 7, 6, 5, 4.
                    addViewInLayout(v, 0, lp);
                }
            }
        } else { // distance < KEEP_VIEWS
            // Moves slot contents by distance. Containers whose pages leave the window come back
            // emptied and are removed from the pager here.
            List<ItemContainer> toRemove = mRecycler.shiftActiveViews(distance);
            for (ItemContainer pp : toRemove) {
                removeViewInLayout(pp);
            }

            // 回收其他视图
            toRemove = mRecycler.removeOutOfRange(mCheckedPosition - 1);
            for (ItemContainer pp: toRemove) {
                removeViewInLayout(pp);
            }

            View[] views = mRecycler.fillActiveViews(mCheckedPosition - 1);
            // Moving forward fills slots at the far end, which belong at the bottom. Moving back
            // fills slot 0, the new previous page, which goes on top; iterating in reverse keeps
            // that stacking.
            if (distance >= 0) {
                for (View v : views) {
                    if (v != null) {
                        FrameLayout.LayoutParams lp = ensureFullSizeParams(v);
                        addViewInLayout(v, 0, lp);
                    }
                }
            } else {
                for (int i = views.length - 1; i >= 0; i--) {
                    View v = views[i];
                    if (v != null) {
                        FrameLayout.LayoutParams lp = ensureFullSizeParams(v);
                        addViewInLayout(v, -1, lp);
                    }
                }
            }

            // 数据变化时刷新已有视图
            if (hasChanged) {
                // On a data change, every active slot is rebound to its adapter position.
                mRecycler.refreshActiveViews(mCheckedPosition - 1, Arrays.asList(views));
            }
        }

        // Which container is checked or previous depends on the new child order, so this must run
        // after the children are added.
        assignContainers();

        if (mCheckedPosition != mPrevCheckedPosition) {
            mPrevCheckedPosition = mCheckedPosition;
        }

        // Outside a drag, progress is only reported to onPageScrolled. The listener hears
        // onScrolled only from gesture-driven calls.
        if (!mDragging) {
            dispatchScrollProgress(false);
        }

        // Re-enables gesture handling, which stays off until this first successful layout after a
        // data change.
        mDataValid = true;
        notifySelectionChanged();
    }

    /**
     * Assigns the checked and previous containers from the child order built by layoutChildren.
     * The last child is the previous page whenever a page before the selection exists. The checked
     * page is the only child, the last child on page 0, the first child on the last page, or
     * otherwise the second to last. Only the checked container accepts touch and key events.
     */
    private void assignContainers() {
        mCheckedContainer = null;
        mPrevCheckedContainer = null;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            ItemContainer container = (ItemContainer) getChildAt(i);
            if (mCheckedPosition > 0 && count > 1 && i == count - 1) {
                mPrevCheckedContainer = container;
                // During a drag the scroll callback owns these positions; otherwise the previous
                // page is parked fully out and the checked page is set to rest.
                if (!mDragging) {
                    mPrevCheckedContainer.setScrollY(getHeightWithDirection());
                }
            } else if (count == 1 || (mCheckedPosition == 0 && i == count - 1)
                    || (mCheckedPosition == mItemCount - 1 && i == 0)
                    || (mCheckedPosition > 0 && count > 1 && i == count - 2)) {
                mCheckedContainer = container;
                if (!mDragging) {
                    mCheckedContainer.setScrollY(0);
                }
            } else {
                container.setScrollY(0);
            }

            container.setEnableTouch(container == mCheckedContainer);

            View childView = container.getChildAt(0);
            container.requestLayout();
            container.invalidate();
            childView.requestLayout();
            childView.invalidate();
        }
    }

    /**
     * Forces MATCH_PARENT in both dimensions (-1 is that constant) so every page and the empty
     * view fill the pager.
     */
    private FrameLayout.LayoutParams ensureFullSizeParams(View view) {
        FrameLayout.LayoutParams lp = (LayoutParams) view.getLayoutParams();
        if (lp == null) {
            lp = new FrameLayout.LayoutParams(-1, -1);
            view.setLayoutParams(lp);
        } else {
            if (lp.width != FrameLayout.LayoutParams.MATCH_PARENT) {
                lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
            }
            if (lp.height != FrameLayout.LayoutParams.MATCH_PARENT) {
                lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
            }
        }
        return lp;
    }

    private int mViewHeight;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Page height that all scroll math depends on; it is refreshed on every layout pass.
        mViewHeight = getHeight();

        // After a resize, re-parks the previous page at the new full height unless a drag is in
        // progress.
        if (!mDragging && mPrevCheckedContainer != null) {
            mPrevCheckedContainer.setScrollY(getHeightWithDirection());
        }
    }

    private int mDragThreshold;
    //</editor-fold>

    //<editor-fold desc="绘制方法/属性">
    @Override
    public void computeScroll() {
        // Calls computeScrolls and marks it done, so the next ensureScrolling skips it.
        super.computeScroll();
        mDragHelper.computeScrolls();
        mScrollPending = true;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // draw and dispatchDraw each call computeScrolls unless the mark is already set, then
        // clear the mark for the next pass.
        ensureScrolling();
        if (mScrollPending) {
            mScrollPending = false;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        ensureScrolling();
        if (mScrollPending) {
            mScrollPending = false;
        }
    }

    /**
     * Calls computeScrolls only if nothing has done so since the mark was last cleared.
     */
    private void ensureScrolling() {
        if (!mScrollPending) {
            mDragHelper.computeScrolls();
            mScrollPending = true;
        }
    }

    /**
     * Four-slot array indexed like the window, slot i being position mCheckedPosition - 1 + i,
     * with null where no page exists.
     */
    public View[] getItemViews() {
        return mRecycler.getActiveViews();
    }
    //</editor-fold>

    //<editor-fold desc="数据观察器">
    private final DataSetObserver mDataObserver = new DataSetObserver() {
        // Keeps the current selection, clamped to the new count, and requests a layout with
        // hasChanged so existing pages are rebound.
        @Override
        public void onChanged() {
            mDataValid = false;
            updateItemCount();
            clampSelection();
            scheduleLayout(true);
        }

        @Override
        public void onInvalidated() {
            // Discards everything and returns to position 0, with the -4 sentinel forcing a full
            // rebuild.
            removeAllViewsInLayout();
            mRecycler.clearAll();
            mPrevCheckedContainer = null;
            mCheckedContainer = null;
            mDataValid = false;
            updateItemCount();
            mPrevCheckedPosition = -4; // -4表示无效状态
            mCheckedPosition = 0;
            scheduleLayout(false);
        }
    };
    //</editor-fold>

    //<editor-fold desc="数据布局配套的任务">
    private class LayoutTask implements Runnable {

        /**
         * Sticky OR of all requests since the last run; cleared only after layoutChildren has used
         * it.
         */
        private boolean mHasChanged;

        public void request(boolean hasChanged) {
            mHasChanged |= hasChanged;
        }

        @Override
        public void run() {
            layoutChildren(mHasChanged);
            // Removes queued duplicates so one run serves all pending requests.
            removeCallbacks(mLayoutTask);
            mHasChanged = false;
        }
    }
    //</editor-fold>

    //<editor-fold desc="View回收器">
    private class ViewRecycler {

        /**
         * Four containers created once and reused for the view's lifetime. shiftActiveViews moves
         * them between slots together with their cells, so slot i's container always holds slot
         * i's view.
         */
        private final ItemContainer[] mItemContainers = new ItemContainer[KEEP_VIEWS];
        private final ActiveCell[] mActiveViews = new ActiveCell[KEEP_VIEWS];
        /**
         * One free list per adapter view type, indexed by the type number.
         */
        private LinkedList<View>[] mScrapViews;

        public ViewRecycler() {
            for (int i = 0; i < KEEP_VIEWS; i++) {
                mItemContainers[i] = new ItemContainer(getContext());
            }
        }

        //<editor-fold desc="内部方法">
        private void ensureScrapTypes() {
            int typeCount = mAdapter.getViewTypeCount();
            if (typeCount < 1) {
                throw new IllegalArgumentException("Can't have a viewTypeCount < 1");
            }

            // The lists only grow. Replacing them drops any scrap views held by the old arrays.
            if (mScrapViews == null || mScrapViews.length < typeCount) {
                LinkedList<View>[] scraps = new LinkedList[typeCount];
                for (int i = 0; i < typeCount; i++) {
                    scraps[i] = new LinkedList<>();
                }
                mScrapViews = scraps;
            }
        }

        /**
         * Returns every active view to scrap and empties its container. The containers stay in
         * their slots for reuse.
         */
        private void recycleActiveViews() {
            for (int i = 0; i < mActiveViews.length; i++) {
                ActiveCell cell = mActiveViews[i];
                if (cell != null) {
                    mActiveViews[i] = null;
                    mItemContainers[i].removeAllViewsInLayout();

                    addScrapView(cell.mView, cell.mViewType);
                }
            }
        }

        /**
         * Copies both arrays first so writes do not overwrite sources still to be read. With
         * distance 2, slots 2 and 3 move to 0 and 1, and the old slots 0 and 1 wrap to 2 and 3 as
         * empty containers whose views go to scrap.
         */
        private List<ItemContainer> shiftActiveViews(int distance) {
            List<ItemContainer> toRemove = new LinkedList<>();
            if (distance == 0) {
                return toRemove;
            }

            ActiveCell[] activeViews = new ActiveCell[KEEP_VIEWS];
            System.arraycopy(mActiveViews, 0, activeViews, 0, KEEP_VIEWS);
            ItemContainer[] itemParents = new ItemContainer[KEEP_VIEWS];
            System.arraycopy(mItemContainers, 0, itemParents, 0, KEEP_VIEWS);

            for (int i = 0; i < KEEP_VIEWS; i++) {
                ActiveCell cell = activeViews[i];
                ItemContainer parent = itemParents[i];
                int index = i - distance;
                if (index >= 0 && index <= KEEP_VIEWS - 1) {
                    mActiveViews[index] = cell;
                    mItemContainers[index] = parent;
                } else {
                    if (index < 0) {
                        index += KEEP_VIEWS;
                    } else {
                        index -= KEEP_VIEWS;
                    }
                    mActiveViews[index] = null;
                    mItemContainers[index] = parent;

                    // 回收
                    if (cell != null) {
                        parent.removeAllViewsInLayout();
                        toRemove.add(parent);
                        addScrapView(cell.mView, cell.mViewType);
                    }
                }
            }

            return toRemove;
        }

        /**
         * Recycles active slots whose position start + i lies outside 0 to mItemCount - 1 and
         * returns their containers for removal.
         */
        private List<ItemContainer> removeOutOfRange(int start) {
            List<ItemContainer> toRemove = new LinkedList<>();
            for (int i = 0; i < KEEP_VIEWS; i++) {
                ActiveCell cell = mActiveViews[i];
                if (cell != null) {
                    int position = start + i;
                    if (position < 0 || position >= mItemCount) {
                        // 移除
                        mActiveViews[i] = null;
                        ItemContainer parent = mItemContainers[i];
                        parent.removeAllViewsInLayout();
                        toRemove.add(parent);

                        // 回收
                        addScrapView(cell.mView, cell.mViewType);
                    }
                }
            }
            return toRemove;
        }

        /**
         * Fills each empty slot whose position exists, reusing a scrap view of the matching type
         * as the adapter's convertView, which may be null. The returned array holds only the newly
         * filled containers. Filled slots are checked to still hold their recorded view, and a
         * mismatch throws.
         */
        private View[] fillActiveViews(int start) {
            ItemContainer[] filled = new ItemContainer[KEEP_VIEWS];
            for (int i = 0; i < KEEP_VIEWS; i++) {
                ActiveCell cell = mActiveViews[i];
                if (cell == null) {
                    int position = start + i;
                    if (position >= 0 && position < mItemCount) {
                        ItemContainer parent = mItemContainers[i];
                        View scrap = obtainScrapView(position);
                        View view = mAdapter.getView(position, scrap, parent);
                        mActiveViews[i] = new ActiveCell(view, getViewType(position));
                        parent.removeAllViewsInLayout();

                        FrameLayout.LayoutParams lp = ensureFullSizeParams(view);
                        parent.addViewInLayout(view, 0, lp);

                        filled[i] = parent;
                    }
                } else {
                    View oldView = mItemContainers[i].getChildAt(0);
                    if (oldView != cell.mView) {
                        throw new IllegalStateException("oldView != cell.mView");
                    }
                }
            }

            return filled;
        }

        private View[] getActiveViews() {
            View[] views = new View[KEEP_VIEWS];
            for (int i = 0; i < KEEP_VIEWS; i++) {
                ActiveCell cell = mActiveViews[i];
                if (cell != null) {
                    views[i] = cell.mView;
                }
            }
            return views;
        }

        /**
         * Rebinds each active slot. With the same type, the adapter gets the current view; if it
         * returns a different one, the views are swapped and the old one goes to scrap. With a
         * different type, a scrap of the new type is rebound and installed, and the old view is
         * scrapped under its old type.
         */
        private void refreshActiveViews(int start, List<View> reused) {
            for (int i = 0; i < KEEP_VIEWS; i++) {
                ActiveCell cell = mActiveViews[i];
                if (cell != null) {
                    int pos = start + i;
                    ItemContainer parent = mItemContainers[i];
                    View oldView = parent.getChildAt(0);
                    if (oldView != cell.mView) {
                        throw new IllegalStateException("oldView != cell.mView");
                    }
                    int viewType = getViewType(pos);
                    if (cell.mViewType == viewType) {
                        View view = mAdapter.getView(pos, oldView, parent);
                        if (view != oldView) {
                            // 情况三：类型相同，视图不同
                            mActiveViews[i] = new ActiveCell(view, viewType);
                            parent.removeAllViewsInLayout();

                            FrameLayout.LayoutParams lp = ensureFullSizeParams(view);
                            parent.addViewInLayout(view, 0, lp);

                            addScrapView(cell.mView, cell.mViewType);
                        }
                    } else {
                        // 情况二：类型不同（应该更新视图）。
                        View scrap = obtainScrapView(pos);
                        View view = mAdapter.getView(pos, scrap, parent);
                        // The adapter did not use the scrap, so it goes back to the list of the
                        // new type it came from.
                        if (view != scrap) {
                            addScrapView(scrap, viewType);
                        }

                        mActiveViews[i] = new ActiveCell(view, viewType);
                        parent.removeAllViewsInLayout();

                        FrameLayout.LayoutParams lp = ensureFullSizeParams(view);
                        parent.addViewInLayout(view, 0, lp);

                        addScrapView(cell.mView, cell.mViewType);
                    }
                }
            }
        }
        //</editor-fold>

        //<editor-fold desc="内部方法-2">
        private View obtainScrapView(int position) {
            // Takes the oldest scrap of the position's type, or null when that list is empty.
            List<View> scrap = mScrapViews[getViewType(position)];
            return scrap.size() == 0 ? null : scrap.remove(0);
        }

        private void addScrapView(View scrap, int viewType) {
            mScrapViews[viewType].add(scrap);
        }

        /**
         * Rejects types outside 0 to length - 1 of the scrap array, which would otherwise index
         * the lists out of bounds.
         */
        private int getViewType(int position) {
            int viewType = mAdapter.getItemViewType(position);

            if (viewType < 0 || viewType >= mScrapViews.length) {
                throw new IllegalStateException("[状态不对]" + "position:" + position
                        + ", viewTypeCount:" + mScrapViews.length + ", itemViewType:" + viewType);
            }

            return viewType;
        }

        /**
         * Empties containers, slots and scrap lists. Removing the containers from the pager is
         * left to the caller.
         */
        private void clearAll() {
            for (int i = 0; i < KEEP_VIEWS; i++) {
                ItemContainer parent = mItemContainers[i];
                if (parent != null) {
                    parent.removeAllViewsInLayout();
                }
            }

            for (int i = 0; i < KEEP_VIEWS; i++) {
                if (mActiveViews[i] != null) {
                    mActiveViews[i] = null;
                }
            }

            if (mScrapViews != null) {
                for (List<View> v : mScrapViews) {
                    v.clear();
                }
            }
        }
        //</editor-fold>

        //<editor-fold desc="调试方法">
        @Override
        public String toString() {
            // Debug dump of container identities, each slot's type and view, and every scrap list.
            StringBuilder sb = new StringBuilder("\n");

            sb.append("mItemParents:\n");
            for (ItemContainer pp : mItemContainers) {
                sb.append(viewToString(pp) + "\n");
            }

            sb.append("mActiveViews:\n");
            for (ActiveCell cell : mActiveViews) {
                sb.append("["
                        + (cell == null ? "null" : "type:" + cell.mViewType + ", "
                        + viewToString(cell.mView)) + "]\n");
            }

            sb.append("mScrapViews:\n");
            for (int i = 0; i < mScrapViews.length; i++) {
                List<View> scrap = mScrapViews[i];
                sb.append("\ttype:" + i + ":\n");
                for (View v : scrap) {
                    sb.append(viewToString(v) + "\n");
                }
            }
            return sb.toString();
        }
        //</editor-fold>
    }

    //<editor-fold desc="私有类">
    private static class ActiveCell {

        private final View mView;
        private final int mViewType;

        public ActiveCell(View view, int viewType) {
            mViewType = viewType;
            mView = view;
        }
    }

    /**
     * Page holder that drops touch and key events while disabled, returning false without reaching
     * its child.
     */
    private static class ItemContainer extends FrameLayout {

        private boolean enableTouch;

        public ItemContainer(Context context) {
            super(context);
        }

        public void setEnableTouch(boolean enable) {
            if (enableTouch != enable) {
                enableTouch = enable;
            }
        }

        public boolean isEnableTouch() {
            return enableTouch;
        }

        /**
         * ViewGroup declares this protected, and the override makes it callable on a container
         * from the pager and the recycler.
         */
        @Override
        public boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params) {
            return super.addViewInLayout(child, index, params);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            return enableTouch && super.dispatchTouchEvent(ev);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            return enableTouch && super.dispatchKeyEvent(event);
        }
    }
    //</editor-fold>
    //</editor-fold>

    //<editor-fold desc="Adapter定义">
    public abstract static class SlideAdapter<T extends Object> implements Adapter {

        private List<T> items = new ArrayList<T>();
        private DataSetObservable observable = new DataSetObservable();

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            observable.registerObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            observable.unregisterObserver(observer);
        }
    }
    //</editor-fold>

    //<editor-fold desc="调试/修补方法">
    protected static String viewToString(View v) {
        // Identity string as simple class name @ hash code, or null for a null view.
        return v == null ? null : v.getClass().getSimpleName() + "@" + v.hashCode();
    }
    //</editor-fold>

    //<editor-fold desc="后期需要的事件监听器">
    private void notifySelectionChanged() {
        // Posted so the listener runs after the layout pass. It reads mCheckedPosition when it
        // runs, so it reports the latest selection.
        post(mSelectionNotifier);
    }

    /**
     * Subclass hook. anchor is 0 when offsetFraction comes from the previous page and 1 when it
     * comes from the checked page. fraction is always 1, and viewPager is the four-slot window
     * array.
     */
    protected void onPageScrolled(float offsetFraction, View[] viewPager, int anchor, int fraction) {
    }

    /**
     * Reports how far the moving page has scrolled as a fraction of the page height. For example,
     * a previous page at scrollY 250 with height 1000 gives 0.25 with anchor 0.
     */
    private void dispatchScrollProgress(boolean manualless) {
        float offsetFraction;
        int anchor;
        int fraction = 1;
        if (mPrevCheckedContainer != null) {
            offsetFraction = mPrevCheckedContainer.getScrollY() * 1f / mViewHeight;
            anchor = 0;
        } else {
            offsetFraction = mCheckedContainer.getScrollY() * 1f / mViewHeight;
            anchor = 1;
        }

        View[] viewPager = getItemViews();
        onPageScrolled(offsetFraction, viewPager, anchor, fraction);

        // Only gesture-driven calls pass manualless true; layout passes reach the subclass hook
        // alone.
        if (manualless && mSelectionListener != null) {
            mSelectionListener.onScrolled(offsetFraction);
        }
    }

    private final Runnable mSelectionNotifier = new Runnable() {
        @Override
        public void run() {
            if (mSelectionListener != null) {
                mSelectionListener.onSelected(mCheckedPosition);
            }
        }
    };

    /**
     * Posted from onYScrollEnd after the pages have settled.
     */
    private void notifyFirstPage() {
        post(mNotifyFirstPage);
    }
    private final Runnable mNotifyFirstPage = new Runnable() {
        @Override
        public void run() {
            if (mSelectionListener != null) {
                mSelectionListener.onFirstPage();
            }
        }
    };

    private void notifyLastPage() {
        post(mNotifyLastPage);
    }
    private final Runnable mNotifyLastPage = new Runnable() {
        @Override
        public void run() {
            if (mSelectionListener != null) {
                mSelectionListener.onLastPage();
            }
        }
    };

    /**
     * Replaces any previous listener; only one is kept.
     */
    public void setOnSelectionListener(SelectionListener listener) {
        mSelectionListener = listener;
    }
    //</editor-fold>

}
