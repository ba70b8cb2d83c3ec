/*
 * Callback with no arguments, told that work scheduler tasks have started.
 */
package com.quadarix.mapssdk;

public interface OnWorkSchedulerTasksStartedListener {
    void onWorkSchedulerTasksStarted();
}
