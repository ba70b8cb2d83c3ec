/*
 * Integer helpers: truncating division, remainder, cyclic predecessor index and row-major offset;
 * for example wrapIndex(0, 4) returns 3 and wrapIndex(2, 4) returns 1.
 */
package com.dalnedor.android.namirialfeastylus;

public final class IndexMath {
    public static int divide(int x, int y) {
        return x / y;
    }

    public static int remainder(int x, int y) {
        return x % y;
    }

    public static int wrapIndex(int i, int n) {
        return (i + n - 1) % n;
    }

    public static int linearIndex(int row, int col, int stride) {
        return row * stride + col;
    }
}
