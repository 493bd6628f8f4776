package com.zendara.tools.locker;

/**
 * Resource ids that the views read by position. Each styleable array lists its attributes in
 * ascending id order, which is the order they are declared in res/values/attrs.xml.
 */
public final class ResourceIds {

    public static final class Styleable {
        /** 0 title, 1 title colour, 2 background colour, 3 background drawable, 4 right button
         *  (drawable or text), 5 back icon, 6 back icon tint, 7 hide back, 8 hide divider. */
        public static final int[] Titlebar = R.styleable.Titlebar;
        /** 0 ratio, 1 base (1: width from height, else height from width). */
        public static final int[] AspectRadioFrameLayout = R.styleable.AspectRadioFrameLayout;
    }
}
