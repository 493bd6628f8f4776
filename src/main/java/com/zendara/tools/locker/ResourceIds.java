package com.zendara.tools.locker;

/**
 * Attribute arrays read with obtainStyledAttributes by the widgets that index them by number.
 * Each array lists its attrs in the index order the code reads and must be sorted by attr id:
 * the app attrs are declared in this order in res/values/attrs.xml, so aapt numbers them
 * ascending.
 */
public final class ResourceIds {

    public static final class Styleable {
        /** 0 title, 1 title colour, 2 background colour, 3 background drawable, 4 right button
         *  (drawable or text), 5 back icon, 6 back icon tint, 7 hide back, 8 hide divider. */
        public static final int[] Titlebar = R.styleable.Titlebar;
        /** 0 ratio, 1 base (1: width from height, else height from width). */
        public static final int[] AspectRadioFrameLayout = R.styleable.AspectRadioFrameLayout;

        /** CarrierPreference: 0 icon, 1 title, 2 checker class, 3 title colour, 4 summary,
         *  5 summary colour, 6 toggle, 7 arrow, 8 no divider, 9 dot, 10 done. */
        public static final int[] Preference = {
                R.attr.prefIcon, R.attr.prefTitle, R.attr.prefChecker, R.attr.prefTitleColor,
                R.attr.prefSummary, R.attr.prefSummaryColor, R.attr.prefShowToggle,
                R.attr.prefShowArrow, R.attr.prefHideDivider, R.attr.prefShowDot,
                R.attr.prefShowDone
        };

        /** base.widget.Switch: 0 thumb, 1 track, 2 thumb text padding, 3 min width, 4 padding. */
        public static final int[] Switch = {
                R.attr.switchThumb, R.attr.switchTrack, R.attr.switchThumbTextPadding,
                R.attr.switchMinWidth, R.attr.switchPadding
        };

        /** LockerTextClock: 0 12-hour format, 1 24-hour format, 2 time zone. */
        public static final int[] TextClock = {
                android.R.attr.format12Hour, android.R.attr.format24Hour, android.R.attr.timeZone
        };
    }
}
