/*
 * Identifies which of the three slot reels a call addresses.
 */
package com.lanvavik.launcher.newlucky.slot;

public enum ReelSide {
    LEFT,
    MIDDLE,
    RIGHT,
}
