package com.quadarix.livesdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Follows the activities of the application and tells its listener when the application comes to
 * the foreground (an activity started while none was) or goes to the background (the last started
 * activity stopped).
 */
class ApplicationLifecycleListener implements Application.ActivityLifecycleCallbacks {

    interface OnApplicationActiveListener {
        void onApplicationStateChanged(boolean active);
    }

    private final OnApplicationActiveListener listener;
    /**
     * This counts activities that have started and not yet stopped. The framework calls these
     * methods on the main thread, so there is no locking.
     */
    private int startedActivities;

    ApplicationLifecycleListener(OnApplicationActiveListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment tests the count before adding, so only the step from 0 to 1 reports
        // foreground. E.g. A starts (0→1, true), then B starts (1→2, no call).
        if (startedActivities++ == 0 && listener != null) {
            listener.onApplicationStateChanged(true);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps the count from going below zero when a stop arrives without a matching
        // start. Only the step from 1 to 0 reports background.
        if (startedActivities > 0 && --startedActivities == 0 && listener != null) {
            listener.onApplicationStateChanged(false);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
