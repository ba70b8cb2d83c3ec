/*
 * Keeps this device's Firebase Cloud Messaging topic subscriptions in line with a wanted list,
 * through one shared instance. Internal topics are fixed names for the app's own timed jobs and
 * the sync never drops them; user topics come from callers. setSubscribedTopics gets the Firebase
 * token, asks the MDC server which topics it already links to that token, then calls
 * unsubscribeFromTopic and subscribeToTopic for the differences. Every subscribe and unsubscribe
 * runs asynchronously and its outcome is only logged, so callers get no result back.
 */
package com.belsaro.mdc.android.messaging;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.network.client.MdcHttpClient;
import com.belsaro.mdc.android.network.client.MdcHttpRequest;
import com.belsaro.mdc.android.network.client.MdcHttpRequestCallback;
import com.belsaro.mdc.android.network.client.MdcHttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import okhttp3.Request;

public class FrBaseTopics {
    private static final String TAG = "FR_BASE_TOPICS";

    /**
     * Topic names as the messaging backend knows them; each numeric suffix is the number of
     * seconds in the constant's name, for example 300 for five minutes.
     */
    public static final String TOPIC_LOCATION_TRACKER_30_SECS   = "mdcLocationTracker-30";
    public static final String TOPIC_INTERVAL_1_MINUTE          = "interval-60";
    public static final String TOPIC_INTERVAL_5_MINUTES         = "interval-300";
    public static final String TOPIC_BEACON_30_SECS             = "mdcBeaconLocationAlarm-30";
    public static final String TOPIC_INTERVAL_30_SECS           = "interval-30";

    /**
     * A fixed-size list from Arrays.asList, so add or remove throws and the internal set can only
     * change here. setSubscribedTopics skips these names when it removes topics the server lists.
     */
    public static final List<String> INTERNAL_TOPICS = Arrays.asList(TOPIC_BEACON_30_SECS,
                                                                      TOPIC_LOCATION_TRACKER_30_SECS,
                                                                      TOPIC_INTERVAL_30_SECS,
                                                                      TOPIC_INTERVAL_1_MINUTE,
                                                                      TOPIC_INTERVAL_5_MINUTES);

    private static FrBaseTopics instance;

    private FrBaseTopics() {
    }

    /**
     * Creates the single instance on the first call and returns that same object on every later
     * call.
     */
    public static FrBaseTopics getInstance() {
        if (instance == null) {
            instance = new FrBaseTopics();
        }
        return instance;
    }

    /**
     * Exact, case-sensitive match against the five internal names; a null topic gives false.
     */
    public static boolean isInternal(String topic){
        return INTERNAL_TOPICS.contains(topic);
    }


