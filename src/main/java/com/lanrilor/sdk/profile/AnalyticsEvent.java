/*
 * Holds one analytics key/value pair and the time it was created, in milliseconds since the epoch;
 * setDate can replace that time afterwards.
 */
package com.lanrilor.sdk.profile;

/**
 * SDK specific analytics event class
 */
public class AnalyticsEvent {
    private String analyticsKey;
    private String analyticsValue;
    /**
     * represents date of event occurrence
     */
    private long date;

    public AnalyticsEvent(String analyticsKey, String analyticsValue) {
        this.analyticsKey = analyticsKey;
        this.analyticsValue = analyticsValue;
        // The time is taken when the object is built, so an event made ahead of time keeps that
        // moment unless setDate overrides it.
        this.date = System.currentTimeMillis();
    }

    public String getAnalyticsKey() {
        return analyticsKey;
    }

    public String getAnalyticsValue() {
        return analyticsValue;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }
}
