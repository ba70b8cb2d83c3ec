/*
 * Callback that receives the new LiveDataManagerState when the manager's state changes.
 */
package com.quadarix.livesdk;

public interface OnLiveDataManagerStateChangedListener {
    void onLiveDataManagerStateChanged(LiveDataManagerState state);
}
