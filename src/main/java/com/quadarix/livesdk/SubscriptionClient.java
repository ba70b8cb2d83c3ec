package com.quadarix.livesdk;

/**
 * Interface for MQTT Subscription Client to minimize internal dependency.<br><br>
 */
abstract class SubscriptionClient {
    /**
     * Set listener
     * @param listener listener to implement
     */
    abstract void setSubscriptionListener(SubscriptionClientListener listener);

    /**
     * Get the listener
     * @return the listener
     */
    abstract SubscriptionClientListener getSubscriptionListener();

    /**
     * Connect to server and subscribe to topics
     * @throws Exception Connection failed
     */
    abstract void connect(boolean globalSync) throws Exception;

    /**
     * Disconnect from server
     * @throws Exception Disconnecting failed
     */
    abstract void disconnect() throws Exception;

    /**
     * Subscribe to a new topic
     * @param topic topic to subscribe to
     * @throws Exception Subscribing failed
     */
    abstract void subscribeTopic(MPLiveTopic topic) throws Exception;

    /**
     * Unsubscribe an existing topic
     * @param topic topic to unsubscribe from
     * @throws Exception Unsubscribing failed
     */
    abstract void unsubscribeTopic(MPLiveTopic topic) throws Exception;

    /**
     * Get connection state
     * @return true for connected, else false
     */
    abstract boolean isConnected();

    /**
     * If client is not instantiated then it is null
     * @return has client
     */
    abstract boolean hasClient();
}
