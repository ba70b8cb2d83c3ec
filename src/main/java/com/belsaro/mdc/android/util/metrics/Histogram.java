package com.belsaro.mdc.android.util.metrics;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Counts values into buckets: bucket i holds the values up to bounds[i], the last one those above every bound.
 */
public class Histogram extends Metric {

    /** Bucket bounds for durations in milliseconds. */
    public static final long[] DEFAULT_DURATION_BOUNDS = {10, 50, 100, 250, 500, 1000, 2500, 5000, 10000, 30000};

    private final long[] mBounds;
    private final long[] mCounts;
    private long mSum;

    public Histogram(long[] bounds) {
        // The bounds are copied so later changes to the caller's array cannot move bucket edges.
        // They must be ascending for the scan in add.
        mBounds = bounds.clone();
        mCounts = new long[bounds.length + 1];
    }

    public synchronized void add(long value) {
        // Bounds are inclusive. With the default bounds, 50 goes to bucket 1, 51 to bucket 2, and
        // 40000 to the last bucket.
        int i = 0;
        while (i < mBounds.length && value > mBounds[i]) i++;
        mCounts[i]++;
        mSum += value;
    }

    @Override
    protected JsonObject values() {
        JsonObject json = new JsonObject();
        JsonArray bounds = new JsonArray(), counts = new JsonArray();
        for (long bound : mBounds) bounds.add(bound);
        for (long count : mCounts) counts.add(count);
        json.add("bounds", bounds);
        json.add("counts", counts);
        json.addProperty("sum", mSum);
        return json;
    }

    @Override
    protected void reset() {
        java.util.Arrays.fill(mCounts, 0);
        mSum = 0;
    }
}
