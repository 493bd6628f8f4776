/*
 * Lock-screen pad where the user grabs a centre handle and drags it toward targets spaced evenly
 * on a circle. Touch events pass through handleDown, handleMove, handleUp and handleCancel into
 * onStateChanged, which stores grabState, moves or resizes centerTarget and fires the listener and
 * vibration. onMeasure sets targetRadius, and onLayout then fixes the centre and places every
 * target at that radius. onDraw reads grabState, activeTarget and the alpha flag to tint targets
 * and choose which rings to draw. It then schedules its own next frame, which disable()
 * suppresses.
 */
package com.zendara.tools.locker.ui.glowpadview;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import com.zendara.tools.locker.R;
import com.zendara.tools.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class GlowPadView extends View {
    
    // Touch states of the center handle
    private static final int STATE_NORMAL = 0;
    private static final int STATE_DOWN = 1;
    private static final int STATE_GRAB = 2;
    private static final int STATE_DRAG = 3;
    /**
     * WITHIN means the finger lies in the wedge of one of the first activeTargetCount targets.
     * onDraw then tints that target and snaps the handle onto it.
     */
    private static final int STATE_WITHIN = 4;
    private static final int STATE_RELEASE = 5;
    
    private Vibrator vibrator;
    
    /**
     * Index i is both the list position and the angular slot i * 360 / n degrees, measured
     * anticlockwise from the right. setTargetResources replaces the whole list.
     */
    private ArrayList<TargetDrawable> targets = new ArrayList<>();
    
    /**
     * Outer ring
     */
    private float outerRingRadius;
    /**
     * Inner ring
     */
    private float innerRingRadius;
    
    /**
     * circle
     */
    private float defaultSize;
    /**
     * onDraw compares currentSize with targetSize. When they are equal the handle drawable is
     * shown; otherwise an orange arc at currentSize is drawn, as happens at the idle defaultSize.
     */
    private float currentSize;
    private float targetSize;
    
    private int targetResourceId;
    
    private com.zendara.tools.locker.ui.glowpadview.CenterTargetDrawable centerTarget;
    private OnTriggerListener listener;
    private float centerX;
    private float centerY;
    private boolean grabbed;
    /**
     * Set only when a down event grabs the handle; handleMove ignores events that do not contain
     * this pointer.
     */
    private int activePointerId;
    private int offsetX;
    /**
     * offsetY becomes targetRadius in onMeasure, so the pad centre sits targetRadius below the
     * middle of the view.
     */
    private int offsetY;
    private int grabState = 0;
    /**
     * Added to each frame: rotation by 3 degrees, and the two rings by -2 and +2 degrees.
     */
    private float rotation = 0f; // deg
    private float glowRotation = 0f; // deg
    private float ringRotation = 0f; // deg
    private int vibrationDuration = 0;
    /**
     * -1 when no target is focused; otherwise the index whose wedge the last touch sample hit.
     */
    private int activeTarget = -1;
    /**
     * Fixed on the first load to half the target count plus one. Only these targets are drawn and
     * can produce STATE_WITHIN.
     */
    private int activeTargetCount;
    private float targetRadius = 0f;
    private int maxTargetWidth;
    private int maxTargetHeight;
    /**
     * A sample must be farther than targetRadius - innerRadius from the centre to select a target.
     */
    private float innerRadius = 0f;
    private float glowRadius;
    private float targetPadding;
    /**
     * When true, tryGrab skips the glow-radius check, so a touch anywhere grabs the handle.
     */
    private boolean alwaysTrack;
    private Resources resources;
    
    /**
     * setGrabbedState always passes 1 as the second argument of onGrabbed and onReleased.
     */
    public interface OnTriggerListener {
        /**
         * Called when the center handle is grabbed.
         *
         * @param view    glow pad
         */
        void onGrabbed(View view, int locked_on);

        /**
         * Called when the center handle is released.
         *
         * @param view        glow pad
         */
        void onReleased(View view, int locked_off);

        /**
         * Called when a target is triggered.
         *
         * @param view    glow pad
         * @param target index of the triggered target
         */
        void onTrigger(View view, int target);

    }
    
    /**
     * centerTarget must exist before setTargetResources runs, because the target size limits start
     * from the handle's size. The constructor throws if no target drawables resolve, and throws if
     * a description attribute has no resource.
     */
    public GlowPadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        resources = context.getResources();
        // Read  attributes from XML file
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GlowPadView);
        innerRadius = a.getDimension(R.styleable.GlowPadView_innerRadius, innerRadius);
        
        vibrationDuration = a.getInt(R.styleable.GlowPadView_vibrationDuration, vibrationDuration);
        
        TypedValue handle = a.peekValue(R.styleable.GlowPadView_handleDrawable);
        
        // With no handle attribute, resource 0 gives the handle a null drawable until a grab swaps
        // in centerDrawable.
        centerTarget = new com.zendara.tools.locker.ui.glowpadview.CenterTargetDrawable(resources, handle != null ? handle.resourceId : 0,
                2);
        centerTarget.setState(TargetDrawable.STATE_INACTIVE);
        alwaysTrack = a.getBoolean(R.styleable.GlowPadView_alwaysTrackFinger, false);
        
        glowRadius = a.getDimension(R.styleable.GlowPadView_glowRadius, 0.0f);
        targetPadding = a.getDimension(R.styleable.GlowPadView_targetPadding, 0.0f);
        targetSize = a.getDimension(R.styleable.GlowPadView_targetSize, 0.0f);
    
        blueColor = Color.parseColor("#1298FF");
        cyanColor = Color.parseColor("#3AFFF3");
        orangeColor = Color.parseColor("#FF9C1B");
        grayColor = Color.parseColor("#333238");
        
        //Check whether we successfully get the picture
        TypedValue tv = new TypedValue();
        // If the attribute is missing, targets stays the empty initial list, and the check below
        // throws.
        if (a.getValue(R.styleable.GlowPadView_targetDrawables, tv)) {
            setTargetResources(tv.resourceId);
        }
        
        if (targets == null || targets.size() == 0) {
            throw new IllegalStateException("Must specify at least one target drawable");
        }
        
        if (a.getValue(R.styleable.GlowPadView_targetDescriptions, tv)) {
            final int resourceId = tv.resourceId;
            if (resourceId == 0) {
                throw new IllegalStateException("Must specify target descriptions");
            }
            setTargetDescriptionsResourceId(resourceId);
        }
        
        if (a.getValue(R.styleable.GlowPadView_directionDescriptions, tv)) {
            final int resourceId = tv.resourceId;
            if (resourceId == 0) {
                throw new IllegalStateException("Must specify direction descriptions");
            }
            setDirectionDescriptionsResourceId(resourceId);
        }
        
        a.recycle();
        
        // The vibrator is fetched only for a positive duration; otherwise vibrate() does nothing.
        setVibrateEnabled(vibrationDuration > 0);
    
        innerRingRadius = (DensityUtils.dpToPx(getContext(), 23.0f));
        outerRingRadius = (DensityUtils.dpToPx(getContext(), 42.0f));
        defaultSize = (DensityUtils.dpToPx(getContext(), 56.0f));
        currentSize = defaultSize;

        // Applied to the canvas in onDraw, so every paint used there is drawn with anti-aliasing
        // and bitmap filtering.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // Swapped into centerTarget on each grab; destroy() detaches and drops it.
        centerDrawable = getResources().getDrawable(R.drawable.glowpad_center_btn_lock);
    }
    
    public GlowPadView(Context context) {
        this(context, null /* attrs */);
    }
    @Override
    protected int getSuggestedMinimumWidth() {
        // targetRadius is set in onMeasure after this call, so this uses the previous pass's
        // value. On the first pass it is 0, and a 100 px widest target gives 400.
        return (int) (2 * targetRadius + maxTargetWidth * 4);
    }
    
    @Override
    protected int getSuggestedMinimumHeight() {
        // View should be large enough to contain the background + handle and
        // target drawable on either edge
        return (int) (2 * targetRadius + maxTargetHeight * 4);
    }

    /**
     * Standard spec resolution. For example, AT_MOST 300 with a preferred size of 400 gives 300,
     * UNSPECIFIED gives 400, and EXACTLY gives the spec size.
     */
    private int measureDimension(int measureSpec, int preferred) {
        int result;
        int specSize = MeasureSpec.getSize(measureSpec);
        int specMode = MeasureSpec.getMode(measureSpec);
        
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                result = preferred;
                break;
            
            case MeasureSpec.AT_MOST:
                result = Math.min(specSize, preferred);
                break;
            
            case MeasureSpec.EXACTLY:
            default:
                result = specSize;
                break;
        }
        
        return result;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        
        final int minimumWidth = getSuggestedMinimumWidth();
        final int minimumHeight = getSuggestedMinimumHeight();
        int computedWidth = measureDimension(widthMeasureSpec, minimumWidth);
        int computedHeight = measureDimension(heightMeasureSpec, minimumHeight);
        
        // Only the width sets the radius, and integer division runs first. A width of 601 with 10
        // px padding gives 300 - 20 = 280.
        targetRadius = (computedWidth / 2) - 2 * targetPadding;
        
        offsetY = (int) (targetRadius);
        
        setMeasuredDimension(computedWidth, computedHeight);
    }
    
    /**
     * STATE_DOWN and STATE_WITHIN only record grabState; the other states also update the handle,
     * the listener and the handle size.
     */
    private void onStateChanged(int state, float x, float y) {
        grabState = state;
        switch (state) {
            case STATE_NORMAL:
                centerTarget.setState(TargetDrawable.STATE_INACTIVE);
                centerTarget.setAlpha(1f);
                break;
            case STATE_GRAB:
                // A grab shows the handle drawable at full target size, makes every active target
                // opaque, and vibrates through onGrabbed.
                centerTarget.setDrawable(centerDrawable);
                resetTargetAlpha();
                setGrabbedState(1);
                currentSize = targetSize;
                break;
            case STATE_DRAG:
                // x and y are offsets from the centre, already clamped to targetRadius by
                // handleMove.
                centerTarget.setPositionX(x);
                centerTarget.setPositionY(y);
                break;
            case STATE_RELEASE:
            
                
                // Runs before the release callbacks, so the listener sees onTrigger before
                // onReleased.
                triggerActiveTarget();  
                
                // If disable() has been called, for instance from onTrigger just above, the pad
                // stays enlarged in STATE_WITHIN and reports a grab again instead of resetting.
                if (disabled) {
                    
                    grabState = STATE_WITHIN;
                    setGrabbedState(1);
                    currentSize = targetSize;;
                    break;
                }
                setGrabbedState(0);
                // Lets the next onDraw dim the targets back to their idle alphas.
                clearAlphaInitialized();
                centerTarget.updateBounds();
                currentSize = defaultSize;
                break;
        }
    }
    
    private void dispatchTrigger(int target) {
        vibrate();
        if (listener != null) {
            listener.onTrigger(this, target);
        }
    }
    
    /**
     * A release triggers only when a target held focus at the last move; a cancel clears focus
     * first, so it never triggers.
     */
    private void triggerActiveTarget() {
        boolean result = activeTarget != -1;
        if (result) {
            dispatchTrigger(activeTarget);
        }
    }
    
    /**
     * While false, the next onDraw sets idle alphas: 0.1 for the first and last active targets and
     * 0 for the others. After that frame it is set true, so alphas set on grab are not
     * overwritten.
     */
    private boolean mAlphaInitialized = false;

    
    public void resetTargetAlpha() {
        for (int i = 0; i < activeTargetCount; ++i) {
            TargetDrawable target = targets.get(i);
            if (target != null) {
                target.setAlpha(1.0f);
            }
        }
    }
    
    private void clearAlphaInitialized() {
        mAlphaInitialized = false;
    }
    
    /**
     * Any exception from the vibrator is printed and otherwise ignored, so touch handling
     * continues.
     */
    private void vibrate() {
        if (vibrator != null) {
            try {
                vibrator.vibrate(vibrationDuration);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * An entry with no resource becomes a target with a null drawable, which isUsable rejects and
     * draw skips.
     */
    private ArrayList<TargetDrawable> loadTargets(int resourceId) {
        TypedArray array = resources.obtainTypedArray(resourceId);
        
        final int count = array.length();
        if (activeTargetCount == 0) {
            // Only the first load sets the count, and later loads keep it. For example, 8 entries
            // give 5 active targets.
            activeTargetCount = count / 2 + 1;
        }
        ArrayList<TargetDrawable> drawables = new ArrayList<TargetDrawable>(count);
        
        for (int i = 0; i < count; i++) {
            TypedValue value = array.peekValue(i);
            TargetDrawable target = new TargetDrawable(resources, value != null ? value.resourceId : 0,
                    3);
            drawables.add(target);
        }
        array.recycle();
        return drawables;
    }
    
    /**
     * The largest width and height include the centre handle. A change in either triggers a new
     * layout, and onLayout then places the targets; otherwise they are placed at once around the
     * current centre.
     */
    private void setTargetResources(int resourceId) {
        final ArrayList<TargetDrawable> targets = loadTargets(resourceId);
        this.targets = targets;
        targetResourceId = resourceId;
        int maxWidth = centerTarget.getWidth();
        int maxHeight = centerTarget.getHeight();
        final int count = targets.size();
        for (int i = 0; i < count; i++) {
            TargetDrawable target = targets.get(i);
            maxWidth = Math.max(maxWidth, target.getWidth());
            maxHeight = Math.max(maxHeight, target.getHeight());
        }
        if (maxTargetWidth != maxWidth || maxTargetHeight != maxHeight) {
            maxTargetWidth = maxWidth;
            maxTargetHeight = maxHeight;
            requestLayout(); // kick off a layout pass if size has changed
        } else {
            positionTargets(centerX, centerY);
        }
    }
    
    public int getTargetResourceId() {
        return targetResourceId;
    }

    private ArrayList<String> targetDescriptions;
    private int targetDescriptionsResourceId;
    
    /**
     * Stores the new id and empties any cached description list.
     */
    public void setTargetDescriptionsResourceId(int resourceId) {
        targetDescriptionsResourceId = resourceId;
        if (targetDescriptions != null) {
            targetDescriptions.clear();
        }
    }
    
    public int getTargetDescriptionsResourceId() {
        return targetDescriptionsResourceId;
    }
    
    private ArrayList<String> directionDescriptions;
    private int directionDescriptionsResourceId;
    int blueColor;
    int cyanColor;
    int orangeColor;
    int grayColor;
    
    public void setDirectionDescriptionsResourceId(int resourceId) {
        directionDescriptionsResourceId = resourceId;
        if (directionDescriptions != null) {
            directionDescriptions.clear();
        }
    }
    
    public int getDirectionDescriptionsResourceId() {
        return directionDescriptionsResourceId;
    }
    
    public void setVibrateEnabled(boolean enabled) {
        if (enabled) {
            vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        } else {
            vibrator = null;
        }
    }
    
    /**
     * On a down event, a handleMove directly after the grab decides whether the event counts as
     * handled. Any handled event sets the static, instance-shared invalidateDelay to 0, so the
     * next frame redraws the whole view at once.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        boolean handled = false;
        switch (action) {
        
            case MotionEvent.ACTION_DOWN: {
                handleDown(event);
                // Returns false unless the grab succeeded, so a missed down falls through to
                // View's own handling.
                handled = handleMove(event);
                break;
            }
           
            case MotionEvent.ACTION_MOVE: {
                handleMove(event);
                handled = true;
                break;
            }
            
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                handleMove(event);
                handleUp(event);
                handled = true;
                break;
            
            case MotionEvent.ACTION_CANCEL: {
                handleMove(event);
                handleCancel(event);
                handled = true;
                break;
            }
        }
        
        if (handled) {
            invalidateDelay = 0;
        } else {
            handled = super.onTouchEvent(event);
        }
        return handled;
    }
    
    /**
     * Records STATE_DOWN before trying the grab, so onDraw keeps the idle rings until STATE_GRAB
     * replaces it.
     */
    private void handleDown(MotionEvent event) {
        int pointerIndex = event.getActionIndex();
        float x = event.getX(pointerIndex);
        float y = event.getY(pointerIndex);
        onStateChanged(STATE_DOWN, x, y);
        final boolean grabbed = tryGrab(x, y);
        if (!grabbed) {
            this.grabbed = false;
        } else {
            activePointerId = event.getPointerId(pointerIndex);
        }
    }
    
    /**
     * Lifting any pointer other than the tracked one does not release the handle.
     */
    private void handleUp(MotionEvent event) {
        int pointerIndex = event.getActionIndex();
        int id = event.getPointerId(pointerIndex);
        if (id == activePointerId) {
            onStateChanged(STATE_RELEASE, event.getX(pointerIndex), event.getY(pointerIndex));
        }
    }
    
    private void handleCancel(MotionEvent event) {
        int pointerIndex = event.findPointerIndex(activePointerId);
        // If the tracked pointer is gone, pointer 0 is used. Cancel is handled like a release,
        // except that the focused target is cleared first and never triggers.
        if (pointerIndex == -1) {
            pointerIndex = 0;
        }
        if (activeTarget != -1) {
            targets.get(activeTarget).setState(TargetDrawable.STATE_INACTIVE);
            activeTarget = -1;
        }
        onStateChanged(STATE_RELEASE, event.getX(pointerIndex), event.getY(pointerIndex));
    }

    /**
     * Walks every historical sample and then the current one. The last sample gives the clamped
     * handle offset, and the last sample that hits a target gives the focus. Returns true only
     * while grabbed.
     */
    private boolean handleMove(MotionEvent event) {
        int activeTarget = -1;
        final int historySize = event.getHistorySize();
        ArrayList<TargetDrawable> targets = this.targets;
        int ntargets = targets.size();
        float x = 0.0f;
        float y = 0.0f;
        int pointerIndex = event.findPointerIndex(activePointerId);
        if (pointerIndex == -1) {
            return false;
        }
        // Index historySize stands for the current position; smaller indexes read the batched
        // history.
        for (int k = 0; k < historySize + 1; k++) {
            float eventX = k < historySize ? event.getHistoricalX(pointerIndex, k) : event.getX(pointerIndex);
            float eventY = k < historySize ? event.getHistoricalY(pointerIndex, k) : event.getY(pointerIndex);
          
            float tx = eventX - centerX;
            float ty = eventY - centerY;
            float touchRadius = (float) Math.sqrt(distanceSquared(tx, ty));
            // Clamps the handle onto the ring. A touch 400 px out with a radius of 280 scales the
            // offset by 0.7.
            final float scale = touchRadius > targetRadius ? targetRadius / touchRadius : 1.0f;
            x = tx * scale;
            y = ty * scale;
        
            // y is negated because screen y grows downward, which gives a math angle that rises
            // anticlockwise. This matches positionTargets, where target 1 sits above the centre.
            double angle = Math.atan2(-ty, tx);
            
            if (!grabbed) {
                // A finger that slides into the glow radius grabs the handle partway through the
                // gesture.
                tryGrab(eventX, eventY);
            }
            
            // For example, targetRadius 280 and innerRadius 80 mean a sample must be more than 200
            // px from the centre.
            final float hitRadius2 = square(targetRadius - innerRadius);
            
            if (grabbed) {
                for (int i = 0; i < ntargets; i++) {
                    TargetDrawable target = targets.get(i);
                    // Target i owns the wedge (i - 0.5, i + 0.5] * 2π / n. With n = 4, a touch
                    // straight down has angle -π/2; adding 2π gives 3π/2, which falls in target
                    // 3's wedge (5π/4, 7π/4].
                    double targetMinAngle = (((i - 0.5) * 2 * Math.PI)) / ntargets;
                    double targetMaxAngle = (((i + 0.5) * 2 * Math.PI)) / ntargets;
                    if (target.isUsable() && ((angle > targetMinAngle && angle <= targetMaxAngle)
                            || (angle + 2 * Math.PI > targetMinAngle && angle + 2 * Math.PI <= targetMaxAngle))) {
                        if (distanceSquared(tx, ty) > hitRadius2) {
                            activeTarget = i;
                        }
                    }
                }
            }
        }
        
        if (grabbed) {
            // A target at or past activeTargetCount can still be focused, but the handle then
            // stays in STATE_DRAG.
            if (activeTarget != -1 && activeTarget < activeTargetCount) {
                onStateChanged(STATE_WITHIN, x, y);
            } else {
                onStateChanged(STATE_DRAG, x, y);
            }

            // Drawable states change only when focus moves, so the old target is cleared before
            // the new one is focused.
            if (this.activeTarget != activeTarget) {
                if (this.activeTarget != -1) {
                    targets.get(this.activeTarget).setState(TargetDrawable.STATE_INACTIVE);
                }
                if (activeTarget != -1) {
                    targets.get(activeTarget).setState(TargetDrawable.STATE_FOCUSED);
                }
            }
            this.activeTarget = activeTarget;
            return true;
        }
        return false;
    }
    
    /**
     * A non-zero state vibrates and reports onGrabbed; zero reports onReleased without vibration.
     */
    private void setGrabbedState(int newState) {
        if (newState != 0) {
            vibrate();
        }
        if (listener != null) {
            if (newState == 0) {
                listener.onReleased(this, 1);
            } else {
                listener.onGrabbed(this, 1);
            }
        }
    }
    
    /**
     * Each successful call fires STATE_GRAB again, with its vibration and onGrabbed, before
     * setting grabbed.
     */
    private boolean tryGrab(float eventX, float eventY) {
        float dx = eventX - centerX;
        float dy = eventY - centerY;
        float dist2 = distanceSquared(dx, dy);
        if (alwaysTrack || dist2 <= getScaledGlowRadiusSquared()) {
            onStateChanged(STATE_GRAB, eventX, eventY);
            grabbed = true;
            return true;
        }
        return false;
    }
    
    /**
     * The centre is the middle of the view, with integer division, plus the offsets. The dirty
     * rectangle is a targetSize square around the handle's position at layout time, and onDraw
     * uses it for its partial frame updates.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        
        final int width = right - left;
        final int height = bottom - top;
        
        float newX = width / 2 + offsetX;
        float newY = height / 2 + offsetY;
        if (firstLayout) {
            firstLayout = false;
        }
        centerTarget.setPivotX(newX);
        centerTarget.setPivotY(newY);
        positionTargets(newX, newY);

        centerX = newX;
        centerY = newY;
        
        dirtyLeft = (int) (centerTarget.getPositionX() + centerTarget.getPivotX() - targetSize / 2);
        dirtyTop = (int) (centerTarget.getPositionY() + centerTarget.getPivotY() - targetSize / 2);
        dirtyRight = (int) (centerTarget.getPositionX() + centerTarget.getPivotX() + targetSize / 2);
        dirtyBottom = (int) (centerTarget.getPositionY() + centerTarget.getPivotY() + targetSize / 2);
    }
    
    private int dirtyTop;
    private int dirtyLeft;
    private int dirtyRight;
    private int dirtyBottom;
    
    /**
     * Angles step by -2π / count. With 4 targets at radius r, the offsets are (r, 0), (0, -r),
     * (-r, 0) and (0, r): right, top, left and bottom on screen.
     */
    private void positionTargets(float centerX, float centerY) {
        final ArrayList<TargetDrawable> targets = this.targets;
        final int count = targets.size();
        float alpha = (float) (-2 * Math.PI / count);
        for (int i = 0; i < count; i++) {
            final TargetDrawable target = targets.get(i);
            final float angle = i * alpha;
            target.setPivotX(centerX);
            target.setPivotY(centerY);
            target.setPositionX(targetRadius * (float) Math.cos(angle));
            target.setPositionY(targetRadius * (float) Math.sin(angle));
        }
    }
    
    private boolean firstLayout = true;
    
    /**
     * Integer division makes a frame delay of 16 ms. invalidateDelay is static, so every instance
     * reads and writes the same value.
     */
    private static long FRAME_DELAY = 1000 / 60;
    private static long invalidateDelay = FRAME_DELAY;
    private PaintFlagsDrawFilter drawFilter;
    private Drawable centerDrawable;
    
    /**
     * Draws only the first activeTargetCount targets. The focused target, while in STATE_WITHIN,
     * gets a gray tint and a white backdrop circle, and the handle jumps to its position. Every
     * other target gets a white tint and a transparent circle.
     */
    @Override
    protected void onDraw(Canvas canvas) {
       canvas.setDrawFilter(drawFilter);
        for (int i = 0; i < activeTargetCount; ++i) {
            TargetDrawable target = targets.get(i);
            if (target != null) {
                
                if (!mAlphaInitialized) {
                    if (i == 0 || i == activeTargetCount - 1) {
                        target.setAlpha(0.1f);
                    } else {
                        target.setAlpha(0.0f);
                    }

                }
                
                if (grabState == STATE_WITHIN && activeTarget == i) {
                    if (!target.isColorFiltered()) {
                        // Passing false leaves colorFiltered false, so a tint is applied again on
                        // every frame.
                        target.setColorFilter(grayColor, false);
                    }
                    
                    target.setPaintColor(Color.WHITE);
                    
                    centerTarget.setPositionX(target.getPositionX());
                    centerTarget.setPositionY(target.getPositionY());
                } else {
                    if (!target.isColorFiltered()) {
                        target.setColorFilter(Color.WHITE, false);
                    }
                    target.setPaintColor(0);
                }
                target.draw(canvas,targetSize);
            }
            
        }
        mAlphaInitialized = true;
        
        // The counter-rotating rings appear only while idle, pressed or released. STATE_GRAB
        // matches no case here, and drag and within states draw no rings.
        switch (grabState) {
            case STATE_NORMAL:
            case STATE_DOWN:
            case STATE_RELEASE:
                ringRotation -= 2f; // anti-clockwise
                centerTarget.drawTarget(canvas, outerRingRadius, cyanColor, ringRotation);
                glowRotation += 2f; // clockwise
                centerTarget.drawTarget(canvas, innerRingRadius, blueColor, glowRotation);
                invalidateDelay = FRAME_DELAY;
                break;
            case STATE_DRAG:
            case STATE_WITHIN:
                break;
        }


        // Equal sizes mean the handle is grabbed and its drawable is shown; otherwise an orange
        // arc marks the idle handle. In both cases the spin advances 3 degrees.
        if (currentSize == targetSize) {
            centerTarget.drawTarget(canvas, currentSize, 0, rotation += 3f);
        } else {
            centerTarget.drawTarget(canvas, currentSize, orangeColor, rotation += 3f);
        }
   
        // After an idle frame, only the dirty rectangle is redrawn 16 ms later. After a touch has
        // set the delay to 0, the whole view is redrawn at once.
        if (invalidateDelay == FRAME_DELAY) {
            postInvalidateDelayed(invalidateDelay, dirtyLeft, dirtyTop, dirtyRight, dirtyBottom);
        } else {
            postInvalidateDelayed(invalidateDelay);
        }
        
    }
    
    /**
     * Blocks invalidate() and the rectangle form of postInvalidateDelayed, and keeps the handle
     * grabbed after a trigger.
     */
    private boolean disabled;
    
    @Override
    public void invalidate() {
        if (!disabled) {
            super.invalidate();
        }
    }
    
    public void disable() {
        disabled = true;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void postInvalidateDelayed(long delayMilliseconds, int left, int top, int right, int bottom) {
        if (!disabled) {
            super.postInvalidateDelayed(delayMilliseconds, left, top, right, bottom);
        }
    }
    
    public void setOnTriggerListener(OnTriggerListener listener) {
        this.listener = listener;
    }
    
    private float square(float d) {
        return d * d;
    }
    
    private float distanceSquared(float dx, float dy) {
        return dx * dx + dy * dy;
    }
    
    /**
     * The grab radius grows by 1.3 when accessibility is on. A glowRadius of 100 gives 130, which
     * squares to 16900.
     */
    private float getScaledGlowRadiusSquared() {
        AccessibilityManager accessibilityManager = (AccessibilityManager) getContext().getSystemService(
                Context.ACCESSIBILITY_SERVICE);
        boolean anim = accessibilityManager.isEnabled();
        float scale = anim ? 1.3f : 1.0f;
        float scaledGlowRadius = scale * glowRadius;
        return square(scaledGlowRadius);
    }
    
    public List<TargetDrawable> getTargetDrawables() {
        return targets;
    }
    
    public TargetDrawable getTarget(int index) {
        return targets.get(index);
    }
    
    public int getTargetResourceAt(int index) {
        TargetDrawable target = targets.get(index);
        return (target == null) ? 0 : target.getResourceId();
    }
    
    /**
     * Disabled targets are neither drawn nor able to take focus, because draw and isUsable both
     * check enabled.
     */
    public void setTargetEnabled(int[] position, boolean enabled) {
        for (int i = 0; i < position.length; i++) {
            TargetDrawable target = targets.get(position[i]);
            target.setEnabled(enabled);
        }
    }
    
    private boolean showTargetsOnIdle;
    
    public void setShowTargetsOnIdle(boolean enabled) {
        showTargetsOnIdle = enabled;
    }
    
    /**
     * Stops further frames before detaching the handle drawable.
     */
    public void destroy() {
        disable();
        centerDrawable.setCallback(null);
        centerDrawable = null;
    }
    
}
