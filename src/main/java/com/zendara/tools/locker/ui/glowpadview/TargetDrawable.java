/*
 * Wraps one Drawable with a pivot, an offset from that pivot, scale and alpha, and draws it
 * centred over a backdrop circle whose paint color the caller chooses. GlowPadView sets pivots and
 * positions, switches StateListDrawable states through setState, and calls draw every frame. The
 * three state arrays select the inactive, active and focused images; a negated attribute means
 * that state must be absent.
 */
package com.zendara.tools.locker.ui.glowpadview;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class TargetDrawable {

    public static final int[] STATE_ACTIVE = { android.R.attr.state_enabled, android.R.attr.state_active};
    public static final int[] STATE_INACTIVE = { android.R.attr.state_enabled, -android.R.attr.state_active };
    public static final int[] STATE_FOCUSED = { android.R.attr.state_enabled, -android.R.attr.state_active, android.R.attr.state_focused };

    
    protected Drawable drawable;
    protected int resourceId;
    protected float positionX = 0.0f;
    protected float positionY = 0.0f;
    protected float pivotX = 0.0f;
    protected float pivotY = 0.0f;
    protected float scaleX = 1.0f;
    protected float scaleY = 1.0f;
    protected float alpha = 1.0f;
    protected boolean enabled = true;

    /**
     * How many StateListDrawable children updateBounds measures and resizes: 3 for targets and 2
     * for the handle.
     */
    protected int stateCount = 1;
    
    protected Paint paint;
    private boolean colorFiltered;
    
    public TargetDrawable(Resources res, int resId,int stateCnt) {
        this.resourceId = resId;
        this.stateCount = stateCnt;
        loadDrawable(res, resId);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
    }
    
    public boolean isColorFiltered() {
        return colorFiltered;
    }
    
    /**
     * 设置要加载的drawable
     * 
     * @param res
     *            Resources
     * @param resId
     *            R.drawable.xxx
     */
    public void loadDrawable(Resources res, int resId) {

        // Resource 0 leaves no drawable. mutate gives this instance its own state, so alpha and
        // tint changes do not leak into other users of the same resource.
        drawable = (resId == 0) ? null : res.getDrawable(resId);
        
        if (drawable != null) {
            drawable = drawable.mutate();
        }
        // updateBounds leaves the last measured child selected, so setState must follow it to
        // restore the inactive image.
        updateBounds();
        setResourceId(resId);
        setState(TargetDrawable.STATE_INACTIVE);
    }
    
    /**
     * 设置加载的drawable
     * 
     * @param drawable
     *            Drawable
     */
    public void setDrawable(Drawable drawable) {
        this.drawable = (drawable != null) ? drawable.mutate() : null;
        updateBounds();
        setState(TargetDrawable.STATE_INACTIVE);
    }
    
    public void setState(int[] stateSet) {
        if (drawable instanceof StateListDrawable)
            ((StateListDrawable) drawable).setState(stateSet);
    }
    
    public boolean isUsable() {
        return drawable != null && enabled;
    }
    
    /**
     * Gives every state image one shared size so a state change does not shift the picture. For
     * example, children of 40x40 and 48x44 are all set to 48x44.
     */
    private void updateBounds() {
        if (drawable instanceof StateListDrawable) {

            StateListDrawable stateList = ((StateListDrawable) drawable);

            int maxWidth = 0;
            int maxHeight = 0;

            for (int i = 0; i < stateCount; i++) {
                stateList.selectDrawable(i);
                Drawable current = stateList.getCurrent();
                maxWidth = Math.max(maxWidth, current.getIntrinsicWidth());
                maxHeight = Math.max(maxHeight, current.getIntrinsicHeight());
            }

            stateList.setBounds(0, 0, maxWidth, maxHeight);
            for (int i = 0; i < stateCount; i++) {
                stateList.selectDrawable(i);
                Drawable current = stateList.getCurrent();
                current.setBounds(0, 0, maxWidth, maxHeight);
            }

        } else if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
    }
    
    public void setPositionX(float x) {
        positionX = x;
    }
    
    public void setPositionY(float y) {
        positionY = y;
    }
    
    public void setAlpha(float a) {
        alpha = a;
    }
    
    public void setPivotX(float x) {
        pivotX = x;
    }
    
    public void setPivotY(float y) {
        pivotY = y;
    }
    
    public float getPositionX() {
        return positionX;
    }
    
    public float getPositionY() {
        return positionY;
    }
    
    public float getPivotX() {
        return pivotX;
    }
    
    public float getPivotY() {
        return pivotY;
    }
    
    /**
     * Reports intrinsic size, not bounds, so a state list gives the size of its current child
     * rather than the shared maximum.
     */
    public int getWidth() {
        return drawable != null ? drawable.getIntrinsicWidth() : 0;
    }
    
    public int getHeight() {
        return drawable != null ? drawable.getIntrinsicHeight() : 0;
    }
    
    /**
     * The circle, with radius 0.4 * size (40 px for a size of 100), is drawn at pivot plus
     * position. The drawable is then shifted by half its bounds so it sits centred on the same
     * point.
     */
    public void draw(Canvas canvas,float size) {
        if (drawable != null && enabled) {
            canvas.save(Canvas.MATRIX_SAVE_FLAG);
            canvas.scale(scaleX, scaleY, pivotX, pivotY);
            canvas.translate(positionX + pivotX, positionY + pivotY);
            canvas.drawCircle(0,0,size*0.4f,paint);
            canvas.translate(drawable.getBounds().width() * -0.5f, drawable.getBounds().height() * -0.5f);
            drawable.setAlpha(Math.round(alpha * 255f));
            drawable.draw(canvas);
            canvas.restore();
        }
    }
    
    /**
     * colorFiltered follows the active flag. SRC_ATOP tints only the drawable's visible pixels.
     */
    public void setColorFilter(int color, boolean active) {
        if(active) {
            colorFiltered = true;
        } else {
            colorFiltered = false;
        }
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }
    
    public void setPaintColor(int color) {
        paint.setColor(color);
    }
    
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    
    public boolean isEnabled() {
        return enabled;
    }
    
    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }
    
}
