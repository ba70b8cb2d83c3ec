/*
 * Stand-in for the MapsPeople "micommon" core library (com.mapspeople.micommon), which no registry serves.
 * Pure Java replacement of the members the quadarix SDK calls; see MILibrary.
 */
package com.mapspeople.micommon;

import java.util.ArrayList;
import java.util.List;

/** A free-text query (matched case-insensitively against names, aliases and text properties), an optional
 *  point results are ordered by distance to, and optionally the property keys to search. */
public class MIQuery {
    private final String mText;
    private final MICoordinate mNear;
    private final List<String> mProperties;

    public MIQuery() { this(null, null, null); }

    public MIQuery(String text, MICoordinate near, List<String> properties) {
        mText = text;
        mNear = near;
        mProperties = properties != null ? properties : new ArrayList<String>();
    }

    public String getText() { return mText; }
    public MICoordinate getNear() { return mNear; }

    /** 0 = no match; higher = better (3 exact, 2 prefix, 1 contains). Without text every location matches (1). */
    int score(MILocation loc) {
        if (mText == null || mText.trim().isEmpty()) return 1;
        String q = mText.trim().toLowerCase();
        int best = 0;
        for (MITextProperty p : loc.getTextProperties()) {
            if (!mProperties.isEmpty() && !mProperties.contains(p.getKey())) continue;
            best = Math.max(best, match(q, p.getValue()));
        }
        if (mProperties.isEmpty() || mProperties.contains("aliases")) {
            for (String a : loc.getAliases()) best = Math.max(best, match(q, a));
        }
        return best;
    }

    private static int match(String q, String v) {
        if (v == null) return 0;
        String s = v.toLowerCase();
        if (s.equals(q)) return 3;
        if (s.startsWith(q)) return 2;
        return s.contains(q) ? 1 : 0;
    }
}
