/*
 * Keeps one shared controller that starts and stops BeaconService, both bound and started, based
 * on the stored beacon settings and the Bluetooth state. The per-type setters write AppConfig,
 * reload BeaconParams and then call checkToStartStopScanning, which calls startDiscovering or
 * stopDiscovering. A receiver registered in the constructor does the same when Bluetooth turns on
 * or off. startDiscovering checks Bluetooth, location permission and the enable flags before
 * binding and starting the service. The connection callbacks fill mBeaconService so the event
 * beacon list can be read or cleared. mDiscovering, mBounded and mBeaconService are the state all
 * these paths share.
 */
package com.belsaro.mdc.android.app;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.belsaro.mdc.android.advancedfeatures.beacon.BeaconService;
import com.belsaro.mdc.android.advancedfeatures.beacon.config.BeaconParams;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.MdcBeacon;

import java.util.Collection;

/* -----BEGIN DOC-----
 * This class manages beacon discovery through the BeaconService
 * -----END DOC------
 */

public class AppBeacon {
    /**
     * True from the moment startDiscovering issues the bind and start requests until
     * stopDiscovering runs. It does not wait for the service to connect, and while it is true,
     * later startDiscovering calls return OK at once.
     */
    private boolean mDiscovering = false;
    /**
     * Set to true only in onServiceConnected, so it stays false between the bind request and the
     * connection. During that gap the event beacon getters return null or do nothing.
     */
    private boolean mBounded = false;
    /**
     * The service instance taken from the binder. It is non-null only while bound and is cleared
     * together with mBounded on disconnect, binding death or unbind.
     */
    private BeaconService mBeaconService = null;

    /**
     * Built once by getInstance. It registers a receiver on the application context, so Bluetooth
     * state changes drive discovery without any caller being involved.
     */
    private AppBeacon() {

        // Prepare a receiver that intercept the Bluetooth status change
        BroadcastReceiver mReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                // Only ACTION_STATE_CHANGED is handled. A missing EXTRA_STATE defaults to
                // BluetoothAdapter.ERROR, which matches neither case, and intermediate states such
                // as turning on or turning off also fall through untouched.
                if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                        case BluetoothAdapter.STATE_ON:
                            // When Bluetooth comes back on, discovery restarts only if the master
                            // switch is on and discovery is not already marked running.
                            // startDiscovering then checks permission and the per-type flags
                            // again.
                            if (AppBeacon.getInstance().isBeaconEnabled() && !AppBeacon.getInstance().isDiscovering()) {
                                startDiscovering();
                            }
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            // When Bluetooth goes off, the service is stopped and mDiscovering is
                            // cleared, so the next STATE_ON can start it again.
                            stopDiscovering();
                            break;
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        App.getInstance().registerReceiver(mReceiver, filter);
    }


    /**
     * Lazy creation: the first call builds the instance and so registers the Bluetooth receiver,
     * which needs App.getInstance() to be available at that point.
     */
    public static AppBeacon getInstance() {
        if (instance == null) instance = new AppBeacon();
        return instance;
    }
    private static AppBeacon instance = null;


