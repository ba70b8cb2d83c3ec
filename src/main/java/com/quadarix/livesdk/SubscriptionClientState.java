package com.quadarix.livesdk;

/**
 * The state of a {@link com.quadarix.livesdk.MPLiveDataSubscriptionChannel}.<br><br>
 */
public enum SubscriptionClientState {
    /**
     * Indicates that the channel is trying to connect<br><br>
     */
    CONNECTING,
    /**
     * Indicates that the channel is connected and ready to subscribe to topics<br><br>
     */
    CONNECTED,
    /**
     * Indicates that the channel is disconnecting<br><br>
     */
    DISCONNECTING,
    /**
     *  Indicates that the channel is disconnected<br><br>
     */
    DISCONNECTED
}
