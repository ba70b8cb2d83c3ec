package com.belsaro.android.lib.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.belsaro.android.lib.log.GulliverLibLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Position fixes from the system's {@link LocationManager}, on the providers the {@link TrackerSettings}
 * allow that are enabled. Subclasses get every fix in {@link #onLocationFound} and, when no fix came
 * within the settings' longest wait, {@link #onTimeout}. Both run on the main thread.
 * <ul>
 * <li>{@link #startListening()}: updates until {@link #stopListen()}.</li>
 * <li>{@link #quickFix()}: the freshest last known position, if still valid, at once (attempLastPosition
 * true), then listens for a new fix like startListening.</li>
 * </ul>
 * Listening needs the location permission: without it the system's SecurityException reaches the caller.
 */
public abstract class LocationTracker {

    private static final String TAG = "LOCATION_TRACKER";

    private final Context mContext;
    private final TrackerSettings mSettings;
    private final LocationManager mLocationManager;
    /**
     * Posts on the main looper, where the updates are also delivered, so the timeout and the fixes
     * never run at the same time.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<String> mProviders = new ArrayList<>();
    private boolean mListening = false;
    private Location mLastLocation = null;

    private final LocationListener mListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onFix(location, false);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Covers a run already dispatched when stopListen cleared mListening; such a run
            // reports nothing and does not re-arm.
            if (!mListening) return;
            GulliverLibLog.d(TAG, "timeout");
            onTimeout(LocationTracker.this);
            // a later fix still counts; wait again
            armTimeout();
        }
    };

    public LocationTracker(Context context) {
        this(context, new TrackerSettings());
    }

    public LocationTracker(Context context, TrackerSettings settings) {
        mContext = context;
        // Null settings fall back to the defaults, so mSettings is never null.
        mSettings = settings == null ? new TrackerSettings() : settings;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** A fix: from an update (attempLastPosition false) or the last known position (true). */
    public abstract void onLocationFound(LocationTracker tracker, Location location, boolean attempLastPosition);

    /** No fix arrived within the settings' longest wait. */
    public abstract void onTimeout(LocationTracker tracker);

    /** The providers this tracker may use right now: allowed by the settings and enabled on the device. */
    public List<String> getUsableProviders() {
        List<String> providers = new ArrayList<>();
        // Without a LocationManager no provider is usable, so startListening returns false and
        // quickFix reports nothing.
        if (mLocationManager == null) return providers;
        if (mSettings.shouldUseGPS() && isEnabled(LocationManager.GPS_PROVIDER)) providers.add(LocationManager.GPS_PROVIDER);
        if (mSettings.shouldUseNetwork() && isEnabled(LocationManager.NETWORK_PROVIDER)) providers.add(LocationManager.NETWORK_PROVIDER);
        if (mSettings.shouldUsePassive() && isEnabled(LocationManager.PASSIVE_PROVIDER)) providers.add(LocationManager.PASSIVE_PROVIDER);
        return providers;
    }

    /**
     * Starts the updates on every usable provider.
     *
     * @return false when no provider is usable (the tracker then does not listen)
     */
    public final synchronized boolean startListening() throws SecurityException {
        // A second call neither registers again nor picks up changed settings; call stopListen
        // first for that.
        if (mListening) return true;
        List<String> providers = getUsableProviders();
        if (providers.isEmpty()) {
            GulliverLibLog.d(TAG, "startListening: no usable provider (" + mSettings + ")");
            return false;
        }
        for (String provider : providers) {
            // One listener serves every provider, so the single removeUpdates in stopListen ends
            // them all.
            mLocationManager.requestLocationUpdates(provider, mSettings.getMinTimeBetweenUpdates(),
                    mSettings.getMetersBetweenUpdates(), mListener, Looper.getMainLooper());
            mProviders.add(provider);
        }
        // Set before armTimeout, which only posts while listening.
        mListening = true;
        armTimeout();
        GulliverLibLog.d(TAG, "startListening on " + providers);
        return true;
    }

    /** Stops the updates and the timeout. */
    public final synchronized void stopListen() {
        // Removed first and unconditionally, so no timeout fires after this call even when not
        // listening.
        mHandler.removeCallbacks(mTimeoutRunnable);
        if (mListening && mLocationManager != null) {
            try {
                // A failure here is only logged, so the state below is always reset.
                mLocationManager.removeUpdates(mListener);
            } catch (Exception e) {
                GulliverLibLog.d(TAG, "stopListen: " + e.getMessage());
            }
        }
        mProviders.clear();
        mListening = false;
    }

    /**
     * Reports the freshest valid last known position at once, then listens for a new fix.
     *
     * @return false when no provider is usable
     */
    public final boolean quickFix() throws SecurityException {
        Location best = null;
        for (String provider : getUsableProviders()) {
            Location location = mLocationManager.getLastKnownLocation(provider);
            // Keeps the newest fix by its time: a GPS fix at t=1000 and a network fix at t=5000
            // give the network one.
            if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
        }
        // Listening starts before the last position is reported, so onFix re-arms the timeout that
        // startListening just posted.
        boolean listening = startListening();
        // Age in ms against the validity: with the 60 000 ms default a fix 45 s old is reported,
        // one 90 s old is not.
        if (best != null && System.currentTimeMillis() - best.getTime() <= mSettings.getLastPositionValidMillis()) {
            onFix(best, true);
        }
        return listening;
    }

    private boolean isEnabled(String provider) {
        try {
            // Any exception counts as disabled, so getUsableProviders does not throw from here.
            return mLocationManager.isProviderEnabled(provider);
        } catch (Exception e) {
            return false;
        }
    }

    private void armTimeout() {
        // Removing first keeps at most one timeout pending; each fix pushes the deadline back by
        // the full wait.
        mHandler.removeCallbacks(mTimeoutRunnable);
        // A wait of 0 or less posts nothing: no timeout.
        if (mListening && mSettings.getMaxTimeBetweenUpdates() > 0) {
            mHandler.postDelayed(mTimeoutRunnable, mSettings.getMaxTimeBetweenUpdates());
        }
    }

    private void onFix(Location location, boolean lastPosition) {
        if (location == null) return;
        // Fix and timer change under the tracker's lock, shared with startListening and
        // stopListen; onLocationFound runs outside it, so a slow subclass does not hold the lock.
        synchronized (this) {
            mLastLocation = location;
            armTimeout();
        }
        onLocationFound(this, location, lastPosition);
    }
}
