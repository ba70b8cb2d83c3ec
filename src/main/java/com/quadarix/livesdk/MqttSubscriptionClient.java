/*
 * Wraps a Paho MQTT async client that connects to the live data broker, subscribes and
 * unsubscribes topics, and turns incoming messages into LiveUpdate objects for a single
 * SubscriptionClientListener. The Paho client is created on the first connect and reused after
 * that. Its message callback is registered only once, at that point. Connect and disconnect block
 * until Paho finishes. Subscribe and unsubscribe return at once and report their result through
 * the listener. subscribeTopic connects first when needed, but unsubscribeTopic and disconnect
 * expect connect to have created the client.
 */
package com.quadarix.livesdk;

import android.os.Build;

import com.google.gson.Gson;
import com.quadarix.mapssdk.errors.MIError;

import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MqttSubscriptionClient extends SubscriptionClient {

    private final String protocol = "mqtt";
    private MqttAsyncClient client;
    /**
     * QoS 1 is MQTT at-least-once delivery, so a listener may get the same message more than once.
     */
    private final int qos = 1;
    /**
     * In-flight message state is kept only in memory and is lost when the process ends.
     */
    private MemoryPersistence persistence;
    /**
     * The id is generated once per instance, so every reconnect reuses it. A session kept with
     * clean session off depends on that.
     */
    private final String clientId = MqttClient.generateClientId();

    /**
     * Package-private so that MqttConnectActionListener can read it.
     */
    SubscriptionClientListener listener;

    MqttSubscriptionClient () {
        persistence = new MemoryPersistence();

    }

    @Override
    public void connect(boolean clearSession) throws MqttException {

        // The client and its callback are set up only once. Later calls reuse them, even if the
        // broker setting has changed since.
        if (client == null) {
            String broker = LiveDataSettings.broker();
            client =  new MqttAsyncClient(broker, clientId, persistence);
            client.setCallback(new MqttCallback() {
                @Override
                public void connectionLost(Throwable throwable) {
                    if (listener != null) listener.onError(new MIError(MIError.LIVEDATA_CONNECTION_LOST, "Lost connection to server"));
                }

                @Override
                public void messageArrived(String s, MqttMessage mqttMessage) {
                    // Any exception while decoding is caught and printed, and that message never
                    // reaches the listener.
                    try {
                        String json = new String(mqttMessage.getPayload());
                        LiveTopic topic = new LiveTopic(s);
                        LiveUpdate update = (new Gson()).fromJson(json, LiveUpdate.class);
                        // For this data set the payload is parsed again as CiscoDNAEntry, and the
                        // result replaces the generic update with one built from a position entry.
                        if (topic.getDataset().equals("ciscodna")) {
                            CiscoDNAEntry ciscoDNAEntry = (new Gson()).fromJson(json, CiscoDNAEntry.class);
                            update = new LiveUpdate(ciscoDNAEntry);
                        }
                        if (listener != null) {
                            listener.onLiveUpdateReceived(topic, update);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {}
            });
        }

        MqttConnectOptions options = new MqttConnectOptions();
        // On API level 21 and below, an explicit TLS socket factory and the platform's default
        // hostname verifier are supplied.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            options.setSocketFactory(createSslSocketFactory());
            options.setSSLHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
        }
        options.setCleanSession(clearSession);
        // Together with automatic reconnect, this caps the wait between reconnect attempts at 2000
        // ms.
        options.setMaxReconnectDelay(2000);
        options.setAutomaticReconnect(true);
        // No more than 10 unacknowledged messages can be in flight at once.
        options.setMaxInflight(10);

        // CONNECTING is reported before the attempt. MqttConnectActionListener then reports
        // CONNECTED or DISCONNECTED.
        if (listener != null) listener.onSubscriptionClientStateChanged(SubscriptionClientState.CONNECTING);
        // Blocks the calling thread until the connect attempt completes.
        client.connect(options, null, new MqttConnectActionListener(this)).waitForCompletion();

    }

    @Override
    public void disconnect() throws MqttException {
        // When the client is not connected, nothing happens and no state change is reported.
        if (client.isConnected()) {

            if (listener != null) listener.onSubscriptionClientStateChanged(SubscriptionClientState.DISCONNECTING);
            // A quiesce timeout of 1 ms gives outstanding work almost no time to finish before the
            // connection closes.
            client.disconnect(1, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken iMqttToken) {
                    if (listener != null) listener.onSubscriptionClientStateChanged(SubscriptionClientState.DISCONNECTED);
                }

                @Override
                public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                    if (listener != null) listener.onError(new MIError(MIError.LIVEDATA_CONNECTION_FAILED, "Failed to disconnect to server"));
                }
            }).waitForCompletion();
        }
    }

    @Override
    public void subscribeTopic(MPLiveTopic topic) throws MqttException {
        if (!isConnected()) {
            // A missing connection is opened with clean session off, so the broker keeps the
            // session for this client id.
            this.connect(false);
        }

        // Returns without waiting. Success or failure is reported to the listener together with
        // the topic.
        client.subscribe(topic.topicString(), qos, null, new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken iMqttToken) {
                if (listener != null) listener.onTopicSubscribed(topic);
            }

            @Override
            public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                if (listener != null) listener.onTopicSubscribeError(new MIError(MIError.LIVEDATA_SUBSCRIPTION_FAILED, String.format("Unable to subscribe to topic '%s'", topic.topicString())), topic);
            }
        });

    }

    @Override
    public void unsubscribeTopic(MPLiveTopic topic) throws MqttException {
        // Unlike subscribeTopic, this does not connect first. It relies on connect having created
        // the client.
        client.unsubscribe(topic.topicString(), null, new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken iMqttToken) {
                if (listener != null) listener.onTopicUnsubscribed(topic);
            }

            @Override
            public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                if (listener != null) listener.onTopicUnsubscribeError(new MIError(MIError.LIVEDATA_UNSUBSCRIPTION_FAILED, String.format("Unable to unsubscribe to topic '%s'", topic.topicString())), topic);
            }
        });

    }

    @Override
    public void setSubscriptionListener(SubscriptionClientListener listener) {
        this.listener = listener;
    }

    @Override
    public SubscriptionClientListener getSubscriptionListener() {
        return this.listener;
    }

    @Override
    public boolean isConnected() {
        // Reports false until connect has created the client.
        if (client == null) return false;
        return client.isConnected();
    }

    @Override
    boolean hasClient() {
        return client != null;
    }

    private SSLSocketFactory createSslSocketFactory() {
        try {
            // Null key and trust managers make the context use the platform defaults.
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, null, new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception ex) {
            // A setup failure is rethrown unchecked, so it escapes connect rather than being
            // reported through the listener.
            throw new RuntimeException(ex);
        }
    }

}
