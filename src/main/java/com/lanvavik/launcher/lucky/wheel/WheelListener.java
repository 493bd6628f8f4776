package com.lanvavik.launcher.lucky.wheel;

/**
 * Told when a wheel starts scrolling and when it has settled on an item.
 */
public interface WheelListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
