package com.belsaro.android.lib.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The tracker on the system's location manager (Robolectric's): a quick fix gives a still-valid last position
 * first and then fresh fixes; the settings choose the providers; a long silence is a timeout.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationTrackerTest {

    private ShadowLocationManager mShadowLm;
    private final List<String> mEvents = new ArrayList<>();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        mShadowLm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        mShadowLm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        mShadowLm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    private LocationTracker tracker(TrackerSettings settings) {
        return new LocationTracker(RuntimeEnvironment.getApplication(), settings) {
            @Override
            public void onLocationFound(LocationTracker tracker, Location location, boolean attempLastPosition) {
                mEvents.add((attempLastPosition ? "last " : "fix ") + location.getProvider() + " " + location.getLatitude());
            }

            @Override
            public void onTimeout(LocationTracker tracker) {
                mEvents.add("timeout");
            }
        };
    }

    private static Location location(String provider, double lat, long time) {
        Location l = new Location(provider);
        l.setLatitude(lat);
        l.setLongitude(9.19);
        l.setAccuracy(5);
        l.setTime(time);
        return l;
    }

    @Test
    public void quickFixGivesTheValidLastPositionThenFreshFixes() {
        mShadowLm.setLastKnownLocation(LocationManager.GPS_PROVIDER, location(LocationManager.GPS_PROVIDER, 45.1, System.currentTimeMillis()));
        LocationTracker tracker = tracker(new TrackerSettings().setUsePassive(false).setMaxTimeBetweenUpdates(-1));
        assertTrue(tracker.quickFix());
        mShadowLm.simulateLocation(location(LocationManager.GPS_PROVIDER, 45.2, System.currentTimeMillis()));
        shadowOf(Looper.getMainLooper()).idle();
        tracker.stopListen();
        mShadowLm.simulateLocation(location(LocationManager.GPS_PROVIDER, 45.3, System.currentTimeMillis()));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, mEvents.size());
        assertEquals("last gps 45.1", mEvents.get(0));
        assertEquals("fix gps 45.2", mEvents.get(1));
        assertFalse(tracker.isListening());
    }

    @Test
    public void staleLastPositionAndGpsOnlySettings() {
        mShadowLm.setLastKnownLocation(LocationManager.GPS_PROVIDER,
                location(LocationManager.GPS_PROVIDER, 45.1, System.currentTimeMillis() - 120000));
        TrackerSettings gpsOnly = new TrackerSettings().setUseNetwork(false).setUsePassive(false)
                .setLastPositionValidMillis(60000).setMaxTimeBetweenUpdates(-1);
        LocationTracker tracker = tracker(gpsOnly);
        assertEquals(Collections.singletonList(LocationManager.GPS_PROVIDER), tracker.getUsableProviders());
        tracker.quickFix();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mEvents.isEmpty());   // two minutes old: not valid
        tracker.stopListen();

        mShadowLm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertFalse(tracker(gpsOnly).startListening());   // the only allowed provider is off
    }

    @Test
    public void silenceLongerThanTheMaxTimeIsATimeout() {
        LocationTracker tracker = tracker(new TrackerSettings().setMaxTimeBetweenUpdates(1000));
        assertTrue(tracker.startListening());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(Collections.singletonList("timeout"), mEvents);
        tracker.stopListen();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(1, mEvents.size());
    }
}
