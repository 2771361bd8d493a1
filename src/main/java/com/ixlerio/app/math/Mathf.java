/*
 * Integer helpers, used statically.
 */
package com.ixlerio.app.math;

// Numeric helpers.

public final class Mathf {
    private Mathf() {
    }

    // value limited to [min, max].
    public static int clamp(int value, int min, int max) {
        // If min exceeds max the result is min: clamp(5, 10, 3) gives min(3, 5) = 3, then max(10,
        // 3) = 10.
        return Math.max(min, Math.min(max, value));
    }
}
