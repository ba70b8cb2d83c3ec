/*
 * Runs a sticky foreground Android service that scans Bluetooth beacons and passes each sighting
 * to up to four configurable handlers. Alarm beacons start a cancellable countdown that ends by
 * sending the last known device location. Distance beacons beep and are queued when closer than a
 * configured range, location beacons are queued with their estimated distance, and event beacons
 * feed a time-stamped map. A START intent reads the configuration, posts the monitor notification
 * and starts scanning, and config-change events re-read the parameters in place. A scheduler
 * uploads queued records and refreshes the location every 30 seconds, a 30-second topic restarts
 * scanning when sightings stop, and a background thread ages out event beacons and posts the list
 * on the event bus when it changes.
 */
package com.belsaro.mdc.android.advancedfeatures.beacon;

import android.Manifest;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.belsaro.android.lib.util.NumberUtils;
import com.belsaro.android.lib.util.StringTokenizerUtils;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.advancedfeatures.beacon.config.BeaconParams;
import com.belsaro.mdc.android.advancedfeatures.beacon.customdistace.DistanceHistogramCalculator;
import com.belsaro.mdc.android.advancedfeatures.beacon.model.AlarmBeaconLocationSendData;
import com.belsaro.mdc.android.advancedfeatures.beacon.model.BeaconExtraData;
import com.belsaro.mdc.android.advancedfeatures.beacon.model.LocationAndDistanceBeaconSendData;
import com.belsaro.mdc.android.advancedfeatures.beacon.store.LocationAndDistanceBeaconStore;
import com.belsaro.mdc.android.advancedfeatures.beacon.sync.SyncBeaconClient;
import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.messaging.FrBaseTopics;
import com.belsaro.mdc.android.model.MdcBeacon;
import com.belsaro.mdc.android.model.eventbus.BeaconDiscoveredEvent;
import com.belsaro.mdc.android.model.eventbus.ChangedAppConfigEvent;
import com.belsaro.mdc.android.model.eventbus.MessageTopicEvent;
import com.belsaro.mdc.android.notification.MdcNotificationManager;
import com.belsaro.mdc.android.os.MScheduler;
import com.belsaro.mdc.android.util.BeepUtil;
import com.belsaro.mdc.android.util.DateTimeUtil;

import belsaro.com.gulliverbeaconlibrary.Beacon;
import belsaro.com.gulliverbeaconlibrary.BeaconScanner;
import belsaro.com.gulliverbeaconlibrary.ExtraDataField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Unchecked warnings come from casting the cloned ArrayList in ComputeBeaconsThread.run.
 */
@SuppressWarnings("unchecked")
public class BeaconService extends Service implements MScheduler.Callback {

    private final static String TAG = "BEACON_SERVICE";

    private static final boolean DEBUG_BEACON = false; // DEBUG FLAG
    private static final boolean DEBUG_BEACON_EVENT = false; // DEBUG FLAG
    private static final boolean DEBUG_BEACON_ALARM = false; // DEBUG FLAG
    private static final boolean DEBUG_BEACON_DISTANCE = false; // DEBUG FLAG
    private static final boolean DEBUG_BEACON_LOCATION = false; // DEBUG FLAG
    private static final boolean DISTANCE_ALARM_MAX_VOLUME = false;

    /**
     * doDistanceAlarm compares this with a difference of System.currentTimeMillis values, so it
     * means 300 milliseconds between beeps.
     */
    private static final int DISTANCE_ALARM_MIN_INTERVAL = 300;


    private static final String BEACON_BATTERY_FIELD_NAME = "battery";

    private static final int LIMIT_BEACON_AGE = 5000; // milliseconds
    private static final double LIMIT_MIN_BEACON_DISTANCE_TO_CHANGE = 0.5; // 0.5 meters
    /**
     * Event beacons not seen for more than this many milliseconds are dropped from the map by
     * ComputeBeaconsThread.
     */
    private static final int MAX_BEACON_AGE_MILLIS = 30000;
    /**
     * A beacon whose distance moved by more than this between two passes counts as a change and
     * triggers a new broadcast.
     */
    private static final double MIN_BEACON_DISTANCE_TO_CHANGE_METERS = 0.5;  // 0.5 meters

    private static final int SCHEDULER_SEND_LOCATION_DISTANCE_INTERVAL = 30000; // 30 sec
    private static final int SCHEDULER_UPDATE_LOCATION_INTERVAL = 30000; // 30 sec
    
    private BeepUtil mBeepUtil;
    
    /**
     * Distance beacons at or below this RSSI are ignored; only values strictly greater, such as
     * -89, reach the distance calculation.
     */
    private static final int DISTANCE_MIN_RSSI = -90;

    private static final String DISTANCE_BEACON_BT_NAME = "G_HGAP";
    private static final String LOCATION_BEACON_BT_NAME = "G_HROOM";

    // Scheduler params
    private MScheduler mScheduler;
    private static final String SCHEDULER_UPDATE_LOCATION_NAME = "UPDATE_LOCATION";
    private static final String SCHEDULER_SEND_LOCATION_DISTANCE_NAME = "SEND_LD_DATA";

    // Location
    private static final Object _lockLocation = new Object();
    /**
     * Guarded by _lockLocation; the location success callback writes it and sendAlarm reads it on
     * the countdown thread.
     */
    private Location mLastLocation = null;
    /**
     * Written without the lock; the topic watchdog compares it with the clock to decide whether a
     * fresh location is due.
     */
    private long mLastLocationUpdated = 0;
    
    // Server connection data
    private String mServerBaseUrl;
    /**
     * These server values are passed with the alarm payload to SyncBeaconClient.sendLocationData.
     */
    private String mServerArea;
    private String mServerUser;
    
    // Config parameters
    private boolean mBeaconEnabled = false;

    // Beacon Event parameter
    private boolean mEventBeaconEnabled = false;
    /**
     * An empty string acts as a wildcard for the matching identifier part in
     * filterAndDiscoverEventBeacon.
     */
    private String mEventBeaconRegionUuid = "";
    private String mEventBeaconRegionMajor = "";
    private String mEventBeaconRegionMinor = "";
    
    // Beacon ALARM params
    private boolean mAlarmMonitorBeaconEnabled = false;
    /**
     * Filled from semicolon-separated config strings. The three lists are checked separately, so a
     * beacon matches when its UUID, major and minor each appear anywhere in their own list, not
     * necessarily at the same position.
     */
    private ArrayList<String> mAlarmBeaconUuid = new ArrayList<String>();
    private ArrayList<Integer> mAlarmBeaconMajor = new ArrayList<Integer>();
    private ArrayList<Integer> mAlarmBeaconMinor = new ArrayList<Integer>();

    // Beacon DISTANCE params
    private boolean mDistanceBeaconEnabled = false;
    private String mDistanceBeaconUuid = "";
    private String mDistanceBeaconMajor = "";
    private String mDistanceBeaconMinor = "";
    /**
     * Upper bound in meters for raising the distance alarm; the computed distance must also be
     * greater than zero.
     */
    private double mDistanceBeaconRangeMeters = 1;
    /**
     * Zero leaves the calculator's own 1-meter RSSI untouched; any other value overrides it before
     * each calculation.
     */
    private double mDistanceBeaconDevice1MeterRssi = 0; // UNDEFINED
    private String mDistanceBeaconDevicesSpecs = "";
    /**
     * Percentage applied to the magnitude of the 1-meter RSSI; zero disables the adjustment.
     */
    private int mDistanceBeaconLocalSensibility = 0; // UNDEFINED;

