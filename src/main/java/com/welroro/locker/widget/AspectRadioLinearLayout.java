/*
 * Gives a LinearLayout a fixed aspect ratio by deriving one measure spec from the other, reading
 * its ratio and base from the same AspectRadioFrameLayout styleable attributes. A ratio of zero or
 * less measures the layout as a plain LinearLayout.
 */
package com.welroro.locker.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zendara.tools.locker.ResourceIds;

public class AspectRadioLinearLayout extends LinearLayout {
    // width is derived from the height
    private static final int RADIO_BASE_H = 1;

    /**
     * Zero means no ratio; it stays so unless the attributes or setAspectRadio give a positive
     * value.
     */
    private float aspectRadio;
    private int aspectBaseOn = RADIO_BASE_H;

    public AspectRadioLinearLayout(Context context) {
        super(context);
    }

    public AspectRadioLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Index 0 is the ratio (default 0) and index 1 the base (default RADIO_BASE_H).
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.AspectRadioFrameLayout, defStyle, 0);
        setAspectRadio(typedArray.getFloat(0, 0f));
        setAspectBaseOn(typedArray.getInt(1, RADIO_BASE_H));
        typedArray.recycle();
    }

    public AspectRadioLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setAspectRadio(float radio) {
        if(radio != aspectRadio) {
            this.aspectRadio = radio;
            requestLayout();
        }
    }

    public void setAspectBaseOn(int radioBaseOn) {
        // Only a changed value triggers requestLayout.
        if(radioBaseOn != aspectBaseOn) {
            this.aspectBaseOn = radioBaseOn;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: base RADIO_BASE_H, ratio 0.75 and height AT_MOST 400 give width AT_MOST 300.
        // With another base, width EXACTLY 333 at ratio 1.5 gives height EXACTLY 499, because the
        // cast truncates 499.5. An UNSPECIFIED source of size 0 yields size 0.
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
