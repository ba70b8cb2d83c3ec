package com.quadarix.livesdk;

import com.quadarix.mapssdk.errors.MIError;

/**
 * Interface for MQTT Subscription Client Listener to minimize internal dependency.<br><br>
 */
public interface SubscriptionClientListener {
    /**
     * Called after the subscription client state changes
     * @param state the client state
     */
    void onSubscriptionClientStateChanged(SubscriptionClientState state);

    /**
     * Called when an new error occurs
     * @param error error details
     */
    void onError(MIError error);

    /**
     * Received a new live update
     * @param topic the topic
     * @param liveUpdate live update
     */
    void onLiveUpdateReceived(MPLiveTopic topic, LiveUpdate liveUpdate);

    /**
     * Topic successfully subscribed
     * @param topic the topic
     */
    void onTopicSubscribed(MPLiveTopic topic);

    /**
     * Topic subscribe failure
     * @param error error details
     * @param topic the topic
     */
    void onTopicSubscribeError(MIError error, MPLiveTopic topic);

    /**
     * Topic successfully unsubscribed
     * @param topic the topic
     */
    void onTopicUnsubscribed(MPLiveTopic topic);

    /**
     * Topic unsubscribe failure
     * @param error error details
     * @param topic the topic
     */
    void onTopicUnsubscribeError(MIError error, MPLiveTopic topic);
}
