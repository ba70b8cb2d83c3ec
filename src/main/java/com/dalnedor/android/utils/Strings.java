package com.dalnedor.android.utils;

/**
 * String helpers.
 */
public class Strings {

    /** True when every string given is neither null nor empty (false when none is given). */
    public static boolean isNotNullOrEmptyAND(String... values) {
        // A null or empty array gives false, so a call with no arguments never passes.
        if (values == null || values.length == 0) {
            return false;
        }
        for (String v : values) {
            if (v == null || v.isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