    // Beacon LOCATION params
    private boolean mLocationBeaconEnabled = false;
    private String mLocationBeaconUuid = "";
    private String mLocationBeaconMajor = "";
    private double mLocationBeaconRangeMeters = 4;
    private double mLocationBeaconDevice1MeterRssi = 0;
    private String mLocationBeaconDevicesSpecs = "";
    
    // Beacon ALARM vars
    private AtomicBoolean mAlarmDiscoveredBeacon = new AtomicBoolean(false);
    /**
     * Latest reset thread, interrupted when a new discovery schedules another reset.
     */
    private Thread mAlarmDiscoveredResetThread = null;
    /**
     * Length of the alarm countdown in seconds, also the maximum of its progress bar.
     */
    private int mAlarmTimeoutSec = 10;
    /**
     * Running countdown thread, the target of cancelAlarmNotification.
     */
    private Thread mAlarmNotificationThread = null;
    /**
     * Seconds the discovered flag stays set, which spaces out countdowns while an alarm beacon
     * keeps being seen.
     */
    private int mAlarmIntervalSec = 30;
    /**
     * Time of the last beep, used by doDistanceAlarm for rate limiting.
     */
    private long mLastDistanceAlarm = 0;

    // Beacon DISTANCE vars
    private DistanceHistogramCalculator mDistanceBeaconCalcDistance;

    // Beacon LOCATION vars
    private DistanceHistogramCalculator mLocationBeaconCalcDistance;
    
    // Beacon Monitor
    private long mLastScanEvent = 0;
    
    // Beacon Scanner
    private BeaconScanner mBeaconScanner = null;

    // Binder to return to the Activity
    private IBinder mBinder = new BeaconServiceBinder();
    
    // Intent Actions
    public static final String INTENT_ACTION_START = "START";
    /**
     * The cancel action on the alarm notification sends this back to the service, and
     * onStartCommand handles it.
     */
    private static final String INTENT_ACTION_CANCEL_ALARM = "CANCEL_ALARM";
    
    // Notifications IDs
    private static final int ALARM_NOTIFICATION_ID = 18675;
    /**
     * startForeground and updateMonitorNotification share this id, so an update replaces the same
     * foreground notification.
     */
    private static final int MONITOR_NOTIFICATION_ID = 18672;
    
    // Locks
    private static final Object _lockBeaconTimeList = new Object();

    // Beacon Time List
    private HashMap<String, BeaconTime> mHsBeaconTimeList = new HashMap<String, BeaconTime>();
    
    // Check beacon List
    private ComputeBeaconsThread mComputeBeaconsThread = null;

    /**
     * Tracks the watchdog topic subscription so init subscribes only once; unsubscribing clears it
     * even when the call fails.
     */
    private boolean mIsTopicSubscribed = false;
    
    
    /**
     * Both 30-second intervals are added before the scheduler starts, each delivering to
     * onScheduledEvent with the NEW event thread mode. Registration on the event bus is skipped if
     * this instance is already registered.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d(TAG,"BeaconService.onCreate: Initialized, Service connecting...");

        // Init Beep Util
        mBeepUtil = new BeepUtil(this);
        
        // Init the Scheduler
        mScheduler = new MScheduler(this);
        mScheduler.addInterval(SCHEDULER_SEND_LOCATION_DISTANCE_NAME, SCHEDULER_SEND_LOCATION_DISTANCE_INTERVAL, MScheduler.EventThread.NEW);
        mScheduler.addInterval(SCHEDULER_UPDATE_LOCATION_NAME, SCHEDULER_UPDATE_LOCATION_INTERVAL, MScheduler.EventThread.NEW);
        mScheduler.start();

        // Register Service event listeners
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
    

    /**
     * Handles the START and cancel-alarm actions. A null intent, which the system can pass when it
     * restarts a sticky service, changes nothing, and START_STICKY asks the system to recreate the
     * service after it is killed.
     */
    @Override
    public int onStartCommand(Intent i, int flags, int startId) {
        if (i != null) {
            String action = StringUtils.trim(i.getAction());
            Logger.d(TAG,"BeaconService.onStartCommand intent action: " + action);
            switch (action) {
                // The order matters. Configuration is read before the foreground notification is
                // built, because its type and text depend on the enabled flags, and before
                // ranging, because init and the scanner listener read the same flags.
                case INTENT_ACTION_START:
                    // Clear stored beacons
                    clearCurrentBeaconsList();
                    // Read configuration params
                    readConfigParams();
                    // Start the foreground service
                    startForegroundService();
                    // Starts the monitoring and scanning activity
                    startBeaconRanging();
                    break;
                // Reached from the pending intent on the alarm countdown notification.
                case INTENT_ACTION_CANCEL_ALARM:
                    cancelAlarmNotification();
                    break;
            }
        }
        // Service started
        return Service.START_STICKY;
    }
    
    
    /**
     * Clients bind to get the BeaconServiceBinder and, through it, call getCurrentBeaconsList
     * directly.
     */
    @Override
    public IBinder onBind(Intent arg) {
        Logger.d(TAG,"BeaconService.onBind");
        return mBinder;
    }

    /**
     * Scanning and the compute thread stop first, then the foreground notification goes, then the
     * watchdog topic, the scheduler and the event bus registration.
     */
    @Override
    public void onDestroy() {
        stopForegroundService();
        unsubscribeFrom30SecTopic();

        // Stop the Scheduler
        if (mScheduler != null) {
            mScheduler.stop();
        }

        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        Logger.d(TAG,"BeaconService.onDestroy");
    }
    
    
    /**
     * Local binder that returns the service instance itself, so callers in the same process use
     * its public methods.
     */
    public class BeaconServiceBinder extends Binder {
        public BeaconService getService() {
            return BeaconService.this;
        }
    }


   /**
    * Returns null until init has created the compute thread, which happens only when event beacons
    * are enabled; after that it returns the thread's latest published snapshot.
    */
   public Collection<MdcBeacon> getCurrentBeaconsList() {
        Collection<MdcBeacon> beaconList = null;
        if (mComputeBeaconsThread != null) {
            beaconList = mComputeBeaconsThread.getCurrentBeaconsList();
        }
        return beaconList;
    }

    /**
     * Empties the sighting map under its lock and then the thread's lists. Because the previous
     * list is then empty, the next pass posts any non-empty list as a change.
     */
    public void clearCurrentBeaconsList() {
        synchronized (_lockBeaconTimeList) {
            mHsBeaconTimeList.clear();
        }
        if (mComputeBeaconsThread != null) {
            mComputeBeaconsThread.clearCurrentBeaconsList();
        }
    }
   

    /**
     * Watchdog driven by the 30-second topic. With the alarm enabled, a location older than two
     * minutes is refreshed, and if no beacon has arrived for over a minute the scanner is rebuilt
     * through startBeaconRanging. Since mLastScanEvent starts at zero, the first topic message
     * before any sighting restarts scanning.
     */
    @Subscribe
    public void onMessageTopicEvent(MessageTopicEvent event) {
        if(event.getTopic().contains("mdcBeaconLocationAlarm-30")) {
            Logger.d(TAG,"BeaconService.onMessageTopicEvent: " + event);

            if (mAlarmMonitorBeaconEnabled) {
                long locationDuration = System.currentTimeMillis() - mLastLocationUpdated;
                if (locationDuration > TimeUnit.MINUTES.toMillis(2)) {
                    updateLocation();
                }
            }

            long scanDuration = System.currentTimeMillis() - mLastScanEvent;
            if (scanDuration > TimeUnit.MINUTES.toMillis(1)) {
                // Event from the topic, but the scanner has stopped reporting beacons
                startBeaconRanging();
            }
        }
        Log.d(TAG,"onMessage from topic: "+event.getTopic());
    }

