package com.quadarix.livesdk;

/**
 * Common contract for live topics and topic criteria used when subscribing, unsubscribing and
 * matching.
 */
public interface MPLiveTopic {
    /**
     * Boolean view indicating whether or not the topic instance is a criteria or not.
     *
     * @return A boolean indicating if the topic is a multi-level wildcard (aka an MPLiveTopicCriteria) or not
     */
    boolean isMultiLevelWildcard();

    /**
     * Converts the LiveTopic instance to a string, representing the pure MQTT topic path to use when subscribing or unsubscribing.
     *
     * @return The string value representation of the live topic instance, ready to be used for MQTT.
     */
    String topicString();

    /**
     * A method for evaluating if the current MPLiveTopic instance equals another ```MPLiveTopic``` instance.
     *
     * @param other The ```MPLiveTopic``` instance to compare with.
     * @return A ```Bool``` value indicating whether or not this topic instance equals another topic instance.
     */
    boolean equals(Object other);

    /**
     * Domain type property
     *
     * @return A string representing the domain type.
     */
    String getDomainType();

    /**
     * Evaluate if a ```MPLiveTopic``` instance matches
     * @param topic A MPLiveTopic instance
     * @return Boolean value indicating whether or not the ```MPLiveTopic``` matches the criteria of the current MPLiveTopicCriteria instance. If topic equals criteria, the result will be true.
     */
    boolean matchesCriteria(MPLiveTopic topic);
}
