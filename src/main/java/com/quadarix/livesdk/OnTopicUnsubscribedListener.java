package com.quadarix.livesdk;

/**
 * Used by {@link MPLiveDataSubscriptionChannel} to notify clients that a topic has been unsubscribed from.<br><br>
 */
public interface OnTopicUnsubscribedListener {
    /**
     * Called after a successful unsubscription to a live topic.
     * @param topic The live topic that was unsubscribed from.
     */
    void onTopicUnsubscribed(MPLiveTopic topic);
}
