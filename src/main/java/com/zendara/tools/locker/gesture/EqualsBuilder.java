/*
 * Folds each appended pair into one flag that starts true and stays false after the first unequal
 * pair, and the && then skips later comparisons. isEquals reads the result once the chain is done.
 */
package com.zendara.tools.locker.gesture;

import java.util.Arrays;

/**
 * Compares field pairs; equal while every appended pair is equal (arrays element by element).
 */
public class EqualsBuilder {
    private boolean equals = true;

    public EqualsBuilder append(Object[] left, Object[] right) {
        // Arrays.equals counts two null arrays as equal and one null as unequal, and compares
        // elements with equals.
        equals = equals && Arrays.equals(left, right);
        return this;
    }

    public EqualsBuilder append(boolean left, boolean right) {
        equals = equals && left == right;
        return this;
    }

    public EqualsBuilder append(int left, int right) {
        equals = equals && left == right;
        return this;
    }

    public EqualsBuilder append(long left, long right) {
        equals = equals && left == right;
        return this;
    }

    public boolean isEquals() {
        return equals;
    }
}
