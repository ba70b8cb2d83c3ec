package com.google.firebase.messaging;

import com.google.android.datatransport.TransportFactory;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.events.Subscriber;
import com.google.firebase.iid.internal.FirebaseInstanceIdInternal;
import com.google.firebase.installations.FirebaseInstallationsApi;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * Host stand-in (Robolectric shadow) for Firebase Cloud Messaging, the push service: the served SDK
 * gets its token from Google's servers, which can't be reached here. getInstance() gives an instance
 * whose getToken() hands back a fixed token ("stub-fcm-token") and whose
 * topic subscriptions are only remembered. Nothing is sent anywhere; no push arrives.
 */
@Implements(FirebaseMessaging.class)
public class ShadowFirebaseMessaging {

    public static final String DEFAULT_TOKEN = "stub-fcm-token";

    private static FirebaseMessaging sInstance;
    private static final Set<String> sTopics = new LinkedHashSet<>();

    public static Set<String> getSubscribedTopics() {
        synchronized (sTopics) {
            return new LinkedHashSet<>(sTopics);
        }
    }

    @Resetter
    public static void reset() {
        sInstance = null;
        synchronized (sTopics) {
            sTopics.clear();
        }
    }

    @Implementation
    protected static synchronized FirebaseMessaging getInstance() {
        if (sInstance == null) {
            sInstance = Shadow.newInstance(FirebaseMessaging.class,
                    new Class<?>[]{FirebaseApp.class, FirebaseInstanceIdInternal.class, FirebaseInstallationsApi.class,
                            TransportFactory.class, Subscriber.class, Metadata.class, GmsRpc.class, Executor.class, Executor.class},
                    new Object[]{null, null, null, null, null, null, null, null, null});
        }
        return sInstance;
    }

    /** The SDK's constructor wires its Google services; the stand-in needs none of them. */
    @Implementation
    protected void __constructor__(FirebaseApp app, FirebaseInstanceIdInternal iid, FirebaseInstallationsApi fis,
                                   TransportFactory transportFactory, Subscriber subscriber, Metadata metadata,
                                   GmsRpc gmsRpc, Executor taskExecutor, Executor fileIoExecutor) {
    }

    @Implementation
    protected Task<String> getToken() {
        return Tasks.forResult(DEFAULT_TOKEN);
    }

    @Implementation
    protected Task<Void> deleteToken() {
        // The token does not change: getToken keeps giving DEFAULT_TOKEN, where the real SDK
        // issues a new one.
        return Tasks.forResult(null);
    }

    @Implementation
    protected boolean isAutoInitEnabled() {
        // This is always true, even after setAutoInitEnabled(false), whereas the real SDK keeps
        // the setting.
        return true;
    }

    @Implementation
    protected void setAutoInitEnabled(boolean enabled) {
    }

    @Implementation
    protected Task<Void> subscribeToTopic(String topic) {
        synchronized (sTopics) {
            sTopics.add(topic);
        }
        return Tasks.forResult(null);
    }

    @Implementation
    protected Task<Void> unsubscribeFromTopic(String topic) {
        synchronized (sTopics) {
            sTopics.remove(topic);
        }
        return Tasks.forResult(null);
    }
}
