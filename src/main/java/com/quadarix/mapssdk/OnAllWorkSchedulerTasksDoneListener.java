/*
 * Callback with one method, onAllTasksDone, for finished scheduled work.
 */
package com.quadarix.mapssdk;

public interface OnAllWorkSchedulerTasksDoneListener {
    void onAllTasksDone();
}
