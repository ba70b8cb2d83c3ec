package com.quadarix.livesdk;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.quadarix.mapssdk.MPLocationSource;
import com.quadarix.mapssdk.QuadaRix;
import com.quadarix.mapssdk.URITemplate;
import com.quadarix.mapssdk.dbglog;
import com.quadarix.mapssdk.errors.MIError;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The Live Data Manager is the main entry point for subscribing to Live Data topics. LiveDataManager allows
 * you to subscribe to any number of LiveTopic topics. The LiveDataManager will connect automatically
 * to the Live Data service when topics are added. When a topic is subscribed LiveDataManager will
 * retrieve the initial state from the Live API and deliver updates via the OnReceivedLiveUpdateListener.
 * <p>
 * Note: To automatically update the locations on the map make sure the active location source is an instance of
 * MPQuadaRixLiveLocationSource {@link MPQuadaRixLiveLocationSource}.
 *
 * @see LiveTopic
 * @see MPQuadaRixLiveLocationSource
 * @see OnReceivedLiveUpdateListener
 *
 */
public class LiveDataManager implements ApplicationLifecycleListener.OnApplicationActiveListener, SubscriptionClientListener {

    private static LiveDataManager instance;
    private static boolean initialized = false;

    private boolean active;

    private final static String TAG = "LiveDataManager";

    private final SubscriptionClient subscriptionClient = new MqttSubscriptionClient();