    /**
     * Reloads and re-reads the beacon parameters, then calls init, which may start the compute
     * thread or change the topic subscription. The scanner is not recreated, but its listener
     * reads the fields on each sighting, so new filters apply from the next beacon.
     */
    @Subscribe
    public void onChangedAppConfigEvent(ChangedAppConfigEvent event) {
        Logger.d(TAG,"BeaconService.onChangedAppConfigEvent: " + event);
        if (event.getCategory().contains("BEACON")) {

            // Clean beacon config params data
            BeaconParams.getInstance().reload();

            // Read params
            readConfigParams();

            // Starts the required services
            init();

            // Update state notification if the service must be enabled
            if (mBeaconEnabled) {
                // The monitor notification is redrawn only when at least one feature is active.
                if (mEventBeaconEnabled || mAlarmMonitorBeaconEnabled || mDistanceBeaconEnabled || mLocationBeaconEnabled) {
                    updateMonitorNotification();
                }
            }
        }
    }


    /**
     * Callback of MScheduler with scheduled events
     */
    @Override
    public void onScheduledEvent(String eventName) {
        // SEND_LD_DATA uploads queued distance and location records and UPDATE_LOCATION refreshes
        // the last known fix, each only when its feature is enabled.
        if (eventName.equals(SCHEDULER_SEND_LOCATION_DISTANCE_NAME)) {
            if (mDistanceBeaconEnabled || mLocationBeaconEnabled) {
                SyncBeaconClient syncBeacon = new SyncBeaconClient(this);
                syncBeacon.sendBeaconDistanceAndLocationData(mServerBaseUrl);
            }
        } else if (eventName.equals(SCHEDULER_UPDATE_LOCATION_NAME)) {
            if (mAlarmMonitorBeaconEnabled) {
                updateLocation();
            }
        }
    }

    /**
     * Starts service as a foreground service
     */
    private void startForegroundService() {
        // The notification is built from the current flags, so readConfigParams has to run first.
        MdcNotificationManager.MdcNotification notification = createMonitorNotification();
        startForeground(MONITOR_NOTIFICATION_ID, notification.getNotification());
    }

    /**
     * Stops the foreground service and stops the service instance
     */
    private void stopForegroundService() {
        // Stop the beacon ranging
        stopBeaconRanging();

        // Stop service as a foreground service
        stopForeground(true);

        // Stops this service instance
        stopSelf();
    }


    /**
     * Subscribe to the Topic for monitoring the service activity
     */
    private void subscribeTo30SecTopic() {
        // A failed subscription is logged and leaves mIsTopicSubscribed false, so the next init
        // tries again.
        try {
            FrBaseTopics.getInstance().subscribeToTopic(FrBaseTopics.TopicCategory.INTERNAL,"mdcBeaconLocationAlarm-30");
            mIsTopicSubscribed = true;
            Logger.d(TAG,"BeaconService.subscribeTo30SecTopic done");
        } catch(Exception e) {
            Logger.e(TAG,"subscribeTo30SecTopic error",e);
        }
    }


    /**
     *  Remove subscribe to the Topic for monitoring the service activity
     */
    private void unsubscribeFrom30SecTopic() {
        // The flag is cleared after the attempt whatever the outcome, so a later init subscribes
        // again.
        try {
            FrBaseTopics.getInstance().unsubscribeFromTopic(FrBaseTopics.TopicCategory.INTERNAL,"mdcBeaconLocationAlarm-30");
            Logger.d(TAG,"BeaconService.unsubscribeFrom30SecTopic done");
        } catch(Exception e) {
            Logger.e(TAG,"unsubscribeFrom30SecTopic error",e);
        }
        mIsTopicSubscribed = false;
    }


    /**
     * Update the last know device location
     */
    @SuppressWarnings("WeakerAccess")
    private void updateLocation() {
        // Check the required permissions for obtaining location information
        if (App.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && App.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Without either location permission nothing is requested and mLastLocation keeps its
            // old value.
            return;
        }

        // Read last known location
        LocationServices.getFusedLocationProviderClient(this).getLastLocation()
                .addOnSuccessListener(location -> {
                        // mLastLocationUpdated moves on every non-null fix, even one that is not
                        // stored. A GPS fix replaces the stored one when it is at least as new, a
                        // network fix only when strictly newer. So on equal timestamps GPS wins: a
                        // GPS fix at time 100 replaces a stored network fix at 100, but a network
                        // fix at 100 does not replace a stored GPS fix at 100.
                        if (location != null) {
                            mLastLocationUpdated = System.currentTimeMillis();
                            synchronized (_lockLocation) {
                                Log.d(TAG, "BeaconService.updateAlarmLocationUpdate onSuccessLocation " + location);
                                if (location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
                                    // GPS Position
                                    if (mLastLocation == null || mLastLocation.getTime() <= location.getTime()) {
                                        mLastLocation = location;
                                        Log.d(TAG, "BeaconService.updateAlarmLocationUpdate updated GPS location");
                                    }
                                } else {
                                    // Network Position
                                    if (mLastLocation == null || mLastLocation.getTime() < location.getTime()) {
                                        mLastLocation = location;
                                        Log.d(TAG, "BeaconService.updateAlarmLocationUpdate updated NETWORK location");
                                    }
                                }
                            }
                        }
                })
                .addOnFailureListener(e -> Log.d(TAG, "BeaconService.updateAlarmLocationUpdate onFailureLocation "));

    }

    /**
     * Make initialization for the required services
     */
    private void init() {
        // The compute thread is started only for event beacons, and a new one replaces a thread
        // that has stopped; disabling event beacons does not close it here.
        if (mEventBeaconEnabled) {
            // Init the beacon scanner service
            if (mComputeBeaconsThread == null || !mComputeBeaconsThread.isRunning()) {
                mComputeBeaconsThread = new ComputeBeaconsThread();
                mComputeBeaconsThread.start();
            }
        }

        // Subscribe / Unsubscribe to the 30 seconds topic depending on the configuration
        if (mAlarmMonitorBeaconEnabled || mDistanceBeaconEnabled || mLocationBeaconEnabled) {
            // The topic is the watchdog for alarm, distance and location modes, so the
            // subscription is kept only while one of them is enabled.
            if (!mIsTopicSubscribed) {
                subscribeTo30SecTopic();
            }
        } else {
            unsubscribeFrom30SecTopic();
        }
    }



