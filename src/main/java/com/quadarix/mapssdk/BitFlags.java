/*
 * Keeps an int of bit flags that callers set, clear and test with masks.
 */
package com.quadarix.mapssdk;

final class BitFlags {
    private int flags = 0;

    final void setFlag(int flag) {
        flags |= flag;
    }

    final void clearFlag(int flag) {
        flags &= ~flag;
    }

    final boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }
}