    private final List<OnLiveDataManagerStateChangedListener> stateListeners = new ArrayList<>(1);
    private final List<OnReceivedLiveUpdateListener> liveUpdateListeners = new ArrayList<>(1);
    private final List<OnTopicSubscribedListener> topicSubscribedListeners = new ArrayList<>(1);
    private final List<OnTopicSubscribeErrorListener> topicSubscribeErrorListeners = new ArrayList<>(1);
    private final List<OnTopicUnsubscribedListener> topicUnsubscribedListeners = new ArrayList<>(1);
    private final List<OnTopicUnsubscribeErrorListener> topicUnsubscribeErrorListeners = new ArrayList<>(1);
    private final List<OnErrorListener> errorListeners = new ArrayList<>(1);

    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ROOT);

    private final List<MPLiveTopic> subscribedTopics = new ArrayList<>();
    private final List<MPLiveTopic> pendingTopics = new ArrayList<>();
    private final List<MPLiveTopic> unsubscribingTopics = new ArrayList<>();
    private long lastUpdateTime;
    private final ConcurrentHashMap<MPLiveTopic, LiveUpdate> liveUpdates = new ConcurrentHashMap<>();
    private final List<MPLiveTopic> loadingTopics = Collections.synchronizedList(new ArrayList<>());

    private final ApplicationLifecycleListener lifecycleListener = new ApplicationLifecycleListener(this);

    private LiveDataManager() {
        subscriptionClient.setSubscriptionListener(this);
        initialized = true;
    }

    private LiveDataManager(Application application) {
        subscriptionClient.setSubscriptionListener(this);
        initialized = true;
        application.registerActivityLifecycleCallbacks(lifecycleListener);
    }

    /**
     * Initializes the LiveDataManager with the given context.
     * This method should be called before any subscriptions attempts.
     * Recommended to be called in Application.onCreate.
     *
     * @param context Application
     */
    static public void initialize(Context context) {

        // Needs the Application so activity lifecycle callbacks can drive connect and disconnect.
        if (!(context instanceof Application)) throw new IllegalArgumentException("Context must be Application");
        LiveDataManager.instance = new LiveDataManager((Application) context);
    }

    /**
     * Initializes the LiveDataManager
     * This method should be called before any subscriptions attempts.
     * Recommended to be called in Application.onCreate.
     *
     */
    static public void initialize() {
        // This variant registers no lifecycle callbacks, so connection is not tied to the app
        // going to or from the foreground.
        LiveDataManager.instance = new LiveDataManager();
    }

    /**
     * Get the LiveDataManager instance. LiveDataManager must be initialized before using this method with
     * {@link LiveDataManager#initialize(Context)}
     *
     * @return LiveDataManager instance
     * @throws IllegalStateException if LiveDataManager hasn't been initialized
     */
    static public LiveDataManager getInstance() {

        // Depends on the flag set in the constructor; each initialize call replaces the earlier
        // instance.
        if (!initialized) throw new IllegalStateException("LiveDataManager hasn't been initialized yet");
        return LiveDataManager.instance;
    }

    /**
     * Is LiveDataManager initialized
     * @return true if LiveDataManager is initialized otherwise false
     */
    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Returns null unless the active QuadaRix location source is the live one, so map updates
     * are skipped otherwise.
     */
    private static MPQuadaRixLiveLocationSource findLiveLocationSource() {
        MPLocationSource locationSource = QuadaRix.getQuadaRixLocationSource();
        if (locationSource instanceof MPQuadaRixLiveLocationSource) {
            return (MPQuadaRixLiveLocationSource) locationSource;
        }
        return null;
    }

    /**
     * Subscribe to topics. Connects the client if needed, fetches the initial state of the topics
     * and subscribes each of them.
     *
     * @param topics List of LiveTopic topics to subscribe to
     */
    public void subscribeTopics(List<MPLiveTopic> topics) {

        doSubscribeTopics(topics, true);
    }

    private void doSubscribeTopics(List<MPLiveTopic> topics, boolean fullSync) {
        for (MPLiveTopic topic : topics) {
            // Already subscribed topics are not marked pending again, but their state is still
            // fetched and they are subscribed again below.
            if (!subscribedTopics.contains(topic)) {
                pendingTopics.add(topic);
            }
        }

        connectClient();

        try {
            // Initial state is requested before subscribing so incoming live updates are buffered
            // until it arrives.
            fetchInitialState(topics, fullSync);
            for (MPLiveTopic topic : topics) {
                subscriptionClient.subscribeTopic(topic);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resubscribeTopics() {
        doSubscribeTopics(subscribedTopics, false);
    }

    /**
     * Unsubscribe from topic
     *
     * @param topic for which to unsubscribe from
     */
    public void unsubscribeTopic(MPLiveTopic topic) {

        // Only subscribed topics can be unsubscribed; pending ones are ignored.
        if (!subscribedTopics.contains(topic)) return;

        unsubscribingTopics.add(topic);

        try {
            subscriptionClient.unsubscribeTopic(topic);
        } catch (Exception e) {
            e.printStackTrace();
            for (OnTopicUnsubscribeErrorListener listener : topicUnsubscribeErrorListeners) {
                listener.onTopicUnsubscribeError(new MIError(MIError.LIVEDATA_UNSUBSCRIPTION_FAILED, e.getMessage()), topic);
            }
        }
    }

    /**
     * Called when client successfully subscribes to topic
     *
     * @param topic The topic which was subscribed to
     */
    @Override
    public void onTopicSubscribed(MPLiveTopic topic) {

        // Only topics that were pending move to subscribed, so repeated confirmations do not add
        // duplicates.
        if (pendingTopics.contains(topic)) {
            pendingTopics.remove(topic);
            subscribedTopics.add(topic);
        }

        notifyTopicSubscribed(topic);
    }

    /**
     * Called when client fails to subscribe to topic
     *
     * @param error The error that occurred
     * @param topic The topic for which the error was intended
     */
    @Override
    public void onTopicSubscribeError(MIError error, MPLiveTopic topic) {

        pendingTopics.remove(topic);

        for (OnTopicSubscribeErrorListener listener : topicSubscribeErrorListeners) {
            listener.onTopicSubscribeError(error, topic);
        }
    }

    /**
     * Called when client successfully unsubscribes from topic
     *
     * @param topic The topic which was unsubscribed from
     */
    @Override
    public void onTopicUnsubscribed(MPLiveTopic topic) {

        unsubscribingTopics.remove(topic);

        subscribedTopics.remove(topic);
        // The disconnect runs only once the last topic is gone and the application is inactive.
        if (subscribedTopics.size() == 0) {
            scheduleDisconnect();
        }

        for (OnTopicUnsubscribedListener listener : topicUnsubscribedListeners) {
            listener.onTopicUnsubscribed(topic);
        }
    }

    /**
     * Called when the client fails to unsubscribe from topic
     *
     * @param error The error that occurred
     * @param topic The topic for which the error was intended
     */
    @Override
    public void onTopicUnsubscribeError(MIError error, MPLiveTopic topic) {

        // The topic is added again on failure, so the list can hold duplicates of it.
        unsubscribingTopics.add(topic);

        for (OnTopicUnsubscribeErrorListener listener : topicUnsubscribeErrorListeners) {
            listener.onTopicUnsubscribeError(error, topic);
        }

    }

    /**
     * Gets a list of all Live Topics which have been subscribed to
     *
     * @return List of MPLiveTopic's
     */
    public List<MPLiveTopic> getSubscribedTopics() {
        // Returns the live internal list, so callers see later changes and can modify it.
        return subscribedTopics;
    }

    /**
     * Called when subscription client state changes
     * @param state the new SubscriptionClientState
     */
    @Override
    public void onSubscriptionClientStateChanged(SubscriptionClientState state) {

        switch (state) {
            case CONNECTING:
                for (OnLiveDataManagerStateChangedListener listener : stateListeners) {
                    listener.onLiveDataManagerStateChanged(LiveDataManagerState.CONNECTING);
                }
                break;
            case CONNECTED:
                for (OnLiveDataManagerStateChangedListener listener : stateListeners) {
                    listener.onLiveDataManagerStateChanged(LiveDataManagerState.CONNECTED);
                }
                break;
            case DISCONNECTING:
                for (OnLiveDataManagerStateChangedListener listener : stateListeners) {
                    listener.onLiveDataManagerStateChanged(LiveDataManagerState.DISCONNECTING);
                }
                break;
            case DISCONNECTED:
                for (OnLiveDataManagerStateChangedListener listener : stateListeners) {
                    listener.onLiveDataManagerStateChanged(LiveDataManagerState.DISCONNECTED);
                }
                break;
        }
    }

    /**
     * Gets the current LiveDataManager state
     * @return LiveDataManagerState {@link LiveDataManagerState}
     */
    public LiveDataManagerState getLiveDataManagerState() {
        if(subscriptionClient.isConnected()) {
            return LiveDataManagerState.CONNECTED;
        } else if (!subscriptionClient.isConnected() && !subscribedTopics.isEmpty()) {
            return LiveDataManagerState.CONNECTING;
        } else {
            return LiveDataManagerState.DISCONNECTED;
        }
    }

    @Override
    public void onError(MIError error) {
        for (OnErrorListener listener : errorListeners) {
            listener.onError(error);
        }

        // Codes 6000 and 6001 are the only ones that trigger a reconnect, and only while active.
        if (error.code == MIError.LIVEDATA_CONNECTION_LOST || error.code == MIError.LIVEDATA_CONNECTION_FAILED) {
            if (active) {
                // Wait briefly, then try to reconnect
                try {
                    // This sleep blocks whichever thread delivered the error for two seconds
                    // before reconnecting.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {
                    connectClient();
                } catch (Exception e) {
                    e.printStackTrace();
                    for (OnErrorListener listener : errorListeners) {
                        listener.onError(new MIError(MIError.LIVEDATA_CONNECTION_FAILED, "Could not connect to Live Data"));
                    }
                }
            }
        }
    }

    @Override
    public void onLiveUpdateReceived(MPLiveTopic topic, LiveUpdate liveUpdate) {

        // While any initial state is still loading, updates are only buffered in liveUpdates and
        // an older update never overwrites a newer one for the same topic.
        if (loadingTopics.size() > 0) {
            if (liveUpdates.containsKey(topic) && liveUpdates.get(topic).getLastModifiedTimestamp() > liveUpdate.getLastModifiedTimestamp()) {
                return;
            }
            liveUpdates.put(topic, liveUpdate);
        }

        // Delivery happens only once nothing is loading; buffered updates are flushed later by
        // notifyLiveUpdateListeners.
        if (loadingTopics.size() == 0) {
            MPQuadaRixLiveLocationSource liveSource = findLiveLocationSource();
            if (liveSource != null) {
                List<LiveUpdate> updateList = new ArrayList<>(1);
                updateList.add(liveUpdate);
                liveSource.updateLocationsFromLiveUpdates(updateList);
            }

            updateLastTimestamp(liveUpdate.getLastModifiedTimestamp());
            for (OnReceivedLiveUpdateListener listener : liveUpdateListeners) {
                listener.onLiveUpdateReceived(topic, liveUpdate);
            }
        }
    }

    private void handleInitialState(MPLiveTopic topic, List<LiveUpdate> liveStateData) {

        for (LiveUpdate update : liveStateData) {
            LiveTopic relatedTopic = LiveTopicUtils.generateLiveUpdateTopicFromLiveUpdate(update);
            // Keeps the stored update when it is strictly newer; on equal timestamps the incoming
            // update replaces it.
            if (liveUpdates.containsKey(relatedTopic) && liveUpdates.get(relatedTopic).getLastModifiedTimestamp() > update.getLastModifiedTimestamp()) {
                ;
            } else {
                liveUpdates.put(relatedTopic, update);
            }
        }

        // Removing the topic before the size check lets the last finishing load trigger the single
        // flush of buffered updates.
        loadingTopics.remove(topic);
        notifyTopicSubscribed(topic);

        if (loadingTopics.size() == 0) {
            notifyLiveUpdateListeners();
        }
    }

    private void notifyTopicSubscribed(MPLiveTopic topic) {
        // Listeners are told only when the topic has no buffered update and is no longer pending,
        // so a topic can reach this point without any notification.
        if (!liveUpdates.containsKey(topic) && !pendingTopics.contains(topic)) {
            for (OnTopicSubscribedListener listener : topicSubscribedListeners) {
                listener.onTopicSubscribed(topic);
            }
        }
    }

    private void notifyLiveUpdateListeners() {

        ArrayList<LiveUpdate> liveUpdateList = new ArrayList<>(liveUpdates.values());
        MPQuadaRixLiveLocationSource liveLocationSource = findLiveLocationSource();
        if (liveLocationSource != null) {
            liveLocationSource.updateLocationsFromLiveUpdates(liveUpdateList);
        }

        for (OnReceivedLiveUpdateListener listener : liveUpdateListeners) {
            // Every buffered update is sent to each listener in turn, and the last-update time
            // advances while doing so.
            for (Map.Entry<MPLiveTopic, LiveUpdate> entry : liveUpdates.entrySet()) {
                updateLastTimestamp(entry.getValue().getLastModifiedTimestamp());
                listener.onLiveUpdateReceived(entry.getKey(), entry.getValue());
            }
        }
        liveUpdates.clear();
    }

    public void setOnReceivedLiveUpdateListener(OnReceivedLiveUpdateListener listener) {
        if (!liveUpdateListeners.contains(listener)) {
            liveUpdateListeners.add(listener);
        }
    }

    public void setOnTopicSubscribedListener(OnTopicSubscribedListener listener) {
        if (!topicSubscribedListeners.contains(listener)) {
            topicSubscribedListeners.add(listener);
        }
    }

    public void setOnTopicSubscribeErrorListener(OnTopicSubscribeErrorListener listener) {
        if (!topicSubscribeErrorListeners.contains(listener)) {
            topicSubscribeErrorListeners.add(listener);
        }
    }

    public void setOnTopicUnsubscribedListener(OnTopicUnsubscribedListener listener) {
        if (!topicUnsubscribedListeners.contains(listener)) {
            topicUnsubscribedListeners.add(listener);
        }
    }

    public void setOnTopicUnsubscribeErrorListener(OnTopicUnsubscribeErrorListener listener) {
        if (!topicUnsubscribeErrorListeners.contains(listener)) {
            topicUnsubscribeErrorListeners.add(listener);
        }
    }

    /**
     * Set listener for LiveDataManagerState state changes
     *
     * @param listener OnLiveDataManagerStateChangedListener
     */
    public void setOnLiveDataManagerStateChangedListener(OnLiveDataManagerStateChangedListener listener) {
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    /**
     * Set a listener for when an error occurs.
     * If the error code is 6000 or 6001 and the manager is active, it will attempt to reconnect.
     *
     * <p>
     * Example implementation of listener:
     * <pre class="prettyprint">LiveDataManager liveDataManager = LiveDataManager.getInstance();
     * liveDataManager.setOnErrorListener(new OnErrorListener() {
     *     public void onError(MIError error) {
     *         // handle error
     *     }
     * });
     * </pre>
     *
     * @param listener OnErrorListener {@link OnErrorListener}
     */
    public void setOnErrorListener(OnErrorListener listener) {
        if (!errorListeners.contains(listener)) {
            errorListeners.add(listener);
        }
    }

    private boolean isReconnectDue() {
        // Zero or negative means no update has been seen yet, so a fresh connection is always
        // requested.
        if(lastUpdateTime <= 0) {
            return true;
        }
        // lastUpdateTime is in milliseconds (the live updates' times); anything older than
        // 600000 ms (ten minutes) counts as due.
        long age = System.currentTimeMillis() - lastUpdateTime;
        return age  > (1000 * 60 * 10);
    }

    private void connectClient() {

        try {
            // Marks the manager active before connecting so scheduleDisconnect does nothing while
            // a connection is wanted.
            active = true;
            if(!subscriptionClient.isConnected()) {
                boolean reconnectDue = isReconnectDue();
                subscriptionClient.connect(reconnectDue);
                // When a recent update exists the connection is not treated as a fresh start, so
                // known topics are resubscribed with a delta fetch.
                if(!reconnectDue) {
                    resubscribeTopics();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            for(OnErrorListener listener : errorListeners) {
                listener.onError(new MIError(MIError.LIVEDATA_CONNECTION_FAILED, "Could not connect to Live Data"));
            }
        }
    }

    private void scheduleDisconnect() {

        // Disconnects only after the application went inactive; while active, an empty topic list
        // keeps the connection open.
        if (active) return;

        // Handler() binds to the calling thread's Looper, so this must run on a thread that has
        // one.
        Handler h = new Handler();
        h.post(() -> {
            try {
                subscriptionClient.disconnect();
            } catch (Exception e) {
                for (OnErrorListener listener : errorListeners) {
                    listener.onError(new MIError(MIError.NETWORK_ERROR, "Could not disconnect to Live Data"));
                }
                e.printStackTrace();
            }
        });
    }

    private void fetchInitialState(List<MPLiveTopic> topics, boolean fullSync) {

        for (MPLiveTopic topic : topics) {
            if (!loadingTopics.contains(topic)) {
                loadingTopics.add(topic);
            }
        }

        List<String> topicsList = new ArrayList<>();
        for (MPLiveTopic topic : topics) {
            topicsList.add(topic.topicString());
        }

        String lastTimestampString = null;
        // A full sync or an unknown last time sends no timestamp, so the whole state is fetched
        // rather than a delta.
        if(!fullSync && lastUpdateTime > 0) {
            // lastUpdateTime is in milliseconds, as Date takes it.
            final Date lastTimestamp = new Date(lastUpdateTime);
            lastTimestampString = dateFormat.format(lastTimestamp);
        }

        LiveDataClient client = new LiveDataClient();
        client.fetchLiveState(topicsList, lastTimestampString, ((liveStateData, error) -> {

            if (error != null) {
                // On a failed fetch every topic in the batch stops loading, subscribed ones are
                // unsubscribed, and each reports error 6002.
                for (MPLiveTopic topic : topics) {
                    loadingTopics.remove(topic);
                    if (subscribedTopics.contains(topic)) {
                        unsubscribeTopic(topic);
                    }
                    onTopicSubscribeError(new MIError(MIError.LIVEDATA_SUBSCRIPTION_FAILED, "Failed to subscribe to topic"), topic);
                }
            } else {
                for (LiveUpdate update : liveStateData) {
                    LiveTopic relatedTopic = LiveTopicUtils.generateLiveUpdateTopicFromLiveUpdate(update);
                    if (liveUpdates.containsKey(relatedTopic) && liveUpdates.get(relatedTopic).getLastModifiedTimestamp() > update.getLastModifiedTimestamp()) {
                        ;
                    } else {
                        liveUpdates.put(relatedTopic, update);
                    }
                }

                for (MPLiveTopic topic : topics) {
                    loadingTopics.remove(topic);
                    notifyTopicSubscribed(topic);
                }

                if (loadingTopics.size() == 0) {
                    notifyLiveUpdateListeners();
                }
            }
        }));
    }

    private void updateLastTimestamp(long timestamp) {
        // Keeps lastUpdateTime monotonic; an older timestamp never moves it back.
        if (timestamp > lastUpdateTime) {
            lastUpdateTime = timestamp;
        }

    }


    @Override
    public void onApplicationStateChanged(boolean active) {
        if(dbglog.isDeveloperMode()) dbglog.LogI(TAG, "ApplicationStateChanged active: " + active);
        // Ignored until the subscription client has created its underlying client.
        if (!subscriptionClient.hasClient()) return;

        // Reconnects only if QuadaRix is initialized; otherwise it is handled as going
        // inactive.
        if (active && QuadaRix.isInitialized()) {
            this.active = true;
            connectClient();
            resubscribeTopics();
        } else {
            this.active = false;
            scheduleDisconnect();
        }

    }

    /**
     * Gets active Live Data sources
     * @param listener OnActiveLiveDataResultListener
     */
    public void getActiveLiveData(OnActiveLiveDataResultListener listener) {

        LiveDataClient liveDataClient = new LiveDataClient();
        // The API key is appended to the path as-is.
        final String ACTIVE_LIVE_DATA_URL = LiveDataSettings.rest("https://liveapi.livedata.example/api/livedata/details/" + QuadaRix.getAPIKey());
        Request activeLiveDataRequest = new Request.Builder().url(ACTIVE_LIVE_DATA_URL).build();
        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
        OkHttpClient httpClient = httpBuilder.build();
        httpClient.newCall(activeLiveDataRequest).enqueue(new ActiveLiveDataCallback(liveDataClient, listener));
    }

    /**
     * Convenience method for
     * subscribing a single topic<br>
     * {@link LiveDataManager#subscribeTopics(List)}
     *
     * @param topic for which to subscribe for
     */
    public void subscribeTopic(MPLiveTopic topic) {
        if (!subscribedTopics.contains(topic)) {
            pendingTopics.add(topic);
        }

        connectClient();

        try {
            if (!loadingTopics.contains(topic)) {
                loadingTopics.add(topic);
            }
            String topicString = topic.topicString();

            // CiscoDNATopic has no state request; an empty initial state is applied at once.
            if (topic instanceof CiscoDNATopic) {
                handleInitialState(topic, new ArrayList<>());
            } else {
                LiveDataClient liveDataClient = new LiveDataClient();
                LiveStateResultListener resultListener = (liveStateData, error) -> {
                    if (error != null) {
                        loadingTopics.remove(topic);
                        if (subscribedTopics.contains(topic)) {
                            unsubscribeTopic(topic);
                        }
                        onTopicSubscribeError(new MIError(MIError.LIVEDATA_SUBSCRIPTION_FAILED, "Failed to subscribe to topic"), topic);
                    } else {
                        handleInitialState(topic, liveStateData);
                    }
                };

                HashMap<String, String> params = new HashMap<>(2);
                URITemplate template = new URITemplate();
                // If encoding fails the topic parameter is left empty.
                String encodedTopic = "";
                try {
                    encodedTopic = URLEncoder.encode(topicString, StandardCharsets.UTF_8.displayName());
                } catch (Exception encodeException) {
                    encodeException.printStackTrace();
                }
                params.put("topic", encodedTopic);
                template.setTemplate(LiveDataSettings.rest("https://liveapi.livedata.example/api/state?topic={topic}"));
                String stateUrl = template.generate(params);
                Request stateRequest = new Request.Builder().url(stateUrl).build();
                // Timeouts are set to 100 seconds for the state request.
                new OkHttpClient.Builder().callTimeout(100L, TimeUnit.SECONDS).readTimeout(100L, TimeUnit.SECONDS)
                        .build().newCall(stateRequest).enqueue(new LiveStateCallback(liveDataClient, resultListener, stateRequest));
            }

            subscriptionClient.subscribeTopic(topic);
        } catch (Exception e) {
            e.printStackTrace();
            for (OnTopicSubscribeErrorListener listener : topicSubscribeErrorListeners) {
                listener.onTopicSubscribeError(new MIError(MIError.LIVEDATA_SUBSCRIPTION_FAILED, e.getMessage()), topic);
            }
        }

    }

}
