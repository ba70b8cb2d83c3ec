package com.lanrilor.sdk.profile;

import java.util.ArrayList;
import java.util.List;

/**
 * Analytics events the app reports to the agent in one call.
 */
public class AnalyticsEventQueue {
    private final String packageName;
    /**
     * The list starts empty, and the package name is fixed at construction.
     */
    private final List<AnalyticsEvent> events = new ArrayList<>();

    public AnalyticsEventQueue(String packageName) {
        this.packageName = packageName;
    }
}
