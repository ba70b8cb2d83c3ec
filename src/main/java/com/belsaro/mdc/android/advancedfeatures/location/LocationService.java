/*
 * Runs as a started foreground service whose lifecycle drives a repeatable start/stop pair:
 * onStartCommand calls startTracking for anything but STOP, and stopTracking undoes it from STOP
 * or from onDestroy. startTracking builds a new tracker on each call but creates the sync
 * scheduler only once, so a restart keeps the running send schedule. Fixes flow from the tracker
 * into onLocation, which filters them and appends the survivors to LocationStore. The scheduler
 * thread then calls sendStoredLocations, and topic events arriving through EventBus decide the
 * heartbeat restart.
 */
package com.belsaro.mdc.android.advancedfeatures.location;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.IBinder;

import com.belsaro.android.lib.location.LocationTracker;
import com.belsaro.android.lib.location.TrackerSettings;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.advancedfeatures.location.config.LocationParams;
import com.belsaro.mdc.android.advancedfeatures.location.model.LocationData;
import com.belsaro.mdc.android.advancedfeatures.location.store.LocationStore;
import com.belsaro.mdc.android.advancedfeatures.location.sync.SendLocationCallback;
import com.belsaro.mdc.android.advancedfeatures.location.sync.SyncLocationClient;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.messaging.FrBaseTopics;
import com.belsaro.mdc.android.model.eventbus.MessageTopicEvent;
import com.belsaro.mdc.android.notification.MdcNotificationManager;
import com.belsaro.mdc.android.os.MScheduler;
import com.belsaro.mdc.android.os.MUiThread;
import com.belsaro.mdc.android.util.DateTimeUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The location tracker, started by AppLocation (intent action START, as a foreground service) and stopped
 * by it (STOP / stopService). With the settings of {@link LocationParams} it
 * <ul>
 * <li>listens to the position through a {@link LocationTracker} (GPS only in MODE_GPS_ONLY, else GPS,
 * network and passive; every "locints" seconds at most, "locmindistance" meters apart);</li>
 * <li>keeps the fixes that are accurate enough ("locpositionaccuracymeters") and far enough from the last
 * kept one in {@link LocationStore};</li>
 * <li>every "locsyncintervalsec" seconds sends the kept fixes with {@link SyncLocationClient}
 * (CMD_SYNCLOCATIONDATA) and, once the server took them, clears them from the store;</li>
 * <li>follows the internal 30-second push topic as a heartbeat: when no fix came for two minutes the
 * tracker is started again.</li>
 * </ul>
 */
public class LocationService extends Service implements MScheduler.Callback {

    private static final String TAG = "LOCATION_SERVICE";

    public static final String INTENT_ACTION_START = "START";
    public static final String INTENT_ACTION_STOP = "STOP";

    private static final int NOTIFICATION_ID = 18680;
    private static final String SCHEDULER_SYNC_NAME = "SYNC_LOCATION";
    /**
     * The heartbeat restarts the tracker only once the gap since the last fix, or since the last
     * start, exceeds 120000 ms.
     */
    private static final long HEARTBEAT_RESTART_AFTER_MILLIS = TimeUnit.MINUTES.toMillis(2);

    private final IBinder mBinder = new LocationServiceBinder();
    private MScheduler mScheduler;
    private LocationTracker mTracker;
    /**
     * The last fix that passed the filters; each new fix is compared with it for time order and
     * distance, and it survives tracker restarts.
     */
    private Location mLastKeptLocation;
    /**
     * Set on every fix, rejected ones included, and reset by each startTracking, so the heartbeat
     * measures the time since the tracker last delivered anything or was last started.
     */
    private long mLastFixMillis = 0;
    /**
     * True from the end of startTracking until stopTracking; it gates the heartbeat restart and
     * the topic unsubscribe.
     */
    private boolean mRunning = false;
    /**
     * Set while a sync request is in flight and cleared by either callback of sendStoredLocations.
     */
    private boolean mSending = false;

    public class LocationServiceBinder extends Binder {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d(TAG, "onCreate");
        // Guards against registering the same instance twice, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, which a system restart of a sticky service delivers, counts as START, so
        // tracking resumes rather than stopping.
        String action = intent == null ? INTENT_ACTION_START : StringUtils.trim(intent.getAction());
        Logger.d(TAG, "onStartCommand: " + action);
        if (INTENT_ACTION_STOP.equals(action)) {
            stopTracking();
            stopSelf();
            // NOT_STICKY keeps the system from recreating the service after an explicit stop.
            return START_NOT_STICKY;
        }
        startForeground(NOTIFICATION_ID, createNotification().getNotification());
        startTracking();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        stopTracking();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        Logger.d(TAG, "onDestroy");
        super.onDestroy();
    }

