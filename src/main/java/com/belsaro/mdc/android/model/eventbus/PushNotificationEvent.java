/*
 * Mutable event for a received push message: sender, a topic flag and the payload. Fields are set
 * in the constructor and can be replaced through setters, so a receiver that changes one alters it
 * for anyone else holding the same object. toString quotes the sender and prints the payload
 * through its own toString.
 */
package com.belsaro.mdc.android.model.eventbus;

import com.belsaro.mdc.android.messaging.MdcNotificationPayload;

public class PushNotificationEvent {
    private String from;
    private boolean isTopic;
    private MdcNotificationPayload message;
    public PushNotificationEvent(String from, boolean isTopic, MdcNotificationPayload message){
        this.from = from;
        this.isTopic = isTopic;
        this.message = message;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public boolean isTopic() {
        return isTopic;
    }

    public void setTopic(boolean topic) {
        isTopic = topic;
    }

    public MdcNotificationPayload getMessage() {
        return message;
    }

    public void setMessage(MdcNotificationPayload message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "PushNotificationEvent{" +
                "from='" + from + '\'' +
                ", isTopic=" + isTopic +
                ", message=" + message +
                '}';
    }
}
