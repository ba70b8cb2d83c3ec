/*
 * Singleton that manages location for the app. It starts and stops LocationService with "START"
 * and "STOP" intents, and checks which device providers are enabled. It also offers a dialog that
 * opens the location settings and requests location permissions through a FrmModel.
 * getCurrentLocation gets a one-shot fix from the fused provider client by combining a cached last
 * location, live updates and a timeout. Only the mStarted flag is kept across calls; each
 * getCurrentLocation call has its own reference, handler and callback.
 */
package com.belsaro.mdc.android.app;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.belsaro.android.lib.gui.dialog.CustomDialogBuilder;
import com.belsaro.mdc.android.advancedfeatures.location.LocationService;
import com.belsaro.mdc.android.advancedfeatures.location.config.LocationParams;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.dialog.MessageDialog;
import com.belsaro.mdc.android.gui.frmmodel.FrmModel;
import com.belsaro.mdc.android.gui.frmmodel.callback.FrmModelRequestPermissionCallback;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.LocationData;
import com.belsaro.mdc.android.os.MHandler;
import com.belsaro.mdc.android.os.MUiThread;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class AppLocation {

    /**
     * Only CRITERIA_ACCURACY_FINE selects high accuracy in getCurrentLocation; any other value,
     * COARSE included, selects balanced power.
     */
    public static final int CRITERIA_ACCURACY_FINE = 1;
    public static final int CRITERIA_ACCURACY_COARSE = 2;
    /**
     * The empty string asks isDeviceLocationEnabled whether GPS or network is enabled.
     */
    public static final String NOT_SPECIFIED_PROVIDER = "";
    public static final String GPS_PROVIDER = LocationManager.GPS_PROVIDER;
    public static final String NETWORK_PROVIDER = LocationManager.NETWORK_PROVIDER;

    /**
     * Created on the first getInstance call.
     */
    private static AppLocation instance;

    /**
     * Reflects only the starts and stops made through this class, and is returned by
     * isLocationTrackerRunning.
     */
    private boolean mStarted = false;

    private AppLocation() {
    }

    /**
     * mStarted suppresses repeated starts. It is set only when the start call does not throw, and
     * only a stopService call that does not throw clears it.
     */
    private void startService() {
        Logger.d("AppLocation.startService");
        if (mStarted) {
            Logger.d("AppLocation.startService already started");
            return;
        }
        try {
            // From Android O on, a service started from the background must be started as a
            // foreground service.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                App.getInstance().startForegroundService(getServiceIntent("START"));
            } else {
                App.getInstance().startService(getServiceIntent("START"));
            }
            mStarted = true;
        } catch (Exception e) {
            Logger.d("AppLocation.startService error: " + e.getMessage());
        }
    }

    private void stopService() {
        Logger.d("AppLocation.stopService");
        try {
            App.getInstance().stopService(getServiceIntent("STOP"));
            mStarted = false;
        } catch (Exception e) {
            Logger.d("AppLocation.stopService error: " + e.getMessage());
        }
    }

    /**
     * Builds an explicit intent for LocationService carrying the given action string.
     */
    private Intent getServiceIntent(String action) {
        Intent startIntent = new Intent(App.getInstance(), LocationService.class);
        startIntent.setAction(action);
        return startIntent;
    }

    public static AppLocation getInstance() {
        if (instance == null)
            instance = new AppLocation();

        return instance;
    }

    public boolean isLocationTrackerRunning() {
        return mStarted;
    }

    /**
     * For example, with GPS off and network on, GPS_PROVIDER gives false and "" gives true; any
     * unrecognised provider name gives false.
     */
    public boolean isDeviceLocationEnabled(String provider) {
        LocationManager locationManager = (LocationManager) App.getInstance().getSystemService(Context.LOCATION_SERVICE);

        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (provider.equals(GPS_PROVIDER)) {
            return isGPSEnabled;
        } else if (provider.equals(NETWORK_PROVIDER)) {
            return isNetworkEnabled;
        } else if (provider.equals(NOT_SPECIFIED_PROVIDER)) {
            return isGPSEnabled || isNetworkEnabled;
        } else {
            // Provider sconosciuto
            return false;
        }
    }

    /**
     * Returns the providers reported as enabled, or null if the lookup threw, so callers must
     * handle null.
     */
    public List<String> getEnabledLocationProvider() {

        List<String> enabledProvider = null;

        try {
            LocationManager locationManager = (LocationManager) App.getInstance().getSystemService(Context.LOCATION_SERVICE);
            enabledProvider = locationManager.getProviders(true);
        } catch (Exception e) {
            // NOP
        }

        return enabledProvider;
    }

    /**
     * Depends only on the configured type being TYPE_ALWAYS, not on whether the service is
     * running.
     */
    public boolean isLocationTrackerEnabled() {
        return LocationParams.getInstance().getType() == LocationParams.TYPE_ALWAYS;
    }

    /**
     * Builds the dialog on the main thread. It cannot be cancelled, so the user must choose: Yes
     * opens the settings and then calls onPositiveButton with an empty string, and No calls
     * onNegativeButton.
     */
    public void showMessageDeviceLocationSettings(final Activity activity, final MessageDialog.CompleteDialogCallback callback) {

        try {

            MUiThread.runOnMainThread(new Runnable() {
                @Override
                public void run() {

                    final AppGuiCustomization appGuiCustomization = AppGuiCustomization.getInstance();

                    // Visualizzo il messaggio per attivare il GPS
                    CustomDialogBuilder builder = new CustomDialogBuilder(activity);
                    builder.setAccentColor(appGuiCustomization.getAccentColor());
                    builder.setTitle(appGuiCustomization.getActionBarTitle());
                    builder.setContent(activity.getResources().getString(R.string.msgAskToShowDeviceLocationSettings));
                    builder.setCancelable(false);

                    // Yes
                    builder.setPositiveButton(activity.getResources().getString(com.belsaro.mupdf.R.string.yes), (dialog, which) -> {
                        dialog.dismiss();
                        // Apro le impostazioni di localizzazione
                        showDeviceLocationSettings(activity);
                        if (callback != null)
                            callback.onPositiveButton("");

                    });

                    // No
                    builder.setNegativeButton(activity.getResources().getString(com.belsaro.mupdf.R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            AppConfig.getInstance();

                            dialog.dismiss();

                            if (callback != null)
                                callback.onNegativeButton();
                        }
                    });

                    builder.show();

                }
            });
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * If no activity handles the settings intent, the stack trace is printed and nothing else
     * happens.
     */
    public void showDeviceLocationSettings(Activity activity) {
        try {
            activity.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses "" so that either provider counts. When location is off, it shows the dialog with no
     * callback and does not start the tracker; the caller has to run it again after the user
     * changes settings.
     */
    public void verifyLocationEnabledAndStartLocationTracker(final FrmModel model) {
        Logger.d("AppLocation.verifyLocationEnabledAndStartLocationTracker");

        boolean isLocationEnabled = AppLocation.getInstance().isDeviceLocationEnabled("");
        if (!isLocationEnabled) {
            showMessageDeviceLocationSettings(model, null);
        } else {
            startLocationTracker();
        }
    }

    // RICHIEDE I PERMESSI FINALI ACCESS_FINE_LOCATION E ACCESS_COARSE_LOCATION
    // I permessi garantiscono l'accesso al GPS quando l'applicazione è in foreground
    public void checkForegroundLocationPermissions(FrmModel model, LocationPermissionsCallBack callBack) {
        Logger.d("AppLocation.checkForegroundLocationPermissions");

        // Leggo i permessi necessari al GPS
        final String[] permissions = new String[] {Manifest.permission.ACCESS_FINE_LOCATION,
                                                Manifest.permission.ACCESS_COARSE_LOCATION};

        // Both permissions are requested together, and callBack receives a single granted or
        // denied result, so it must not be null.
        model.getPermissions(permissions, new FrmModelRequestPermissionCallback() {
            @Override
            public void onPermissionGranted(int permissionRequestCode) {
                callBack.onPermissionsGranted();
            }

            @Override
            public void onPermissionDenied(int permissionRequestCode) {
                Logger.e("onPermissionDenied " + Arrays.toString(permissions) + " requestCode " + permissionRequestCode);
                callBack.onPermissionsDenied();
            }
        });

    }

    // RICHIEDE IL PERMESSO ACCESS_BACKGROUND_LOCATION
    // Il permesso garantisce l'accesso al GPS quando l'applicazione è in background
    public void checkBackgroundLocationPermission(FrmModel model, LocationPermissionsCallBack callBack) {
        Logger.d("AppLocation.checkBackgroundLocationPermission");

        // Before Android Q there is no separate background permission, so granted is reported at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            final String permission = Manifest.permission.ACCESS_BACKGROUND_LOCATION;

            model.getPermission(permission, new FrmModelRequestPermissionCallback() {
                @Override
                public void onPermissionGranted(int permissionRequestCode) {
                    callBack.onPermissionsGranted();
                }

                @Override
                public void onPermissionDenied(int permissionRequestCode) {
                    Logger.e("onPermissionDenied " + permission + " requestCode " + permissionRequestCode);
                    callBack.onPermissionsDenied();
                }
            });
        } else {
            callBack.onPermissionsGranted();
        }
    }

    public interface LocationPermissionsCallBack {
        void onPermissionsGranted();

        void onPermissionsDenied();
    }

    public void startLocationTracker() {
        Logger.d("AppLocation.startLocationTracker");
        startService();
    }

    public void stopLocationTracker() {
        Logger.d("AppLocation.stopLocationTracker");
        stopService();
    }

    /**
     * The mock flag is always false, accuracy fills two arguments, and the type is the provider
     * with a prefix; for example, "gps" gives "LocationType=gps". The timestamp is the fix time.
     */
    private LocationData toLocationData(Location location) {

        String locationType = "";
        String provider = "";
        double locationLatitude = 0d;
        double locationLongitude = 0d;
        double locationAltitude = 0d;
        double locationSpeed = 0d;
        double accuracy = 0d;
        long locationTimestamp = 0l;
        boolean locationIsFromMockProvider = false;

        provider = location.getProvider();
        locationType = "LocationType=" + provider;
        accuracy = location.getAccuracy();
        locationLatitude = location.getLatitude();
        locationLongitude  = location.getLongitude();
        locationAltitude  = location.getAltitude();
        locationSpeed  = location.getSpeed();

        locationTimestamp = location != null ? location.getTime() : System.currentTimeMillis();
        return new LocationData(locationTimestamp, locationLatitude, locationLongitude, locationAltitude, locationSpeed, locationIsFromMockProvider, accuracy, accuracy, locationType, null, provider);
    }

    /**
     * One-shot fix. A cached last location that is still valid races against fresh updates, and
     * whichever sets atomicCurrentLocation first is reported, exactly once. The timeout reports
     * onLocationNotAvailable(true) only if nothing arrived, and an exception reports false.
     * Without permission it reports onLocationNotAvailable(false).
     */
    public void getCurrentLocation(Context context, int criteria, int timeoutSec, final LastLocationCallBack callBack) {

        try {
            long t1 = System.currentTimeMillis();

            final FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);

            // Locations are requested only when the permission check for both permissions returns
            // PERMISSION_GRANTED.
            if (App.checkSelfPermission(context, new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}) == PackageManager.PERMISSION_GRANTED) {

                // Whichever source first sets this from null is the only one reported; later
                // results fail compareAndSet and are dropped.
                final AtomicReference<LocationData> atomicCurrentLocation = new AtomicReference<>();

                final MHandler currentLocationTimeoutHandler = new MHandler();

                final LocationCallback locationCallback = new LocationCallback() {

                    @Override
                    public void onLocationResult(LocationResult locationResult) {
                        if (locationResult == null) {
                            return;
                        }

                        // Stops at the first location that wins. A later batch finds the reference
                        // already set and reports nothing.
                        for (Location location : locationResult.getLocations()) {

                            if (atomicCurrentLocation.compareAndSet(null, toLocationData(location))) {
                                if (callBack != null)
                                    callBack.onLocationAvailable(atomicCurrentLocation.get());

                                // Cancels the timeout and stops updates, so a success is never
                                // followed by onLocationNotAvailable.
                                currentLocationTimeoutHandler.removeCallbacksAndMessages(null);
                                fusedLocationClient.removeLocationUpdates(this);

                                break;

                            }
                        }
                    }

                };

                // Always removes the updates, but reports onLocationNotAvailable only when nothing
                // has been recorded.
                final Runnable currentLocationTimeoutRunnable = new Runnable() {
                    @Override
                    public void run() {
                        fusedLocationClient.removeLocationUpdates(locationCallback);

                        if (atomicCurrentLocation.get() == null) {
                            // NESSUNA LOCATION DISPONIBILE
                            if (callBack != null)
                                callBack.onLocationNotAvailable(true);
                        } else {
                            // LOCATION TROVATA
                        }
                    }
                };

                final LocationRequest locationRequest = LocationRequest.create();
                locationRequest.setPriority(criteria == CRITERIA_ACCURACY_FINE ? LocationRequest.PRIORITY_HIGH_ACCURACY : LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                // Asks for a new fix every 5000 ms, and no faster.
                locationRequest.setInterval(5000L);
                locationRequest.setFastestInterval(5000L);

                // The timer is armed before updates are requested; for example, a timeoutSec of 30
                // posts it 30000 ms ahead.
                currentLocationTimeoutHandler.postDelayed(currentLocationTimeoutRunnable, timeoutSec * 1000);
                // A null looper delivers the callbacks on the calling thread's Looper.
                fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);

                // LOCATION VALIDITY
                int lastLocationValiditSec = AppConfig.getInstance().getIntValue("loclastpositionvalidsec", 60 * 60 * 24);
                // The product is computed in int before it is widened, so it stays correct only up
                // to 2147483 seconds.
                long lastLocationValidityMsec = lastLocationValiditSec * 1000;

                // LAST LOCATION
                fusedLocationClient.getLastLocation()
                        .addOnSuccessListener(location -> {
                            if (location != null) {

                                long currentTime = System.currentTimeMillis();
                                long locationTime = location.getTime();

                                long locationTimeDiff = currentTime - locationTime;

                                // For example, a fix 10 minutes old differs by 600000 ms, which is
                                // below the default 86400000, so it counts as valid.
                                boolean locationStillValid = locationTimeDiff < lastLocationValidityMsec;

                                if (!locationStillValid) {
                                    // Location troppo vecchia, viene ignorata

                                } else {
                                    // A valid cached fix cancels the timer and the updates even
                                    // when a live update has already won, so no timeout report
                                    // follows either way.
                                    currentLocationTimeoutHandler.removeCallbacksAndMessages(null);
                                    fusedLocationClient.removeLocationUpdates(locationCallback);

                                    if (atomicCurrentLocation.compareAndSet(null, toLocationData(location))) {
                                        if (callBack != null)
                                            callBack.onLocationAvailable(atomicCurrentLocation.get());

                                    }
                                }

                            }
                        });
            } else {
                // Without permission, the request is never made and false is reported.
                if (callBack != null)
                    callBack.onLocationNotAvailable(false);
            }
        } catch (Exception e) {
            // An exception reports false; a result already delivered by then is not withdrawn.
            Logger.e(e);
            if (callBack != null)
                callBack.onLocationNotAvailable(false);
        }



    }

    /**
     * onLocationNotAvailable receives true on timeout and false when the request could not be made
     * or an exception interrupted it.
     */
    public interface LastLocationCallBack {
        void onLocationAvailable(LocationData locationData);

        void onLocationNotAvailable(boolean timeOutFinish);
    }
}
