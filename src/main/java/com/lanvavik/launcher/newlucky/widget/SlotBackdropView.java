package com.lanvavik.launcher.newlucky.widget;

import android.content.Context;
import android.widget.ImageView;

import com.lanvavik.launcher.newlucky.slot.SlotMachineRenderer;

/**
 * The slot machine's static art (frame, panels, banner, and outside simple mode the lights and hold
 * buttons), drawn once into a screen-sized bitmap by SlotMachineRenderer.
 */
public class SlotBackdropView extends ImageView {

    public SlotBackdropView(Context context, boolean simpleMode) {
        super(context);
        setScaleType(ScaleType.FIT_XY);
        setImageBitmap(SlotMachineRenderer.createBackground(context, simpleMode));
    }
}
