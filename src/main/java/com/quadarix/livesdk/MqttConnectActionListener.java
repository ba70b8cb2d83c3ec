/*
 * Reports the result of an MQTT connect attempt to the owning subscription client's listener as a
 * state change. On failure it also reports an error.
 */
package com.quadarix.livesdk;

import com.quadarix.mapssdk.errors.MIError;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

final class MqttConnectActionListener implements IMqttActionListener {

    final MqttSubscriptionClient subscriptionClient;

    MqttConnectActionListener(MqttSubscriptionClient subscriptionClient) {
        this.subscriptionClient = subscriptionClient;
    }

    @Override
    public final void onSuccess(IMqttToken iMqttToken) {
        // The client reports CONNECTING before it starts the attempt, so this completes that
        // sequence.
        if (subscriptionClient.listener != null) subscriptionClient.listener.onSubscriptionClientStateChanged(SubscriptionClientState.CONNECTED);
    }

    @Override
    public final void onFailure(IMqttToken iMqttToken, Throwable throwable) {
        // Both calls check for a null listener, because the listener may be unset.
        if (subscriptionClient.listener != null) subscriptionClient.listener.onSubscriptionClientStateChanged(SubscriptionClientState.DISCONNECTED);
        if (subscriptionClient.listener != null) subscriptionClient.listener.onError(new MIError(MIError.LIVEDATA_CONNECTION_FAILED, "Failed to disconnect to server"));
    }
}