    /**
     * Start the monitoring and scanning activity
     * 
     */
    private void startBeaconRanging() {
        // Any previous scanner is stopped before a new one is created, so repeated calls from
        // START or the watchdog do not leave two scanners reporting.
        Logger.d(TAG,"BeaconService.startBeaconRanging");

        // Init services
        init();

        try {
            if (mBeaconScanner != null) {
                mBeaconScanner.stop();
            }

            mBeaconScanner = new BeaconScanner(this);
            // The parser is told about an extra field named battery, which storeDistanceBeacon and
            // storeLocationBeacon read later.
            mBeaconScanner.getDefaultParser().addExtraDataField(new ExtraDataField(BEACON_BATTERY_FIELD_NAME,8,1));
            mBeaconScanner.start(2);
            // Each sighting updates the watchdog time and goes through the filters in priority
            // order: alarm, distance, location, then event. Once a filter claims a beacon by its
            // identifiers, the later ones are skipped, even if that filter then drops it. So a
            // beacon matching the alarm lists is never stored as a distance beacon.
            mBeaconScanner.setBeaconScannerListener(beacon -> {
                Logger.d(TAG,"BeaconService.onBeacon: " + beaconToString(beacon));
                mLastScanEvent = System.currentTimeMillis();
                boolean beaconFound = false;
                if (mAlarmMonitorBeaconEnabled) {
                    beaconFound = filterAndDiscoverAlarmBeacon(beacon);
                }
                if (mDistanceBeaconEnabled && !beaconFound) {
                    beaconFound = filterAndDiscoverDistanceBeacons(beacon);
                }
                if (mLocationBeaconEnabled && !beaconFound) {
                    beaconFound = filterAndDiscoverLocationBeacons(beacon);
                }
                if (mEventBeaconEnabled && !beaconFound) {
                    filterAndDiscoverEventBeacon(beacon);
                }
            });

            Logger.d(TAG,"BeaconService.startBeaconRanging: Ranging started");
        } catch (Exception e) {
            // A failure while creating or starting the scanner is only logged; the topic watchdog,
            // when subscribed, retries once no sighting has arrived for a minute.
            Logger.e(e);
        }   
    }
    

    /**
     * Stop the monitoring and scanning activity
     * 
     */
    private void stopBeaconRanging() {
        Logger.d(TAG,"BeaconService.stopBeaconRanging");
        // Closing only clears the thread's running flag and interrupts its sleep. The scanner stop
        // is wrapped so that any failure there does not interrupt the teardown.
        if (mComputeBeaconsThread != null &&  mComputeBeaconsThread.isRunning()) {
            mComputeBeaconsThread.close();
        }
        try {
            mBeaconScanner.stop();
        } catch (Exception ignore) {}
    }


    /**
     * Read the configuration parameters. This method is called at the beginning of the service
     * and when the beacon configuration changes, when the ChangedAppConfigEvent event occurs
     */
    private void readConfigParams() {
        // Copies the server connection values and every beacon setting into fields, which
        // sightings and scheduled work then read. An exception is only logged and leaves the
        // fields assigned before it in place.
        Logger.d(TAG,"BeaconService.readConfigParams");
        try {
            AppLogin appLogin = AppLogin.getInstance();
            AppLogin.ConnectionParams connParams = appLogin.getConnectionParams();
            AppLogin.UserParams userParams = appLogin.getUserParams();

            mServerBaseUrl = connParams.getServerBaseUrl();
            mServerArea = connParams.getServerArea();
            mServerUser = userParams.getServerUser();

            BeaconParams beaconParams = BeaconParams.getInstance();

            // Beacon basic params
            mBeaconEnabled = beaconParams.isBeaconEnabled();

            // Beacon Event params
            mEventBeaconEnabled = beaconParams.isEventBeaconEnabled();
            mEventBeaconRegionUuid = beaconParams.getEventBeaconRegionUuid();
            mEventBeaconRegionMajor = beaconParams.getEventBeaconRegionMajor();
            mEventBeaconRegionMinor = beaconParams.getEventBeaconRegionMinor();

            // Beacon Alarm Monitor params
            mAlarmMonitorBeaconEnabled = beaconParams.isAlarmBeaconEnabled();
            mAlarmTimeoutSec = beaconParams.getAlarmBeaconCancelAlarmtimeoutSec();
            mAlarmIntervalSec = beaconParams.getAlarmBeaconAlarmIntervalSec();
            // Each list is cleared before refilling, so re-reading replaces entries rather than
            // appending; each semicolon-separated token becomes one entry.
            mAlarmBeaconUuid.clear();
            StringTokenizerUtils beaconUuidTokenizer = new StringTokenizerUtils(beaconParams.getAlarmBeaconUuid(),";");
            while (beaconUuidTokenizer.hasMoreElements()) {
                mAlarmBeaconUuid.add(beaconUuidTokenizer.nextString());
            }
            mAlarmBeaconMajor.clear();
            StringTokenizerUtils beaconMajorTokenizer = new StringTokenizerUtils(beaconParams.getAlarmBeaconMajor(),";");
            while (beaconMajorTokenizer.hasMoreElements()) {
                // Majors and minors are stored as integers because filterAndDiscoverAlarmBeacon
                // compares them with getId2().toInt() and getId3().toInt().
                mAlarmBeaconMajor.add(NumberUtils.convertStringToInteger(beaconMajorTokenizer.nextString()));
            }
            mAlarmBeaconMinor.clear();
            StringTokenizerUtils beaconMinorTokenizer = new StringTokenizerUtils(beaconParams.getAlarmBeaconMinor(),";");
            while (beaconMinorTokenizer.hasMoreElements()) {
                mAlarmBeaconMinor.add(NumberUtils.convertStringToInteger(beaconMinorTokenizer.nextString()));
            }

            // Beacon Distance params
            mDistanceBeaconEnabled = beaconParams.isDistanceBeaconEnabled();
            mDistanceBeaconDevicesSpecs = beaconParams.getDistanceBeaconDevicesSpecs();
            mDistanceBeaconUuid = beaconParams.getDistanceBeaconUuid();
            mDistanceBeaconMajor = beaconParams.getDistanceBeaconMajor();
            mDistanceBeaconMinor = beaconParams.getDistanceBeaconMinor();
            mDistanceBeaconRangeMeters = beaconParams.getDistanceBeaconRangeMetersAlarm();
            mDistanceBeaconDevice1MeterRssi = beaconParams.getDistanceBeaconDevice1MeterRssi();
            mDistanceBeaconLocalSensibility = beaconParams.getDistanceBeaconLocalSensibility();

            // Beacon Location params
            mLocationBeaconEnabled = beaconParams.isLocationBeaconEnabled();
            mLocationBeaconUuid = beaconParams.getLocationBeaconUuid();
            mLocationBeaconMajor = beaconParams.getLocationBeaconMajor();
            mLocationBeaconRangeMeters = beaconParams.getLocationBeaconRangeMeters();
            mLocationBeaconDevice1MeterRssi = beaconParams.getLocationBeaconDevice1MeterRssi();
            mLocationBeaconDevicesSpecs = beaconParams.getLocationBeaconDevicesSpecs();


            Logger.d(TAG,"\n" +
                    "BeaconService.readConfigParams: params" + "\n" +
                    "\t\tServerUrl:                       " + mServerBaseUrl + "\n" +
                    "\t\tServerArea:                      " + mServerArea + "\n" +
                    "\t\tServerUser:                      " + mServerUser + "\n" +
                    "\t\tEventBeaconEnabled:              " + mEventBeaconEnabled + "\n" +
                    "\t\tEventBeaconRegionUuid:           " + mEventBeaconRegionUuid + "\n" +
                    "\t\tEventBeaconRegionMajor:          " + mEventBeaconRegionMajor + "\n" +
                    "\t\tEventBeaconRegionMinor:          " + mEventBeaconRegionMinor + "\n" +
                    "\t\tBeaconDevicesSpecs:              " + mDistanceBeaconDevicesSpecs + "\n" +
                    "\t\tAlarmMonitorBeaconEnabled:       " + mAlarmMonitorBeaconEnabled + "\n" +
                    "\t\tAlarmTimeoutSec:                 " + mAlarmTimeoutSec + "\n" +
                    "\t\tAlarmIntervalSec:                " + mAlarmIntervalSec + "\n" +
                    "\t\tAlarmBeaconUuid:                 " + mAlarmBeaconUuid + "\n" +
                    "\t\tAlarmBeaconMajor:                " + mAlarmBeaconMajor + "\n" +
                    "\t\tAlarmBeaconMinor:                " + mAlarmBeaconMinor + "\n" +
                    "\t\tDistanceBeaconEnabled:           " + mDistanceBeaconEnabled + "\n" +
                    "\t\tDistanceBeaconUuid:              " + mDistanceBeaconUuid + "\n" +
                    "\t\tDistanceBeaconMajor:             " + mDistanceBeaconMajor + "\n" +
                    "\t\tDistanceBeaconMinor:             " + mDistanceBeaconMinor + "\n" +
                    "\t\tDistanceRangeMeters:             " + mDistanceBeaconRangeMeters + "\n" +
                    "\t\tDistanceDevice1MeterRssi:        " + mDistanceBeaconDevice1MeterRssi + "\n" +
                    "\t\tDistanceBeaconLocalSensibility:  " + mDistanceBeaconLocalSensibility + "\n" +
                    "\t\tLocationBeaconEnabled:           " + mLocationBeaconEnabled + "\n" +
                    "\t\tLocationBeaconUuid:              " + mLocationBeaconUuid + "\n" +
                    "\t\tLocationBeaconMajor:             " + mLocationBeaconMajor + "\n" +
                    "\t\tLocationBeaconRangeMeters:       " + mLocationBeaconRangeMeters + "\n" +
                    "\t\tLocationBeaconDevice1MeterRssi:  " + mLocationBeaconDevice1MeterRssi
            );

            Logger.d(TAG,"BeaconService.readConfigParams param readed");

        } catch (Exception e) {
            Logger.e(e);
        }
    }
    
