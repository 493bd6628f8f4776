/*
 * Three ordered win levels, from NO_WIN through WIN to BIG_WIN.
 */
package com.lanvavik.launcher.newlucky.slot;

public enum WinLevel {
    NO_WIN, WIN, BIG_WIN
}
