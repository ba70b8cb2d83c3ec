package com.quadarix.mapssdk;

/** JSON text helpers. */
public final class JSONUtil {
    private JSONUtil() {
    }

    /** True for null or blank text (an empty body); "[]", e.g. a live state with no updates, is a document. */
    public static boolean isEmpty(String json) {
        if (json == null) return true;
        // Whitespace-only text counts as empty: "  \n" is empty, "[]" is not.
        String s = json.trim();
        return s.isEmpty();
    }
}