    /**
     * Plain monitoring uses the BEACON_MONITOR type with empty text. If alarm, distance or
     * location is enabled, the type switches to BEACON_ALARM_MONITOR and the text lists each
     * active feature on its own line; alarm plus location, for example, gives "- alarm title<br/>-
     * location title".
     */
    private MdcNotificationManager.MdcNotification createMonitorNotification() {
        MdcNotificationManager.NotificationType notificationType = MdcNotificationManager.NotificationType.BEACON_MONITOR;
        String notificationTitle = this.getResources().getString(R.string.notificationChannelBeaconServiceTitle);
        String notificationText = "";
        if (mAlarmMonitorBeaconEnabled || mDistanceBeaconEnabled || mLocationBeaconEnabled) {
            notificationType = MdcNotificationManager.NotificationType.BEACON_ALARM_MONITOR;
            if (mAlarmMonitorBeaconEnabled) {
                notificationText = "- " + this.getResources().getString(R.string.notificationChannelAlarmButtonTitle);
            }
            if (mDistanceBeaconEnabled) {
                // Only the first item gets a bare "- " prefix; later items start with a "<br/>"
                // break.
                if (notificationText.isEmpty()) {
                    notificationText = "- ";
                } else {
                    notificationText = notificationText + "<br/>- ";
                }
                notificationText = notificationText + this.getResources().getString(R.string.notificationDistanceServiceTitle);
            }
            if (mLocationBeaconEnabled) {
                if (notificationText.isEmpty()) {
                    notificationText = "- ";
                } else {
                    notificationText = notificationText + "<br/>- ";
                }
                notificationText = notificationText + this.getResources().getString(R.string.notificationLocationServiceTitle);
            }
        }
        // Built as ongoing, so the user cannot swipe away the foreground monitor notification.
        MdcNotificationManager.MdcNotificationBuilder mNb = MdcNotificationManager.MdcNotificationBuilder.create(this,BeaconService.MONITOR_NOTIFICATION_ID,notificationType);
        mNb.setSmallIcon(R.drawable.notification_alarm_beacon)
            .setContentTitle(notificationTitle)
            .setWhen(System.currentTimeMillis())
            .setBigText(notificationText)
            .setOngoing(true);
        return mNb.build();
    }

    
    /**
     * Reposts under the same id, replacing the visible monitor notification after a config change.
     */
    private void updateMonitorNotification() {
        MdcNotificationManager.getInstance().showNotification(createMonitorNotification());
    }


    /**
     * Shows the alarm countdown notification; the alarm is sent when the countdown ends
     * unless it is cancelled first
     */
    private void showAlarmNotification(final String alarmBeacon) {
        // The cancel button fires a service intent with the cancel action back into
        // onStartCommand; FLAG_CANCEL_CURRENT replaces any earlier pending intent with request
        // code 0.
        Intent cancelAlarmIntent = new Intent(this, BeaconService.class);
        cancelAlarmIntent.setAction(INTENT_ACTION_CANCEL_ALARM);
        PendingIntent pendingIntent = PendingIntent.getService(this, 0,cancelAlarmIntent,PendingIntent.FLAG_CANCEL_CURRENT);
        final MdcNotificationManager mnm = MdcNotificationManager.getInstance();
        final MdcNotificationManager.MdcNotificationBuilder mnb = MdcNotificationManager.MdcNotificationBuilder.create(this,ALARM_NOTIFICATION_ID, MdcNotificationManager.NotificationType.ALARM_BUTTON, true);
        mnb.setSmallIcon(android.R.drawable.stat_sys_warning)
            .setContentTitle(getResources().getString(R.string.notificationChannelAlarmAbortMessage))
            .setOngoing(true);
        // The progress bar counts up to mAlarmTimeoutSec, starting from zero.
        mnb.setProgress(mAlarmTimeoutSec,0, false);

        mnb.addAction(R.drawable.notification_icon_mdc, getResources().getString(com.belsaro.mupdf.R.string.cancel), pendingIntent);

        // The countdown thread ticks once per second; with a 10-second timeout it shows 1/10
        // through 10/10. It then switches to the sent title without the cancel action, waits one
        // more second and calls sendAlarm. An interrupt during a tick removes the notification and
        // ends the loop without sending, but an interrupt during the final one-second wait is
        // ignored and the alarm is still sent.
        mAlarmNotificationThread = new Thread() {
            private int currentTimeout = 0;
            @Override
            public void run() {
                boolean doRun = true;
                while (doRun) {
                    try {
                        Thread.sleep(TimeUnit.SECONDS.toMillis(1));
                    } catch(InterruptedException e) {
                        // Remove notification when alarm notification is aborted
                        mnm.cancelNotification(BeaconService.this,ALARM_NOTIFICATION_ID);
                        doRun = false;
                    }
                    if (doRun) {
                        currentTimeout++;
                        mnb.setProgress(mAlarmTimeoutSec, currentTimeout, false);
                        mnm.showNotification(mnb.build());
                        // On the last tick the progress bar is removed and the notification
                        // becomes dismissable before the alarm goes out.
                        if (currentTimeout >= mAlarmTimeoutSec) {
                            doRun = false;
                            mnb.setContentTitle(getResources().getString(R.string.notificationChannelAlarmSent))
                                    .setProgress(0,0,false)
                                    .setOngoing(false)
                                    .clearActions();
                            try {
                                Thread.sleep(TimeUnit.SECONDS.toMillis(1));
                            } catch (InterruptedException ignore) {}
                            mnm.showNotification(mnb.build());
                            sendAlarm(alarmBeacon);
                        }
                    }
                }
            }
        };
        // The thread is stored so cancelAlarmNotification can interrupt it; the initial
        // empty-progress notification is shown right after it starts.
        mAlarmNotificationThread.start();
        MdcNotificationManager.MdcNotification notification = mnb.build();
        mnm.showNotification(notification);
    }