    /** Starts (or restarts with the current settings) the tracker, the send schedule and the topic. */
    private synchronized void startTracking() {
        LocationParams params = LocationParams.getInstance();
        // Settings are re-read on every start, including heartbeat restarts.
        params.reload();
        // Drops any previous tracker first, so a restart never leaves two trackers listening.
        stopTrackerOnly();

        TrackerSettings settings = new TrackerSettings();
        boolean gpsOnly = params.getMode() == LocationParams.MODE_GPS_ONLY;
        settings.setUseGPS(true);
        settings.setUseNetwork(!gpsOnly);
        settings.setUsePassive(!gpsOnly);
        settings.setMinTimeBetweenUpdates(params.getIntervalMillis());
        settings.setMetersBetweenUpdates(params.getMinDistanceToSaveRecordMeters());
        settings.setMaxTimeBetweenUpdates(-1L);
        settings.setLastPositionValidMillis(TimeUnit.SECONDS.toMillis(params.getPositionValidForSec()));

        mTracker = new LocationTracker(this, settings) {
            @Override
            public void onLocationFound(LocationTracker tracker, Location location, boolean attempLastPosition) {
                onLocation(location);
            }

            @Override
            public void onTimeout(LocationTracker tracker) {
                Logger.d(TAG, "tracker timeout");
            }
        };
        // The location manager delivers on the main looper, which the tracker is started from
        MUiThread.runOnMainThread(() -> {
            try {
                // mTracker is read when the posted task runs, so the newest tracker is started,
                // and nothing is started if the tracker was stopped in the meantime.
                LocationTracker tracker = mTracker;
                if (tracker != null) tracker.quickFix();
            } catch (SecurityException e) {
                Logger.e(TAG, "startTracking: location permission missing", e);
            }
        });

        // Created only when absent, so a heartbeat restart keeps the existing schedule and its
        // interval even when the reload changed the sync interval.
        if (mScheduler == null) {
            mScheduler = new MScheduler(this);
            mScheduler.addInterval(SCHEDULER_SYNC_NAME, params.getSyncIntervalMillis(), MScheduler.EventThread.NEW);
            mScheduler.start();
        }
        try {
            FrBaseTopics.getInstance().subscribeToTopic(FrBaseTopics.TopicCategory.INTERNAL, FrBaseTopics.TOPIC_LOCATION_TRACKER_30_SECS);
        } catch (Exception e) {
            Logger.e(TAG, "subscribe topic", e);
        }
        // Resetting the fix time gives a freshly started tracker the full two minutes before the
        // heartbeat restarts it again.
        mLastFixMillis = System.currentTimeMillis();
        mRunning = true;
    }

    private synchronized void stopTrackerOnly() {
        if (mTracker != null) {
            mTracker.stopListen();
            mTracker = null;
        }
    }

    private synchronized void stopTracking() {
        stopTrackerOnly();
        if (mScheduler != null) {
            mScheduler.stop();
            mScheduler = null;
        }
        // Unsubscribes only after a start has run; a STOP that arrives before any START skips the
        // topic call.
        if (mRunning) {
            try {
                FrBaseTopics.getInstance().unsubscribeFromTopic(FrBaseTopics.TopicCategory.INTERNAL, FrBaseTopics.TOPIC_LOCATION_TRACKER_30_SECS);
            } catch (Exception e) {
                Logger.e(TAG, "unsubscribe topic", e);
            }
        }
        mRunning = false;
        stopForeground(true);
    }

