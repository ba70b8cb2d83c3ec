package com.quadarix.livesdk;

/**
 * Used by {@link MPLiveDataSubscriptionChannel} to notify clients that a topic has been successfully subscribed to.<br><br>
 */
public interface OnTopicSubscribedListener {
    /**
     * Called when a topic has been subscribed to
     * @param topic The topic that has been subscribed to
     */
    void onTopicSubscribed(MPLiveTopic topic);
}