    /**
     * Removes the countdown notification and interrupts the thread, whose interrupted sleep
     * removes the notification again and exits. Exceptions are swallowed, so a cancel with no
     * countdown running does nothing.
     */
    private void cancelAlarmNotification() {
        try {
            MdcNotificationManager.getInstance().cancelNotification(this,ALARM_NOTIFICATION_ID);
            if (mAlarmNotificationThread != null) {
                mAlarmNotificationThread.interrupt();
            }
        } catch (Exception ignore) {}
    }


    /**
     * Setting the flag and scheduling its reset happen together, so every discovery also schedules
     * its own clearing.
     */
    private void setAlarmBeaconDiscovered() {
        mAlarmDiscoveredBeacon.set(true);
        resetAlarmBeaconDiscoveredDelayed();
    }

    private boolean isAlarmBeaconDiscovered() {
        return mAlarmDiscoveredBeacon.get();
    }


    /**
     * Clears the discovered alarm beacon flag after the alarm interval
     */
    private void resetAlarmBeaconDiscoveredDelayed() {
        // An earlier reset thread is interrupted first, which ends its sleep early and makes it
        // clear the flag at once. The new thread sleeps mAlarmIntervalSec seconds, 30 by default,
        // then clears the flag. So an alarm beacon seen continuously starts at most one countdown
        // per interval.
        try {
            if (mAlarmDiscoveredResetThread != null) {
                mAlarmDiscoveredResetThread.interrupt();
            }
        } catch (Exception ignore) {}
        mAlarmDiscoveredResetThread = new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(TimeUnit.SECONDS.toMillis(mAlarmIntervalSec));
                } catch(Exception ignore) {}
                mAlarmDiscoveredBeacon.set(false);
            }
        };
        mAlarmDiscoveredResetThread.start();
    }


    private void doDistanceAlarm() {
        // Control the minimum interval between two alarms
        long now = System.currentTimeMillis();
        // With a beep at 1000 ms, a sighting at 1200 stays silent and one at 1300 beeps again,
        // since 1300 - 1000 reaches the 300 ms minimum.
        if (now - mLastDistanceAlarm >= DISTANCE_ALARM_MIN_INTERVAL) {
            // Play the alarm
            mLastDistanceAlarm = now;
            mBeepUtil.beep(BeepUtil.BeepType.ALERT,150,false);
        }
    }


    /**
     * Filter with beacon ALARM parameters
     */
    private boolean filterAndDiscoverAlarmBeacon(final Beacon beacon) {
        // The alarm match tests list membership for each identifier part. A repeat sighting while
        // the discovered flag is set is still claimed as an alarm beacon but starts no new
        // countdown.
        boolean isAlarmBeacon = false;
        String currentBeaconInformation = "";
        if (mAlarmBeaconUuid.contains(beacon.getId1().toString()) && mAlarmBeaconMajor.contains(beacon.getId2().toInt()) && mAlarmBeaconMinor.contains(beacon.getId3().toInt())) {
            // This is an ALARM beacon
            isAlarmBeacon = true;
            // The identifier text travels with the countdown and ends up as the alarmbeacon extra
            // in sendAlarm.
            currentBeaconInformation = beaconToString(beacon);
        }
        if (isAlarmBeacon) {
            // Check the beacon delay timeout
            if (!isAlarmBeaconDiscovered()) {
                setAlarmBeaconDiscovered();
                showAlarmNotification(currentBeaconInformation);
            }
        }
        return isAlarmBeacon;
    }

    /**
     * Filter with beacon DISTANCE parameters
     */
    private boolean filterAndDiscoverDistanceBeacons(final Beacon beacon) {
        Logger.d(TAG,"filterAndDiscoverDistanceBeacons: " + beacon);

        boolean isDistanceBeacon = false;

        // Distance beacons share the configured UUID and major but need a minor different from the
        // configured one, so a beacon carrying exactly the configured minor is not handled here.
        boolean isDeviceConfigurationBeacon =
                beacon.getId1().toString().equals(mDistanceBeaconUuid) &&
                beacon.getId2().toString().equals(mDistanceBeaconMajor) &&
                !beacon.getId3().toString().equals(mDistanceBeaconMinor);

        if (isDeviceConfigurationBeacon) {
            isDistanceBeacon = true;
            // Weak signals are claimed but neither measured nor stored.
            if (beacon.getRssi() > DISTANCE_MIN_RSSI) {
                // Ok, beacon is in configuration range
                // Check configuration parameters
                boolean calcCreated = false;
                // The calculator is created from the device specs on the first strong distance
                // sighting and then reused; a config change does not rebuild it.
                if (mDistanceBeaconCalcDistance == null) {
                    mDistanceBeaconCalcDistance = new DistanceHistogramCalculator(mDistanceBeaconDevicesSpecs);
                    calcCreated = true;
                }
                // Apply the configured 1 meter RSSI of the device, if defined
                if (mDistanceBeaconDevice1MeterRssi != 0) {
                    // Resetting to the configured value on every sighting keeps the sensibility
                    // step below from compounding.
                    mDistanceBeaconCalcDistance.setDevice1MeterRssi(mDistanceBeaconDevice1MeterRssi);
                }
                // Check for local sensibility
                if (mDistanceBeaconLocalSensibility != 0 && (mDistanceBeaconDevice1MeterRssi != 0 || calcCreated)) {
                    // Scales the magnitude of the 1-meter RSSI by a percentage: for -59 and 10, 59
                    // + 5.9 = 64.9, stored as -64.9. It runs only right after a reset to the
                    // configured value or right after creation, so with no configured RSSI it is
                    // applied once for the calculator's lifetime.
                    double r = Math.abs(mDistanceBeaconCalcDistance.getDevice1MeterRssi());
                    r += (mDistanceBeaconLocalSensibility * r) / 100d;
                    mDistanceBeaconCalcDistance.setDevice1MeterRssi(-r);
                }
                // Calc distance from the configuration device
                double distance = mDistanceBeaconCalcDistance.calculate(beacon);
                // Check beacon and device distance
                if (distance > 0 && distance <= mDistanceBeaconRangeMeters) {
                    // Play distance alarm
                    doDistanceAlarm();
                    // Store the beacon
                    storeDistanceBeacon(beacon,distance);
                }
            }
        }
        return isDistanceBeacon;
    }


    /**
     * Filter with beacon LOCATION parameters
     */
    private boolean filterAndDiscoverLocationBeacons(final Beacon beacon) {
        boolean isLocationBeacon = false;
        // Location beacons match on UUID and major alone, with no RSSI floor. Every match is
        // queued whatever the computed distance.
        if (beacon.getId1().toString().equals(mLocationBeaconUuid) && beacon.getId2().toString().equals(mLocationBeaconMajor)) {
            isLocationBeacon = true;
            // Created on first use and reused like the distance calculator; a non-zero configured
            // 1-meter RSSI is reapplied on each sighting.
            if (mLocationBeaconCalcDistance == null) {
                mLocationBeaconCalcDistance = new DistanceHistogramCalculator(mLocationBeaconDevicesSpecs);
            }
            if (mLocationBeaconDevice1MeterRssi != 0) {
                mLocationBeaconCalcDistance.setDevice1MeterRssi(mLocationBeaconDevice1MeterRssi);
            }
            double distance = mLocationBeaconCalcDistance.calculate(beacon);
            // Store the beacon
            storeLocationBeacon(beacon,distance);
        }
        return isLocationBeacon;
    }

    /**
     * Filter with beacon EVENT parameters
     */
    private void filterAndDiscoverEventBeacon(final Beacon beacon) {
        // Each configured identifier part narrows the match; with all three empty, every beacon
        // that reaches this filter is recorded.
        boolean filterId1 = mEventBeaconRegionUuid.isEmpty() || mEventBeaconRegionUuid.equals(beacon.getId1().toString());
        boolean filterId2 = mEventBeaconRegionMajor.isEmpty() || mEventBeaconRegionMajor.equals(beacon.getId2().toString());
        boolean filterId3 = mEventBeaconRegionMinor.isEmpty() || mEventBeaconRegionMinor.equals(beacon.getId3().toString());
        if (filterId1 && filterId2 && filterId3) {
            // Discover the new Beacon
            synchronized (_lockBeaconTimeList) {
                long millis = System.currentTimeMillis();
                // The key joins the three identifiers with dashes, so repeat sightings of one
                // beacon overwrite its entry with the newer time instead of adding a new one.
                String key = beacon.getId1() + "-" + beacon.getId2() + "-" + beacon.getId3();
                mHsBeaconTimeList.put(key,new BeaconTime(beacon,millis));
                mHsBeaconTimeList.put(key,new BeaconTime(beacon,millis));
            }
        }
    }


    /**
     * Battery data is attached only when the beacon carries extra fields and the battery value is
     * positive; otherwise the extra-data string stays empty. The record is tagged DISTANCE and
     * queued in the shared store, which the scheduled SEND_LD_DATA event uploads.
     */
    private void storeDistanceBeacon(final Beacon beacon, final double distance) {
        String jsonExtraData = "";
        if (beacon.isExtraDataFields()) {
            int batteryVolt = beacon.getExtraDataFieldInt(BEACON_BATTERY_FIELD_NAME);
            if (batteryVolt > 0) {
                BeaconExtraData batteryData = new BeaconExtraData(batteryVolt);
                jsonExtraData = new Gson().toJson(batteryData);
            }
        }
        LocationAndDistanceBeaconSendData data = new LocationAndDistanceBeaconSendData(beacon.getId1().toString(), beacon.getId2().toString(),beacon.getId3().toString(), beacon.getRssi(), distance, beacon.getTimeStamp(), jsonExtraData, "DISTANCE");
        LocationAndDistanceBeaconStore.getInstance().add(data);
    }

    /**
     * Same as storeDistanceBeacon except for the LOCATION tag, so both kinds share one queue and
     * differ only in their type tag.
     */
    private void storeLocationBeacon(final Beacon beacon, final double distance) {
        String jsonExtraData = "";
        if (beacon.isExtraDataFields()) {
            int batteryVolt = beacon.getExtraDataFieldInt(BEACON_BATTERY_FIELD_NAME);
            if (batteryVolt > 0) {
                BeaconExtraData batteryData = new BeaconExtraData(batteryVolt);
                jsonExtraData = new Gson().toJson(batteryData);
            }
        }
        LocationAndDistanceBeaconSendData data = new LocationAndDistanceBeaconSendData(beacon.getId1().toString(), beacon.getId2().toString(),beacon.getId3().toString(), beacon.getRssi(), distance, beacon.getTimeStamp(), jsonExtraData, "LOCATION");
        LocationAndDistanceBeaconStore.getInstance().add(data);
    }



    /**
     * Sends the alarm with the last known location to the server
     */
    private void sendAlarm(final String alarmBeacon) {
        // Runs on the countdown thread. The payload is built and sent under the location lock, so
        // a location update cannot swap the fix midway. Without a known fix, only the time and the
        // time zone are sent.
        Logger.d(TAG,"BeaconService.sendAlarm");
        try {
            synchronized (_lockLocation) {
                Location location = mLastLocation;
                AlarmBeaconLocationSendData alarmData = new AlarmBeaconLocationSendData();
                alarmData.setMillis(System.currentTimeMillis());
                alarmData.setTimeZone(DateTimeUtil.getTimeZoneJSon());
                if (location != null) {
                    alarmData.setHorizontalAccuracy(location.getAccuracy());
                    // getVerticalAccuracyMeters exists only from API 26 (Android O), so older
                    // devices reuse the horizontal accuracy.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        alarmData.setVerticalAccuracy(location.getAccuracy());
                    } else {
                        alarmData.setVerticalAccuracy(location.getVerticalAccuracyMeters());
                    }
                    alarmData.setLatitude(location.getLatitude());
                    alarmData.setLongitude(location.getLongitude());
                    alarmData.setAltitude(location.getAltitude());
                    alarmData.setSpeed(location.getSpeed());
                    alarmData.addExtra("provider",location.getProvider());
                    alarmData.addExtra("fixtime",DateTimeUtil.convertTimeToString(new Date(location.getTime()),20));
                    alarmData.addExtra("fixdate",DateTimeUtil.convertDateToString(new Date(location.getTime()),2));
                    alarmData.addExtra("alarmbeacon",alarmBeacon);
                }
                SyncBeaconClient syncBeacon = new SyncBeaconClient(this);
                syncBeacon.sendLocationData(mServerBaseUrl,mServerArea,mServerUser,alarmData);
                Logger.d(TAG,"BeaconService.sendAlarm alarm sended");
            }
        } catch(SecurityException e) {
            Logger.e(e);
        }
    }


    /**
     * Used in log lines and as the alarmbeacon extra; a null beacon gives an empty string.
     */
    private String beaconToString(final Beacon beacon) {
        if (beacon != null) {
            return  beacon.getId1() + " - " + beacon.getId2() + " - " + beacon.getId3();
        }
        return "";
    }

    
    /**
     * Called by ComputeBeaconsThread after its loop ends, if close was given one.
     */
    private static interface OnCloseListener {
        void onClosed();
    }
    
    /**
     * Periodically removes old event beacons and posts the beacon list when it changes
     */
    private class ComputeBeaconsThread extends Thread {
        
        /**
         * Event beacon ages and list changes are checked once per second.
         */
        private final static int INTERVAL_MILLIS = 1000;
        
        /**
         * Guards the three lists against getCurrentBeaconsList and clearCurrentBeaconsList calls
         * from other threads.
         */
        private final Object _lockBeaconsList = new Object();
        
        /**
         * Becomes true only when run starts, so isRunning reports false between start and the
         * first line of run.
         */
        private boolean mIsRunning = false;
        
        /**
         * Holds the list from the last broadcast, the baseline each new pass is compared against.
         */
        private ArrayList<MdcBeacon> mPreviousBeaconList;
        
        private ArrayList<MdcBeacon> mCurrentBeaconList;
        /**
         * The list handed to callers and subscribers; each change replaces the reference with a
         * new clone instead of editing the old list.
         */
        private ArrayList<MdcBeacon> mCurrentBeaconListCopy;

        private OnCloseListener mOnCloseListener = null;
        

        ComputeBeaconsThread() {
            mPreviousBeaconList = new ArrayList<MdcBeacon>();
            mCurrentBeaconList = new ArrayList<MdcBeacon>();
            mCurrentBeaconListCopy = new ArrayList<MdcBeacon>();
        }
        
        
        /**
         * Linear search by the three identifiers; returns null when the beacon was not in the
         * previous broadcast.
         */
        private MdcBeacon getPreviousBeacon(MdcBeacon mdcBeacon) {
            MdcBeacon bestMdcBeacon = null;
            for (MdcBeacon previousMdcBeacon : mPreviousBeaconList) {
                if (previousMdcBeacon.getId1().equals(mdcBeacon.getId1()) && previousMdcBeacon.getId2().equals(mdcBeacon.getId2()) && previousMdcBeacon.getId3().equals(mdcBeacon.getId3())) {
                    bestMdcBeacon = previousMdcBeacon;
                    break;
                }
            }
            return bestMdcBeacon;
        }
        
        
        private void sendBeaconDiscoveredBroadcast(ArrayList<MdcBeacon> mdcBeaconList) {
            EventBus.getDefault().post(new BeaconDiscoveredEvent(mdcBeaconList));
        }
        
        
        public void close() {
            close(null);
        }
        
        /**
         * Clears the running flag and interrupts the sleep so the loop exits at its next check.
         * The listener, if given, runs on the thread itself after the loop.
         */
        public void close(OnCloseListener onCloseListener) {
          Logger.d("BeaconService.ComputeBeaconsThread.close");
            mOnCloseListener = onCloseListener;
            mIsRunning  = false;
            interrupt();
        }


        boolean isRunning() {
            return mIsRunning;
        }
        
        
        /**
         * Returns the shared copy, not a new list. Later passes replace the reference and leave it
         * as it was, but clearCurrentBeaconsList empties it in place.
         */
        Collection<MdcBeacon> getCurrentBeaconsList() {
            Collection<MdcBeacon> currentBeaconList = null;
            synchronized (_lockBeaconsList) {
                currentBeaconList = mCurrentBeaconListCopy;
                Logger.d("BeaconService.ComputeBeaconsThread.getCurrentBeaconsList: " + currentBeaconList);
            }
            return currentBeaconList;
        }
        
        void clearCurrentBeaconsList() {
            synchronized (_lockBeaconsList) {
                Logger.d("BeaconService.ComputeBeaconsThread.clearCurrentBeaconsList");
                mCurrentBeaconList.clear();
                mPreviousBeaconList.clear();
                mCurrentBeaconListCopy.clear();
            }
        }


        @Override
        public void run() {
            mIsRunning = true;
            while (mIsRunning) {
                try {
                    // Any exception from sleep, including the interrupt from close, is ignored;
                    // the mIsRunning check that follows ends the loop.
                    Thread.sleep(INTERVAL_MILLIS);
                } catch(Exception ignore) {}
                if (mIsRunning) {
                    long now = System.currentTimeMillis();
                    synchronized (_lockBeaconTimeList) {
                        ArrayList<String> toRemoveKeys = new ArrayList<String>();
                        // Check and remove old beacons
                        for (String key : mHsBeaconTimeList.keySet()) {
                            BeaconTime beaconTime = mHsBeaconTimeList.get(key);
                            // An entry is dropped when more than MAX_BEACON_AGE_MILLIS have passed
                            // since its last sighting: seen at 10000 and checked at 40001 it is
                            // removed, at 40000 it stays. Keys are collected first and removed
                            // afterwards, because removing while iterating the key set would throw
                            // ConcurrentModificationException.
                            if (beaconTime.getMillis() != now && now - beaconTime.getMillis() > MAX_BEACON_AGE_MILLIS) {
                                toRemoveKeys.add(key);
                            }
                        }
                        for (String key : toRemoveKeys) {
                            mHsBeaconTimeList.remove(key);
                        }
                        // The current list is rebuilt from scratch each pass as MdcBeacon values
                        // from the stored Beacon objects, using the library's own distance rather
                        // than the histogram calculator.
                        mCurrentBeaconList.clear();
                        for (BeaconTime beaconTime : mHsBeaconTimeList.values()) {
                            Beacon beacon = beaconTime.getBeacon();
                            MdcBeacon mdcBeacon = new MdcBeacon(beacon.getBeaconTypeCode(),beacon.getId1().toString(),beacon.getId2().toString(),beacon.getId3().toString(),beacon.getServiceUuid(),beacon.getDistance(),beacon.getManufacturer(),beacon.getRssi(),beacon.getTxPower());
                            mCurrentBeaconList.add(mdcBeacon);
                        }
                    }
                    
                    synchronized (_lockBeaconsList) {
                        // The list counts as changed when the sizes differ, when a beacon has no
                        // match in the previous list, or when any distance moved more than 0.5 m.
                        // With a previous 2.0 m, a current 2.4 m is unchanged and 2.6 m is a
                        // change; two empty lists post nothing.
                        boolean beaconListChanged = true;
                        if (mCurrentBeaconList.size() == mPreviousBeaconList.size()) {
                            beaconListChanged = false;
                            for (MdcBeacon currentMdcBeacon : mCurrentBeaconList) {
                                MdcBeacon previousMdcBeacon = getPreviousBeacon(currentMdcBeacon);
                                if (previousMdcBeacon == null || (Math.abs(currentMdcBeacon.getDistance() - previousMdcBeacon.getDistance()) > MIN_BEACON_DISTANCE_TO_CHANGE_METERS)) {
                                    beaconListChanged = true;
                                    break;
                                }
                            }
                        }
                        if (beaconListChanged) {
                            mPreviousBeaconList.clear();
                            for (MdcBeacon beacon : mCurrentBeaconList) {
                                mPreviousBeaconList.add(beacon.clone());
                            }
                            // Subscribers get a shallow clone of the current list, which the next
                            // pass clears and refills, so their snapshot keeps its contents.
                            mCurrentBeaconListCopy = (ArrayList<MdcBeacon>)mCurrentBeaconList.clone();
                            sendBeaconDiscoveredBroadcast(mCurrentBeaconListCopy);
                            Logger.d("BeaconService.ComputeBeaconsThread.run beaconListChanged");
                        }
                    }
                }
            }
            // Runs on this thread after the loop has ended.
            if (mOnCloseListener != null) {
                mOnCloseListener.onClosed();
            }
        }
        
    }
    
    /**
     * Pairs a sighting with the clock time it was recorded, so the compute thread can age it out.
     */
    private class BeaconTime implements Serializable {
        
        private Beacon beacon;
        private long millis;

        BeaconTime(Beacon beacon, long millis) {
            this.beacon = beacon;
            this.millis = millis;
        }
        
        public Beacon getBeacon() { return beacon; }

        public long getMillis() { return millis; }
        public void setMillis(long millis) { this.millis = millis; }
        
        @Override
        public String toString() {
            return "BeaconTime{" + "beacon=" + beacon + ", millis=" + millis + '}';
        }   
    }
    
}
