/*
 * Sizes a FrameLayout to a fixed aspect ratio by rewriting one measure spec from the other before
 * normal measuring. The ratio and base come from the AspectRadioFrameLayout styleable or the
 * setters, and a ratio of zero or less leaves measuring untouched.
 */
package com.welroro.locker.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zendara.tools.locker.ResourceIds;

public class AspectRadioFrameLayout extends FrameLayout {
    // width is derived from the height
    private static final int RADIO_BASE_H = 1;

    /**
     * Zero by default, which turns the ratio off; the one-argument constructor never changes it.
     */
    private float aspectRadio;
    private int aspectBaseOn = RADIO_BASE_H;

    public AspectRadioFrameLayout(Context context) {
        super(context);
    }

    public AspectRadioFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Index 0 is read as the ratio and index 1 as the base, defaulting to 0 and RADIO_BASE_H.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.AspectRadioFrameLayout, defStyle, 0);
        setAspectRadio(typedArray.getFloat(0, 0f));
        setAspectBaseOn(typedArray.getInt(1, RADIO_BASE_H));
        typedArray.recycle();
    }

    public AspectRadioFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setAspectRadio(float radio) {
        // Layout is requested only on a real change, so repeated equal calls cost nothing.
        if(radio != aspectRadio) {
            this.aspectRadio = radio;
            requestLayout();
        }
    }

    public void setAspectBaseOn(int radioBaseOn) {
        if(radioBaseOn != aspectBaseOn) {
            this.aspectBaseOn = radioBaseOn;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: base RADIO_BASE_H, ratio 1.5 and height EXACTLY 200 give width EXACTLY 300. Any
        // other base derives height instead, so width 400 at ratio 0.5 gives height 200. The
        // product is truncated, and the derived spec takes the other spec's mode.
        if(aspectRadio > 0f) {
            if(aspectBaseOn == RADIO_BASE_H) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(heightMeasureSpec) * aspectRadio)
                        , MeasureSpec.getMode(heightMeasureSpec));
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(widthMeasureSpec) * aspectRadio)
                        , MeasureSpec.getMode(widthMeasureSpec));
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
