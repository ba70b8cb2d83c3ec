package com.belsaro.mdc.android.model.eventbus;

import java.util.HashMap;
import java.util.Map;

/**
 * Event for a push message received on an internal topic: the sender (the topic, as the push service
 * gives it) and the message's data, copied so later changes to the received map don't reach
 * subscribers.
 */
public class MessageTopicEvent {
    private final String topic;
    private final Map<String, String> data;

    public MessageTopicEvent(String topic, Map<String, String> data) {
        // A null topic becomes "", so getTopic never returns null.
        this.topic = topic == null ? "" : topic;
        // A null map becomes an empty one. The copy is shallow, which is enough because keys and
        // values are Strings.
        this.data = data == null ? new HashMap<String, String>() : new HashMap<String, String>(data);
    }

    public String getTopic() {
        return topic;
    }

    @Override
    public String toString() {
        return "MessageTopicEvent{" + "topic='" + topic + '\'' + ", data=" + data + '}';
    }
}
