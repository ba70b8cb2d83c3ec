package com.lanrilor.sdk.profile;

import java.util.ArrayList;
import java.util.List;

/**
 * Analytics events the app reports to the agent in one call.
 */
public class AnalyticsEventQueue {
    private final String packageName;
    private final List<AnalyticsEvent> events = new ArrayList<>();

    public AnalyticsEventQueue(String packageName) {
        this.packageName = packageName;
    }

    public void add(AnalyticsEvent event) {
        events.add(event);
    }

    public String getPackageName() {
        return packageName;
    }

    public List<AnalyticsEvent> getEvents() {
        return events;
    }
}