    /** A fix from the tracker: kept when accurate and far enough from the last kept one. */
    void onLocation(Location location) {
        // Updated before the filters, so inaccurate or rejected fixes still count as life for the
        // heartbeat.
        mLastFixMillis = System.currentTimeMillis();
        LocationParams params = LocationParams.getInstance();
        // Fixes with no accuracy value pass this check; with a 50 m limit, a fix reporting 80 m is
        // dropped and one reporting 30 m goes on.
        if (location.hasAccuracy() && location.getAccuracy() > params.getAccurancyMeters()) {
            Logger.d(TAG, "onLocation: skipped, accuracy " + location.getAccuracy() + " m");
            return;
        }
        double distance = 0;
        // The lock makes the compare and the replace of mLastKeptLocation one step, so two fixes
        // can't both pass against the same old fix.
        synchronized (this) {
            if (mLastKeptLocation != null) {
                distance = mLastKeptLocation.distanceTo(location);
                // Time order is checked before distance, so an older or same-time fix is dropped
                // even when it lies far away.
                if (location.getTime() <= mLastKeptLocation.getTime()) {
                    Logger.d(TAG, "onLocation: skipped, not newer than the last kept fix");
                    return;
                }
                // With a 20 m minimum, a fix 12 m from the last kept one is dropped; the first fix
                // after creation has no reference and is kept with distance 0.
                if (distance < params.getMinDistanceToSaveRecordMeters()) {
                    Logger.d(TAG, "onLocation: skipped, " + distance + " m from the last kept fix");
                    return;
                }
            }
            mLastKeptLocation = location;
        }
        // The store write happens outside the lock, and the distance to the previous kept fix is
        // stored with the record.
        LocationStore.getInstance().addLocation(new LocationData(location.getTime(), DateTimeUtil.getTimeZoneJSon(),
                location.getLatitude(), location.getLongitude(), location.getAltitude(), location.getSpeed(), false,
                location.getAccuracy(), distance, "", null, location.getProvider()));
        Logger.d(TAG, "onLocation: kept " + location.getLatitude() + "," + location.getLongitude() + " ("
                + LocationStore.getInstance().size() + " stored)");
    }

    @Override
    public void onScheduledEvent(String eventName) {
        // Only the sync interval is registered, so every other event name is ignored.
        if (SCHEDULER_SYNC_NAME.equals(eventName)) {
            sendStoredLocations();
        }
    }

    /**
     * Sends the stored fixes to the sync server; they leave the store when it took them.
     *
     * @return false when nothing was sent (empty store, no session, a send already running)
     */
    public boolean sendStoredLocations() {
        // The snapshot and its savepoint are taken first; on success, clear is given this
        // savepoint rather than emptying the whole store.
        final LocationStore.GetData data = LocationStore.getInstance().get();
        if (data.getData().isEmpty()) return false;
        AppLogin appLogin = AppLogin.getInstance();
        String baseUrl = appLogin.getConnectionParams().getServerBaseUrl();
        String area = appLogin.getConnectionParams().getServerArea();
        String user = appLogin.getUserParams().getServerUser();
        // A blank base URL or user means there is no session, and the fixes stay stored for a
        // later tick.
        if (StringUtils.trim(baseUrl).isEmpty() || StringUtils.trim(user).isEmpty()) {
            Logger.d(TAG, "sendStoredLocations: no session");
            return false;
        }
        // Check and set happen under the lock, so two scheduler ticks can't start overlapping
        // sends.
        synchronized (this) {
            if (mSending) return false;
            mSending = true;
        }
        ArrayList<LocationData> locations = data.getData();
        new SyncLocationClient(this).sendLocationData(baseUrl, area, user, locations, new SendLocationCallback() {
            @Override
            public void onSuccess() {
                // Only success clears the store; after a failure the same fixes are sent again,
                // together with newer ones, on the next tick.
                LocationStore.getInstance().clear(data.getSavepoint());
                Logger.d(TAG, "sendStoredLocations: sent " + locations.size());
                synchronized (LocationService.this) {
                    mSending = false;
                }
            }

            @Override
            public void onFailure(String code) {
                Logger.d(TAG, "sendStoredLocations: failed " + code);
                synchronized (LocationService.this) {
                    mSending = false;
                }
            }
        });
        return true;
    }

    @Subscribe
    public void onMessageTopicEvent(MessageTopicEvent event) {
        // contains rather than equals, so topic strings that embed this name also match.
        if (!event.getTopic().contains(FrBaseTopics.TOPIC_LOCATION_TRACKER_30_SECS)) return;
        Logger.d(TAG, "onMessageTopicEvent: " + event);
        // With the last fix at t=0 and ticks every 30 s, the ticks up to t=120 s do nothing, and
        // the tick at t=150 s sees 150 s > 120 s and restarts the tracker.
        if (mRunning && System.currentTimeMillis() - mLastFixMillis > HEARTBEAT_RESTART_AFTER_MILLIS) {
            startTracking();
        }
    }

    private MdcNotificationManager.MdcNotification createNotification() {
        MdcNotificationManager.MdcNotificationBuilder builder = MdcNotificationManager.MdcNotificationBuilder
                .create(this, NOTIFICATION_ID, MdcNotificationManager.NotificationType.LOCATION_SERVICE);
        // setOngoing keeps the user from swiping the notification away while the service runs in
        // the foreground.
        builder.setSmallIcon(R.drawable.notification_icon_mdc)
                .setContentTitle(getResources().getString(R.string.notificationLocationServiceTitle))
                .setWhen(System.currentTimeMillis())
                .setOngoing(true);
        return builder.build();
    }
}