    /**
     * Starts an asynchronous Firebase subscription and returns at once; the completion listener
     * only logs success or failure. Both categories make the same call, so the category only shows
     * up in the log text.
     */
    public void subscribeToTopic(TopicCategory category, String topic) {
        Logger.d(TAG,"subscribeToTopic: " + category.getValue() + "->" + topic);
        if (category == TopicCategory.INTERNAL) {
            FirebaseMessaging.getInstance().subscribeToTopic(topic)
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            Logger.d(TAG, "topic: " + category.getValue() + "->" + topic + " subscribed.");
                        } else {
                            Logger.e("Error during topic subscription: " + category.getValue() + "->" + topic);
                        }
                    });
        } else {
            FirebaseMessaging.getInstance().subscribeToTopic(topic)
                             .addOnCompleteListener(task -> {
                                 if (task.isSuccessful()) {
                                     Logger.d(TAG,"topic: " + category.getValue() + "->" + topic + " subscribed.");
                                 } else {
                                     Logger.e("Error during topic subscription: " + category.getValue() + "->" + topic);
                                 }
                             });
        }
    }

    /**
     * For USER the given topic is dropped directly. For INTERNAL, each name in INTERNAL_TOPICS
     * that StringUtils.match pairs with the given topic is unsubscribed, and the log still shows
     * the given topic rather than the matched name; if nothing matches, no call is made.
     */
    public void unsubscribeFromTopic(TopicCategory category, String topic) {
        Logger.d(TAG,"unsubscribeFromTopic: " + category.getValue() + "->" + topic);
        if (category == TopicCategory.INTERNAL) {
            for(String internalTopic : INTERNAL_TOPICS){
                if (StringUtils.match(internalTopic, topic)){
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(internalTopic)
                            .addOnCompleteListener(task -> {
                                if (task.isSuccessful()) {
                                    Logger.d(TAG,"topic: " + category.getValue() + "->" + topic + " unsubscribed.");
                                } else {
                                    Logger.e("Error during topic unsubscription: " + category.getValue() + "->" + topic);
                                }
                            });
                }
            }
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            Logger.d(TAG,"topic: " + category.getValue() + "->" + topic + " unsubscribed.");
                        } else {
                            Logger.e("Error during topic unsubscription: " + category.getValue() + "->" + topic);
                        }
                    });
        }
    }

    /**
     * Takes the full wanted list of user topics. Example: wanted [a, b], server lists {b, c,
     * interval-60}: c is unsubscribed, interval-60 is kept as internal, a is subscribed and b is
     * left alone. Nothing happens if getting the token fails or the server answer is not OK, and
     * any error in the JSON shape is caught and logged.
     */
    public void setSubscribedTopics(ArrayList<String> topics) {
        final StringBuilder allTopics = new StringBuilder();
        for (final String topic : topics) {
            if (allTopics.length() != 0) {
                allTopics.append(", ");
            }
            allTopics.append(topic);
        }
        Logger.d(TAG,"setSubscribedTopics: " + allTopics);

        // Get the firebase token
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> {
            String  serverUrl = AppLogin.getInstance().getConnectionParams().getServerBaseUrl();
            // The token is appended as it is, unencoded, as the device query parameter of the app
            // info endpoint.
            String  remoteUrl = "/firebase/v0/app/info?device="+token;

            // Execute the firebase request
            MdcHttpClient mdcClient = MdcHttpClient.getInstance();
            Request httpRequest = new Request.Builder().url(serverUrl + remoteUrl).get().build();
            MdcHttpRequest mdcRequest = new MdcHttpRequest(serverUrl, httpRequest, MdcHttpRequest.RequestHeader.BEARER);
            mdcClient.asyncExecute(mdcRequest, new MdcHttpRequestCallback() {
                @Override
                public void onResponse(MdcHttpResponse response) {
                    try {
                        if (response.isOk()) {
                            String json = response.getBodyAsString();
                            Gson gson = new Gson();
                            JsonObject rs_json = gson.fromJson(json, JsonObject.class);
                            // Expected answer shape: an object whose rel.topics is an object keyed
                            // by the topic names the server holds for this device; the values are
                            // not read. A missing key yields null and a NullPointerException,
                            // which the catch below logs.
                            JsonObject rel_json = rs_json.get("rel").getAsJsonObject();
                            JsonObject topics_json = rel_json.get("topics").getAsJsonObject();
                            Set<String> topics_on_cloud_set = topics_json.keySet();
                            ArrayList<String> topics_on_cloud = new ArrayList<>(topics_on_cloud_set);
                            // remove topics cloud side
                            for(String cloud_topic: topics_on_cloud){
                                // Internal topics stay even when the wanted list lacks them, so
                                // this sync never removes the app's own timer topics.
                                if(!topics.contains(cloud_topic) && !INTERNAL_TOPICS.contains(cloud_topic) ){
                                    unsubscribeFromTopic(TopicCategory.USER, cloud_topic);
                                }
                            }
                            // ADD On cloud topics
                            for(String new_topic:topics){
                                // Only topics the server does not list yet are subscribed; those
                                // already listed get no new call.
                                if(!topics_on_cloud.contains(new_topic)){
                                    subscribeToTopic(TopicCategory.USER, new_topic);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Logger.e(TAG, "setSubscribedTopics.onResponse", e);
                    }
                }
                @Override
                public void onFailure(IOException ex) {
                }
            });
        });

    }

    /**
     * Category of a topic; its value is the same text as the constant name and is used in log
     * lines.
     */
    public enum TopicCategory {
        INTERNAL("INTERNAL"),
        USER("USER");

        private final String value;

        TopicCategory(String category) {
            this.value = category;
        }

        public String getValue() {
            return this.value;
        }

        /**
         * Reverse lookup from text to constant, filled once when the enum class loads.
         */
        private static final HashMap<String,TopicCategory> map = new HashMap<>();

        static{
            for (TopicCategory category : TopicCategory.values()) {
                map.put(category.value, category);
            }
        }

        /**
         * Returns null for any text other than exactly INTERNAL or USER, null included.
         */
        public static TopicCategory fromValue(String value){
            return map.get(value);
        }
    }

}
