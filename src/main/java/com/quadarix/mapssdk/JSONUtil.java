package com.quadarix.mapssdk;

/** JSON text helpers. */
public final class JSONUtil {
    private JSONUtil() {
    }

    /** True for null, blank text, or an empty JSON document ({}, [], null). */
    public static boolean isEmpty(String json) {
        if (json == null) return true;
        String s = json.trim();
        return s.isEmpty() || s.equals("{}") || s.equals("[]") || s.equals("null");
    }
}
