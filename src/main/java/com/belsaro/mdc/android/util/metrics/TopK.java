/*
 * Keeps, for each key, the highest value seen, and holds at most mK keys, highest value first. The
 * list is re-sorted on every add, and the last entry is dropped when the list grows past mK.
 */
package com.belsaro.mdc.android.util.metrics;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the k highest values added, with their keys.
 */
public class TopK extends Metric {

    public enum TopKStoreType {
        /** each key keeps its highest value */
        MinMax
    }

    private final TopKStoreType mStoreType;
    private final int mK;
    private final List<Object[]> mEntries = new ArrayList<>();

    public TopK(TopKStoreType storeType, int k) {
        mStoreType = storeType;
        mK = k;
    }

    public synchronized void add(String key, long value) {
        for (Object[] entry : mEntries) {
            if (entry[0].equals(key)) {
                // A lower or equal value for a known key changes nothing, and the size does not
                // grow, so no eviction is needed.
                if (value > (Long) entry[1]) entry[1] = value;
                sort();
                return;
            }
        }
        mEntries.add(new Object[]{key, value});
        sort();
        // The dropped entry is the lowest after sorting, which may be the one just added: with k =
        // 2 holding 9 and 7, adding 3 leaves 9 and 7.
        if (mEntries.size() > mK) mEntries.remove(mEntries.size() - 1);
    }

    private void sort() {
        Collections.sort(mEntries, (a, b) -> Long.compare((Long) b[1], (Long) a[1]));
    }

    @Override
    protected JsonObject values() {
        JsonObject json = new JsonObject(), top = new JsonObject();
        for (Object[] entry : mEntries) top.addProperty((String) entry[0], (Long) entry[1]);
        json.addProperty("type", mStoreType.name());
        json.add("top", top);
        return json;
    }

    @Override
    protected void reset() {
        mEntries.clear();
    }
}
