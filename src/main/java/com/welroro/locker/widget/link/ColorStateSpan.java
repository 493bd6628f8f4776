package com.welroro.locker.widget.link;

import android.content.res.ColorStateList;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

/**
 * Colours a run of text from colour state lists, so the run looks pressed while LinkMovement
 * reports a finger on it. A null list leaves that colour (text or background) as it is.
 */
public class ColorStateSpan extends CharacterStyle implements UpdateAppearance {
    private static final int[] PRESSED = {android.R.attr.state_pressed};
    private static final int[] NORMAL = {};

    private final ColorStateList textColors;
    private final ColorStateList backgroundColors;
    boolean pressed;

    public ColorStateSpan(ColorStateList textColors, ColorStateList backgroundColors) {
        this.textColors = textColors;
        this.backgroundColors = backgroundColors;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        int[] state = pressed ? PRESSED : NORMAL;
        if (textColors != null) {
            tp.setColor(textColors.getColorForState(state, textColors.getDefaultColor()));
        }
        if (backgroundColors != null) {
            tp.bgColor = backgroundColors.getColorForState(state, backgroundColors.getDefaultColor());
        }
    }
}
