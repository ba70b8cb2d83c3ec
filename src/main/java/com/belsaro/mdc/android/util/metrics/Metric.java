package com.belsaro.mdc.android.util.metrics;

import com.google.gson.JsonObject;

/**
 * A collected measure that can be registered and read as a snapshot.
 */
public abstract class Metric {

    /**
     * These are set by MetricsCollector.Builder.register and are null before that. The collector
     * calls values() and reset() while holding the metric's own lock.
     */
    String mName;
    String mLabel;
    MetricsUnit mUnit;

    /** @return the current values as JSON (name, label and unit are added by the collector) */
    protected abstract JsonObject values();

    /** Empties the collected values. */
    protected abstract void reset();
}