    // -----------------------------------------------------------------------------------------------------------------------------------------
    // Service management
    // -----------------------------------------------------------------------------------------------------------------------------------------
    private void bindService() {
        Logger.d("AppBeacon.bindService");
        // Skips a second bind once connected, but the flag turns true only in onServiceConnected,
        // not when the bind is requested.
        if (mBounded) {
            Logger.d("AppBeacon.bindService already bounded");
            return;
        }

        // BIND_AUTO_CREATE creates the service if needed, and the binder arrives later through
        // mServiceConnection. An exception is only logged, so startDiscovering still goes on to
        // startService and sets mDiscovering.
        try {
            // Bind to my class service
            App.getInstance().bindService(getServiceIntent(), mServiceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            Logger.d("AppBeacon.bindService error: " + e.getMessage());
        }
    }

    private void startService() {
        Logger.d("AppBeacon.startService");
        try {
            // Sends the intent with the START action. A started service keeps running until
            // stopService is called, independent of any binding.
            App.getInstance().startService(getServiceIntent("START"));
        } catch (Exception e) {
            Logger.d("AppBeacon.startService error: " + e.getMessage());
        }
    }

    private void stopService() {
        Logger.d("AppBeacon.stopService");
        try {
            // Stops with an intent that has no action. Android destroys the service only when it
            // is both stopped and unbound, which is why stopDiscovering follows this with
            // unbindService.
            App.getInstance().stopService(getServiceIntent());
        } catch (Exception e) {
            Logger.d("AppBeacon.stopService error: " + e.getMessage());
        }
    }

    private void unbindService() {
        Logger.d("AppBeacon.unbindService");
        try {
            // Unbind to my class service
            App.getInstance().unbindService(mServiceConnection);
        } catch (Exception e) {
            Logger.d("AppBeacon.unbindService error: " + e.getMessage());
        }
        // The local state is reset even if unbind throws, for example when no binding was
        // registered. Android does not call onServiceDisconnected after a voluntary unbind, so
        // this reset is the one that applies.
        mBounded = false;
        mBeaconService = null;
    }

    /**
     * Receives the asynchronous binding results. The binder is cast to
     * BeaconService.BeaconServiceBinder, so the service must hand back that binder type.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.d("AppBeacon.bindService.onServiceDisconnected");
            mBounded = false;
            mBeaconService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.d("AppBeacon.bindService.onServiceConnected");
            mBounded = true;
            BeaconService.BeaconServiceBinder mServiceBinder = (BeaconService.BeaconServiceBinder) service;
            mBeaconService = mServiceBinder.getService();
        }


        @RequiresApi(api = Build.VERSION_CODES.P)
        @Override
        public void onBindingDied(ComponentName name) {
            // onBindingDied exists only from API 28, hence the annotation. On older releases it is
            // never called, and onServiceDisconnected is the only callback that resets the state.
            mBounded = false;
            mBeaconService = null;
            Logger.d("AppBeacon.bindService: onBindingDied");
        }

    };


    private Intent getServiceIntent() {
        return getServiceIntent("");
    }
    /**
     * The no-argument overload passes an empty action, which this check skips, so bind and stop
     * use an explicit intent with no action. Only startService sets START.
     */
    private Intent getServiceIntent(String action) {
        Intent intent = new Intent(App.getInstance(),BeaconService.class);
        if(action != null && !action.isEmpty()) intent.setAction(action);
        return intent;
    }

    // -----------------------------------------------------------------------------------------------------------------------------------------
    // BEACON DISCOVERY
    // -----------------------------------------------------------------------------------------------------------------------------------------
    public enum BeaconStartStatus {
        /**
         * These are the results of startDiscovering. ERROR_BLUETOOTH, ERROR_PERMISSION and
         * NOT_ENABLED are returned before anything is bound or started. OK means the bind and
         * start were just requested, or discovery was already marked running.
         */
        OK,
        NOT_ENABLED,
        ERROR_BLUETOOTH,
        ERROR_PERMISSION
    }

    // Return the required permission to discover beacon
    public String getRequiredPermission () {
        // isAlarmBeaconEnable counts only a fully configured alarm beacon. So below API 29, an
        // alarm beacon that is flagged but has an empty minor still leaves coarse location
        // sufficient for the check in startDiscovering.
        if (isAlarmBeaconEnable() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Alarm beacon or API 29 (Android 10) and higher: fine location is required
            return android.Manifest.permission.ACCESS_FINE_LOCATION;
        } else {
            // Below API 29 (Android 10): coarse location is enough
            return android.Manifest.permission.ACCESS_COARSE_LOCATION;
        }
    }

    // Start the service to discover beacon
    public BeaconStartStatus startDiscovering() {
        Logger.d("AppBeacon.startDiscovering " + (mDiscovering?"skipped already run":""));

        // Return if beacon is already on
        if (mDiscovering) return BeaconStartStatus.OK;

        // Check if Bluetooth is on else return a Bluetooth error
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A device without an adapter and an adapter that is switched off both give
        // ERROR_BLUETOOTH. The receiver tries again when Bluetooth turns on.
        if (mBluetoothAdapter == null) return BeaconStartStatus.ERROR_BLUETOOTH;
        if (!mBluetoothAdapter.isEnabled()) return BeaconStartStatus.ERROR_BLUETOOTH;


        // Check if the permission is granted
        int checkSelfPermission = ContextCompat.checkSelfPermission(App.getInstance(),getRequiredPermission());
        // Only the single permission from getRequiredPermission is checked. A denial returns
        // before any bind, leaving mDiscovering false.
        if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
            return BeaconStartStatus.ERROR_PERMISSION;
        }

        // If no beacon are enable do nothing
        if (!isBeaconEnabled() || (!isEventBeaconEnabled() && !isAlarmBeaconEnable() && !isDistanceBeaconEnabled() && !isLocationBeaconEnabled())) {
            // Each per-type check already includes the master switch, so with the master switch
            // off all four are false and this branch is taken either way.
            Logger.d("AppBeacon.startDiscovering: BeaconService not started (disabled)");
            return BeaconStartStatus.NOT_ENABLED;
        }

        // Start the service
        bindService();
        // Bind and start are both requested without waiting, so OK here means requested.
        // getEventBeaconList keeps returning null until onServiceConnected runs.
        startService();
        mDiscovering = true;
        return BeaconStartStatus.OK;
    }

