package com.quadarix.livesdk;

import com.quadarix.mapssdk.errors.MIError;

/**
 * Used by {@link MPLiveDataSubscriptionChannel}  to notify clients when an error occured while unsubscribing from a topic.<br><br>
 */
public interface OnTopicUnsubscribeErrorListener {
    /**
     * Called after a failed attempt to unsubscribe from a topic.
     * @param error The error that describes what went wrong
     * @param failedTopic The topic that unsubscribing was attempted on.
     */
    void onTopicUnsubscribeError(MIError error, MPLiveTopic failedTopic);
}
