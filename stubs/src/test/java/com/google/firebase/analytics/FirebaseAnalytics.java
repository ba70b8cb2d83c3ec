package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Host stand-in for Firebase Analytics, the remote analytics service. The served measurement API
 * (play-services-measurement-api, whose dependencies the pom excludes) can't even be loaded here: its FirebaseAnalytics
 * links to Google's measurement implementation (com.google.android.gms.measurement.internal), which isn't served, so
 * a Robolectric shadow of it can't help. This class takes its place on the test classpath, with the members the app
 * calls (GoogleAnalytics): getInstance, logEvent, setUserId, setUserProperty, setCurrentScreen. logEvent records
 * the events (read by {@link #getLoggedEvents()}, cleared by {@link #reset()}); nothing is sent anywhere.
 */
public final class FirebaseAnalytics {

    /** One logged event: its name and a copy of its parameters. */
    public static final class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    private static FirebaseAnalytics sInstance;
    private static final List<Event> sEvents = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public final void logEvent(String name, Bundle params) {
        synchronized (FirebaseAnalytics.class) {
            // Every name is recorded as given, whereas the real SDK drops invalid or reserved
            // event names.
            sEvents.add(new Event(name, params == null ? null : new Bundle(params)));
        }
    }

    public final void setUserId(String id) {
        // nothing is sent
    }

    public final void setUserProperty(String name, String value) {
        // nothing is sent
    }

    public final void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        // nothing is sent
    }

    // ---------------------------------------------------------------- what tests read

    public static synchronized List<Event> getLoggedEvents() {
        return new ArrayList<>(sEvents);
    }

    /** Forget what was recorded (Robolectric keeps this class's statics from one test to the next of a sandbox). */
    public static synchronized void reset() {
        sEvents.clear();
    }
}