    // Stop the service
    public void stopDiscovering() {
        Logger.d("AppBeacon.stopDiscovering");
        // Runs whether or not discovery was active. Stop and unbind errors are caught and logged,
        // and mDiscovering, mBounded and mBeaconService end up cleared in every case.
        stopService();
        unbindService();
        mDiscovering = false;
    }

    // Return the status
    public boolean isDiscovering() {
        return mDiscovering;
    }


    // -----------------------------------------------------------------------------------------------------------------------------------------
    // DISPATCHER TO CALL BEACON SERVICE REFERRED TO EVENTS BEACON
    // -----------------------------------------------------------------------------------------------------------------------------------------
    // Return the list of discovered beacon
    public Collection<MdcBeacon> getEventBeaconList () {
        // Returns null, not an empty collection, when the service is not connected, so callers
        // must handle null. When connected, the collection comes directly from the service.
        if (mBounded && mBeaconService != null) {
            Collection<MdcBeacon> beaconList = mBeaconService.getCurrentBeaconsList();
            Logger.d("AppBeacon.getCurrentBeaconsList: " + beaconList);
            return beaconList;
        }
        return null;
    }
    public void clearEventBeaconList () {
        // Does nothing at all while the service is not connected.
        if (mBounded && mBeaconService != null) {
            mBeaconService.clearCurrentBeaconsList();
        }
    }


    // -----------------------------------------------------------------------------------------------------------------------------------------
    // GLOBAL BEACON PARAMS
    // -----------------------------------------------------------------------------------------------------------------------------------------
    public void setBeaconEnabled(boolean enabled) {
        // The value is saved without notifyChange, unlike the per-type setters; the params are
        // reloaded so that startDiscovering reads it.
        AppConfig.getInstance().setValue("enablebeacons",enabled);
        BeaconParams.getInstance().reload();
        // Calls start or stop directly instead of checkToStartStopScanning. When no type is
        // enabled, startDiscovering still returns NOT_ENABLED and starts nothing.
        if (enabled) startDiscovering(); else stopDiscovering();
    }
    // The master switch: the stored "enablebeacons" parameter
    public boolean isBeaconEnabled() {
        return BeaconParams.getInstance().isBeaconEnabled();
    }


    // -----------------------------------------------------------------------------------------------------------------------------------------
    // GLOBAL BEACON HELPER LOGIC
    // -----------------------------------------------------------------------------------------------------------------------------------------


