package com.belsaro.mdc.android.util.metrics;

/**
 * Unit of the values a metric collects.
 */
public enum MetricsUnit {
    /**
     * name() is sent as the "unit" value, so renaming a constant changes the upload.
     */
    TIME_MS
}
