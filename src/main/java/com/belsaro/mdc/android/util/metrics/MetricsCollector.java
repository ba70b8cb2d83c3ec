package com.belsaro.mdc.android.util.metrics;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The registry of the app's metrics: each one is built with a {@link Builder} and registered here, so that
 * {@link MetricsUploader} can read a snapshot of all of them.
 */
public class MetricsCollector {

    /**
     * The list is static and only ever added to, so a metric stays registered for the life of the
     * process. Access is guarded by locking the list.
     */
    private static final List<Metric> mMetrics = new ArrayList<>();

    public static class Builder {
        private String mName;
        private String mLabel;
        private MetricsUnit mUnit;

        public Builder setName(String name) {
            mName = name;
            return this;
        }

        public Builder setLabel(String label) {
            mLabel = label;
            return this;
        }

        public Builder setUnit(MetricsUnit unit) {
            mUnit = unit;
            return this;
        }

        /**
         * This copies the builder's current settings, so one builder can register several metrics.
         * The metric itself is returned for direct use.
         */
        public <T extends Metric> T register(T metric) {
            metric.mName = mName;
            metric.mLabel = mLabel;
            metric.mUnit = mUnit;
            synchronized (mMetrics) {
                mMetrics.add(metric);
            }
            return metric;
        }
    }

    /** @return every registered metric with its values; when reset is set, the values start again from empty */
    static JsonArray snapshot(boolean reset) {
        JsonArray array = new JsonArray();
        // The lock order is the list first, then each metric.
        synchronized (mMetrics) {
            for (Metric metric : mMetrics) {
                JsonObject json;
                // This is the same lock as the metrics' synchronized add, so reading and emptying
                // form one step and no value added between them is lost.
                synchronized (metric) {
                    json = metric.values();
                    if (reset) metric.reset();
                }
                json.addProperty("name", metric.mName);
                json.addProperty("label", metric.mLabel);
                // A metric with no unit gets a JSON null.
                json.addProperty("unit", metric.mUnit != null ? metric.mUnit.name() : null);
                array.add(json);
            }
        }
        return array;
    }
}