    // Ask the user to exclude the app from battery optimization
    private void checkBatteryOptimization() {
        // Opens the system battery optimization settings only when the package is not yet exempt.
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
        // context, not from an activity. Any failure is only logged.
        try {
            Context myContext = App.getInstance();
            PowerManager pm = (PowerManager) myContext.getSystemService(Context.POWER_SERVICE);
            // If the app is not excluded from battery optimization
            if (!pm.isIgnoringBatteryOptimizations(myContext.getPackageName())) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                Uri uri = Uri.parse("package:" + myContext.getPackageName());
                intent.setData(uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                myContext.startActivity(intent);
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }
    // Check if the beacon scanning service must be started or stopped
    private void checkToStartStopScanning () {
        // This is the common decision after each per-type setter: start when the master switch and
        // at least one type pass their checks, otherwise stop. A start while already running
        // returns early inside startDiscovering.
        if (isBeaconEnabled() && isOneServiceEnabled()) {
            startDiscovering();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                isRequiredRunInBackground();
            }
        } else {
            stopDiscovering();
        }
    }
    // Check if one of the beacon is enabled
    public boolean isOneServiceEnabled () {
        // The event beacon needs only its flag, while alarm, distance and location also need their
        // ids stored. A flagged type with missing ids does not count here.
        return isEventBeaconEnabled() || isAlarmBeaconEnable() || isDistanceBeaconEnabled() || isLocationBeaconEnabled();
    }
    // Check if app requires to run always in background
    public boolean isRequiredRunInBackground () {
        // Same test as isOneServiceEnabled, but without the event beacon.
        return isAlarmBeaconEnable() || isDistanceBeaconEnabled() || isLocationBeaconEnabled();
    }


    // -----------------------------------------------------------------------------------------------------------------------------------------
    // PARAMS BEACON FOR EVENTS
    // -----------------------------------------------------------------------------------------------------------------------------------------
    public void setEventBeaconEnabled(boolean enabled) {
        AppConfig appConfig = AppConfig.getInstance();
        // The order is write, notify, reload, then re-evaluate. The reload must come before
        // checkToStartStopScanning because the enabled checks read BeaconParams, not AppConfig.
        appConfig.setValue("eventbeaconenabled",enabled);
        appConfig.notifyChange();
        BeaconParams.getInstance().reload();
        checkToStartStopScanning();
    }
    public boolean isEventBeaconEnabled() {
        // Unlike the other three types, the event beacon does not require its region ids to be
        // set.
        return  BeaconParams.getInstance().isEventBeaconEnabled() && isBeaconEnabled();
    }
    public void setEventRegion(String uuid, String major, String minor) {
        // Saves the region ids and reloads the params but never calls checkToStartStopScanning, so
        // changing ids alone neither starts nor stops the service.
        AppConfig appConfig = AppConfig.getInstance();
        appConfig.setValue("eventbeaconregionuuid",uuid);
        appConfig.setValue("eventbeaconregionmajor",major);
        appConfig.setValue("eventbeaconregionminor",minor);
        appConfig.notifyChange();
        BeaconParams.getInstance().reload();
    }
    // -----------------------------------------------------------------------------------------------------------------------------------------
    // ALARM BEACON
    // -----------------------------------------------------------------------------------------------------------------------------------------
    public void setAlarmBeaconEnabled(boolean enabled) {
        AppConfig appConfig = AppConfig.getInstance();
        appConfig.setValue("alarmbeaconenabled",enabled);
        appConfig.notifyChange();
        BeaconParams.getInstance().reload();
        checkToStartStopScanning();
    }
    public boolean isAlarmBeaconEnable() {
        BeaconParams beaconParams = BeaconParams.getInstance();
        // Example: master on, alarm flag on, uuid and major set, minor empty gives false. The
        // alarm type then neither keeps scanning alive nor raises the permission to fine location.
        return isBeaconEnabled() &&
                beaconParams.isAlarmBeaconEnabled() &&
                !beaconParams.getAlarmBeaconUuid().isEmpty() &&
                !beaconParams.getAlarmBeaconMajor().isEmpty() &&
                !beaconParams.getAlarmBeaconMinor().isEmpty();
    }

    public void setAlarmBeacon(String uuid, String major, String minor) {
        // As with the other id setters, the new ids take effect in the enabled checks only at the
        // next start, stop or Bluetooth state decision.
        AppConfig appConfig = AppConfig.getInstance();
        appConfig.setValue("alarmbeaconuuid",uuid);
        appConfig.setValue("alarmbeaconmajor",major);
        appConfig.setValue("alarmbeaconminor",minor);
        appConfig.notifyChange();
        BeaconParams.getInstance().reload();
    }
    public MdcBeacon getAlarmBeacon() {
        // Reads the ids from AppConfig rather than BeaconParams and maps uuid, major and minor to
        // id1, id2 and id3. Each value is passed on as getStringValue returns it.
        AppConfig appConfig = AppConfig.getInstance();
        String uuid = appConfig.getStringValue("alarmbeaconuuid");
        String major = appConfig.getStringValue("alarmbeaconmajor");
        String minor = appConfig.getStringValue("alarmbeaconminor");

        MdcBeacon beacon = new MdcBeacon();
        beacon.setId1(uuid);
        beacon.setId2(major);
        beacon.setId3(minor);
        return beacon;
    }

    // -----------------------------------------------------------------------------------------------------------------------------------------
    // DISTANCE BEACON
    // -----------------------------------------------------------------------------------------------------------------------------------------
    public boolean setDistanceBeaconEnabled(boolean enabled) {
        // Enabling is refused when the ids stored in AppConfig fail hasAllId: nothing is saved and
        // false is returned. Disabling skips the check, saves, and returns true.
        if (enabled) {
            // Verify that all beacon ids are set
            MdcBeacon distanceBeacon = getDistanceBeacon();
            if (!distanceBeacon.hasAllId()) return false;
        }
        AppConfig appConfig = AppConfig.getInstance();
        appConfig.setValue("distancebeaconenabled",enabled);
        appConfig.notifyChange();
        BeaconParams.getInstance().reload();
        checkToStartStopScanning();
        return true;
    }
    public boolean isDistanceBeaconEnabled() {
        BeaconParams beaconParams = BeaconParams.getInstance();
        // Uses the same rule as isAlarmBeaconEnable, applied to the three distance ids.
        return  isBeaconEnabled() &&
                beaconParams.isDistanceBeaconEnabled() &&
                !beaconParams.getDistanceBeaconUuid().isEmpty() &&
                !beaconParams.getDistanceBeaconMajor().isEmpty() &&
                !beaconParams.getDistanceBeaconMinor().isEmpty();
    }

    public void setDistanceBeacon(String uuid, String major, String minor) {
        AppConfig appConfig = AppConfig.getInstance();
        appConfig.setValue("distancebeaconuuid",uuid);
        appConfig.setValue("distancebeaconmajor",major);
        appConfig.setValue("distancebeaconminor",minor);
        appConfig.notifyChange();
        BeaconParams.getInstance().reload();
    }
    public MdcBeacon getDistanceBeacon() {
        AppConfig appConfig = AppConfig.getInstance();
        String uuid = appConfig.getStringValue("distancebeaconuuid");
        String major = appConfig.getStringValue("distancebeaconmajor");
        String minor = appConfig.getStringValue("distancebeaconminor");

        MdcBeacon beacon = new MdcBeacon();
        beacon.setId1(uuid);
        beacon.setId2(major);
        beacon.setId3(minor);
        return beacon;
    }


    // -----------------------------------------------------------------------------------------------------------------------------------------
    // LOCATION BEACON
    // -----------------------------------------------------------------------------------------------------------------------------------------
    public boolean setLocationBeaconEnabled(boolean enabled) {
        // The location beacon needs only uuid and major. Enabling checks hasUuidAndMajor, while
        // disabling skips the check and always saves and returns true.
        if (enabled) {
            // Verify that beacon uuid and major are set
            MdcBeacon locationBeacon = getLocationBeacon();
            if (!locationBeacon.hasUuidAndMajor()) return false;
        }
        AppConfig appConfig = AppConfig.getInstance();
        appConfig.setValue("locationbeaconenabled",enabled);
        appConfig.notifyChange();
        BeaconParams.getInstance().reload();
        checkToStartStopScanning();
        return true;
    }
    public boolean isLocationBeaconEnabled() {
        BeaconParams beaconParams = BeaconParams.getInstance();
        // No minor is checked, matching the two ids that setLocationBeacon stores.
        return  isBeaconEnabled() &&
                beaconParams.isLocationBeaconEnabled() &&
                !beaconParams.getLocationBeaconUuid().isEmpty() &&
                !beaconParams.getLocationBeaconMajor().isEmpty();
    }
    public void setLocationBeacon(String uuid, String major) {
        AppConfig appConfig = AppConfig.getInstance();
        appConfig.setValue("locationbeaconuuid",uuid);
        appConfig.setValue("locationbeaconmajor",major);
        appConfig.notifyChange();
        BeaconParams.getInstance().reload();
    }
    public MdcBeacon getLocationBeacon() {
        AppConfig appConfig = AppConfig.getInstance();
        String uuid = appConfig.getStringValue("locationbeaconuuid");
        String major = appConfig.getStringValue("locationbeaconmajor");

        // id3 is never set, since only uuid and major are stored for the location beacon.
        MdcBeacon beacon = new MdcBeacon();
        beacon.setId1(uuid);
        beacon.setId2(major);
        return beacon;
    }
}
