package com.zendara.tools.locker.gesture;

/**
 * Builds a hash code from field values: starts at initial and, for each value, multiplies by
 * multiplier and adds the value's hash.
 */
public class HashBuilder {
    private final int multiplier;
    private int total;

    public HashBuilder(int initial, int multiplier) {
        this.total = initial;
        this.multiplier = multiplier;
    }

    public HashBuilder append(Object[] values) {
        if (values == null) {
            total = total * multiplier;
        } else {
            for (Object value : values) {
                total = total * multiplier + (value == null ? 0 : value.hashCode());
            }
        }
        return this;
    }

    public HashBuilder append(boolean value) {
        total = total * multiplier + (value ? 0 : 1);
        return this;
    }

    public HashBuilder append(int value) {
        total = total * multiplier + value;
        return this;
    }

    public HashBuilder append(long value) {
        total = total * multiplier + (int) (value ^ (value >>> 32));
        return this;
    }

    public int toHashCode() {
        return total;
    }
}
