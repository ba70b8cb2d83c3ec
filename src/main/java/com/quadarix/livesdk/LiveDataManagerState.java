package com.quadarix.livesdk;

/**
 * LiveDataManager connection state
 * @see LiveDataManager
 * @see OnLiveDataManagerStateChangedListener
 * @see LiveDataManager#getLiveDataManagerState()
 */
public enum LiveDataManagerState {
    CONNECTING,
    CONNECTED,
    /**
     * Connection closed.
     */
    DISCONNECTED,
    /**
     * Connection is being disconnected.
     */
    DISCONNECTING,
    /**
     * getLiveDataManagerState never returns ERROR.
     */
    ERROR
}
