/*
 * Drives the beacon and location tracking jobs end to end under Robolectric. Each test first
 * clears the singletons and turns a feature on through AppBeacon or AppLocation. It then pumps the
 * main looper and the ServiceHost with run() until the service or the scan is up, feeds in
 * simulated BLE advertisements or location fixes, and reads what the stores kept and what the
 * local server received. tearDown stops both jobs and steps the host once more before the app
 * support goes down.
 */
package com.belsaro.mdc.android.advancedfeatures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;

import com.belsaro.mdc.android.advancedfeatures.beacon.BeaconService;
import com.belsaro.mdc.android.advancedfeatures.beacon.config.BeaconParams;
import com.belsaro.mdc.android.advancedfeatures.beacon.model.LocationAndDistanceBeaconSendData;
import com.belsaro.mdc.android.advancedfeatures.beacon.store.LocationAndDistanceBeaconStore;
import com.belsaro.mdc.android.advancedfeatures.location.LocationService;
import com.belsaro.mdc.android.advancedfeatures.location.config.LocationParams;
import com.belsaro.mdc.android.advancedfeatures.location.store.LocationStore;
import com.belsaro.mdc.android.app.AppBeacon;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.app.AppLocation;
import com.belsaro.mdc.android.datacollection.DcTestSupport;
import com.belsaro.mdc.android.run.ServiceHost;
import com.google.android.gms.common.ShadowGoogleApiAvailability;
import com.google.android.gms.location.ShadowFusedLocationProviderClient;
import com.google.firebase.messaging.ShadowFirebaseMessaging;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.ble.BleRadioStandIn;
import stubs.server.ServerStore;

/**
 * The beacon and location tracking jobs as the app runs them: AppBeacon / AppLocation start their services (run by
 * the host's ServiceHost), the services take what the device stand-ins hand in (BLE advertisements, fixes of
 * Robolectric's location manager), keep it in their stores and send it to the local server replacement, mario
 * logged in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi",
        shadows = {ShadowGoogleApiAvailability.class, ShadowFirebaseMessaging.class, ShadowFusedLocationProviderClient.class})
public class BeaconLocationJobsTest {

    // Every configured beacon and every advertisement uses this one UUID, so the tests tell
    // beacons apart only by major and minor.
    private static final String UUID = "e2c56db5-dffb-48d2-b060-d0f5a71096e0";
    // Extra payload attached to one advertisement in the first test; that test expects the text
    // "31" in the extraData sent to the server.
    private static final byte[] BATTERY = {(byte) 0xAA, (byte) 0xFE, 0x20, 0, 0, 0, 0, 0, 31};

    // Starts and stops the app under test together with the local server whose store the
    // assertions read.
    private final DcTestSupport mApp = new DcTestSupport();
    // Made fresh in setUp. step() advances the services it runs, and get(Class) returns a running
    // service or null once it has stopped, which is how the tests wait for a shutdown.
    private ServiceHost mServices;

    @Before
    public void setUp() throws Exception {
        // The singletons are cleared through their static "instance" field so each test builds new
        // ones; without this, settings and stored readings from one test would carry into the
        // next. Each listed class must declare a field named "instance", or getDeclaredField
        // throws and setUp fails.
        for (Class<?> c : new Class<?>[]{AppBeacon.class, AppLocation.class, BeaconParams.class, LocationParams.class,
                LocationStore.class, LocationAndDistanceBeaconStore.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // Called only after the reset, so anything the start creates goes into the fresh
        // singletons.
        mApp.start();
        Application app = RuntimeEnvironment.getApplication();
        // Location and Bluetooth permissions are granted up front so the services' scans and
        // location requests are not refused for lack of a permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        mServices = new ServiceHost(app);
        // The radio must be on for a scan to start; the tests wait on activeScanCount() reaching
        // 1.
        BleRadioStandIn.setEnabled(true);
    }

    @After
    public void tearDown() {
        // Both jobs are stopped even when the test already stopped one. The step() after them lets
        // the ServiceHost act on the stop before the app support is torn down.
        AppBeacon.getInstance().stopDiscovering();
        AppLocation.getInstance().stopLocationTracker();
        mServices.step();
        mApp.stop();
    }

    // Polls until the condition holds or 60 s of wall time pass. Each round advances the paused
    // main looper by 50 ms of simulated time, runs one ServiceHost step and sleeps 5 ms for other
    // threads. The condition is checked only after a round, so a condition that is already true
    // still pumps once.
    private void run(BooleanSupplier until) throws Exception {
        long end = System.currentTimeMillis() + 60000;               // the alarm countdown alone takes 11 s of real time
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            mServices.step();
            Thread.sleep(5);
        } while (!until.getAsBoolean() && System.currentTimeMillis() < end);
        // Checked again after the loop so that a timeout fails here with "timed out" instead of
        // letting the test go on with the condition false.
        assertTrue("timed out", until.getAsBoolean());
    }

    @Test
    public void locationBeaconHeardByTheServiceIsStoredAndSentToTheServer() throws Exception {
        AppBeacon beacons = AppBeacon.getInstance();
        // The master switch is turned on first; the distance test shows that with it off, no
        // beacon type counts as enabled.
        beacons.setBeaconEnabled(true);
        beacons.setLocationBeacon(UUID, "1");
        assertTrue(beacons.setLocationBeaconEnabled(true));
        // Waits for both the running BeaconService and exactly one active scan, because
        // advertisements are only handled while a scan is active.
        run(() -> mServices.get(BeaconService.class) != null && BleRadioStandIn.activeScanCount() == 1);
        assertTrue(beacons.isDiscovering());

        // Both advertisements carry minor 7. Only the first has major 1, matching the configured
        // location beacon "1", so the store ends with one LOCATION reading. The store is read
        // straight after advertise() without pumping, so the reading must be stored while
        // advertise() runs.
        BleRadioStandIn.advertise("00:11:22:33:44:55", BleRadioStandIn.iBeacon(UUID, 1, 7, -59, BATTERY), -65);
        BleRadioStandIn.advertise("00:11:22:33:44:66", BleRadioStandIn.iBeacon(UUID, 2, 7, -59, null), -60); // other major
        List<LocationAndDistanceBeaconSendData> stored = LocationAndDistanceBeaconStore.getInstance().get();
        assertEquals(1, stored.size());
        assertEquals("LOCATION", stored.get(0).getType());
        assertEquals("7", stored.get(0).getMinor());
        assertTrue(stored.get(0).getDistance() > 0);

        // Fires the send event directly instead of waiting out the schedule. After it, the
        // server's "beacons" API holds one upload for the logged-in user and the local store is
        // empty.
        mServices.get(BeaconService.class).onScheduledEvent("SEND_LD_DATA"); // the service's 30-second schedule
        List<JsonObject> sent = mApp.server.getStore().api("beacons");
        assertEquals(1, sent.size());
        JsonObject reading = sent.get(0).getAsJsonArray("beacons").get(0).getAsJsonObject();
        assertTrue(UUID.equalsIgnoreCase(reading.get("uuid").getAsString()));
        assertEquals("LOCATION", reading.get("type").getAsString());
        assertTrue(reading.get("extraData").getAsString(), reading.get("extraData").getAsString().contains("31"));
        assertEquals("mario.rossi@example.com", sent.get(0).get("user").getAsString());
        assertEquals(0, LocationAndDistanceBeaconStore.getInstance().get().size());

        // Turning the master switch off must make the ServiceHost drop the service and leave no
        // scan running.
        beacons.setBeaconEnabled(false);
        run(() -> mServices.get(BeaconService.class) == null);
        assertEquals(0, BleRadioStandIn.activeScanCount());
    }

    @Test
    public void locationBeaconDistanceUsesThisDevicesOneMeterRssiFromTheDeviceSpecs() throws Exception {
        // The JSON names this build's own manufacturer and model, so the app finds a one-meter
        // RSSI of -59 for the running device. The key is used exactly as spelled.
        AppConfig.getInstance().setValue("locationbeaconevicespecs",
                "[{\"manufacturer\":\"" + Build.MANUFACTURER + "\",\"model\":\"" + Build.MODEL + "\",\"rssi\":-59}]");
        AppBeacon beacons = AppBeacon.getInstance();
        beacons.setBeaconEnabled(true);
        beacons.setLocationBeacon(UUID, "1");
        assertTrue(beacons.setLocationBeaconEnabled(true));
        run(() -> BleRadioStandIn.activeScanCount() == 1);

        BleRadioStandIn.advertise("00:11:22:33:44:55", BleRadioStandIn.iBeacon(UUID, 1, 7, -59, null), -65);
        List<LocationAndDistanceBeaconSendData> stored = LocationAndDistanceBeaconStore.getInstance().get();
        assertEquals(1, stored.size());
        // The distance is put in the failure message so a wrong value shows up in the report.
        assertTrue(String.valueOf(stored.get(0).getDistance()), stored.get(0).getDistance() > 1); // -65 beyond a -59 meter
    }

    @Test
    public void distanceBeaconsWithinTheRangeAreStoredOthersNot() throws Exception {
        AppBeacon beacons = AppBeacon.getInstance();
        beacons.setBeaconEnabled(true);
        beacons.setDistanceBeacon(UUID, "5", "1");                    // this device's own beacon: minor 1; range 1 m by default
        assertTrue(beacons.setDistanceBeaconEnabled(true));
        run(() -> BleRadioStandIn.activeScanCount() == 1);

        // Of these four advertisements on major 5, only minor 2 ends up stored, as a DISTANCE
        // reading no farther than 1 m.
        BleRadioStandIn.advertise("00:11:22:33:44:01", BleRadioStandIn.iBeacon(UUID, 5, 2, -59, null), -55);   // near
        BleRadioStandIn.advertise("00:11:22:33:44:02", BleRadioStandIn.iBeacon(UUID, 5, 3, -59, null), -85);   // beyond 1 m
        BleRadioStandIn.advertise("00:11:22:33:44:03", BleRadioStandIn.iBeacon(UUID, 5, 4, -59, null), -95);   // too weak
        BleRadioStandIn.advertise("00:11:22:33:44:04", BleRadioStandIn.iBeacon(UUID, 5, 1, -59, null), -50);   // its own
        List<LocationAndDistanceBeaconSendData> stored = LocationAndDistanceBeaconStore.getInstance().get();
        assertEquals(1, stored.size());
        assertEquals("DISTANCE", stored.get(0).getType());
        assertEquals("2", stored.get(0).getMinor());
        assertTrue(stored.get(0).getDistance() <= 1);

        // a distance beacon needs all three ids, and no type without the master switch
        beacons.setDistanceBeacon(UUID, "5", "");
        // An empty minor makes the enable call refuse and return false.
        assertFalse(beacons.setDistanceBeaconEnabled(true));
        // With the master switch off, no type counts as enabled, and startDiscovering reports
        // NOT_ENABLED instead of starting a scan.
        beacons.setBeaconEnabled(false);
        assertFalse(beacons.isOneServiceEnabled());
        assertEquals(AppBeacon.BeaconStartStatus.NOT_ENABLED, beacons.startDiscovering());
    }

    @Test
    public void distanceBeaconHeardAgainAndAgainStaysBeyondTheRangeWithALocalSensibility() throws Exception {
        // this device's one-meter RSSI from the device specs, and a local sensibility of +10 %
        AppConfig.getInstance().setValue("distancebeacondevicespecs",
                "[{\"manufacturer\":\"" + Build.MANUFACTURER + "\",\"model\":\"" + Build.MODEL + "\",\"rssi\":-59}]");
        AppConfig.getInstance().setValue("distancebeaconsensibility", 10);
        AppBeacon beacons = AppBeacon.getInstance();
        beacons.setBeaconEnabled(true);
        beacons.setDistanceBeacon(UUID, "5", "1");
        assertTrue(beacons.setDistanceBeaconEnabled(true));
        run(() -> BleRadioStandIn.activeScanCount() == 1);

        // The same beacon is heard ten times at -85. Even with the sensibility applied, repeated
        // hearing must not bring it within range, so the store stays empty.
        for (int i = 0; i < 10; i++) {
            BleRadioStandIn.advertise("00:11:22:33:44:02", BleRadioStandIn.iBeacon(UUID, 5, 3, -59, null), -85);   // beyond 1 m
        }
        assertEquals(0, LocationAndDistanceBeaconStore.getInstance().get().size());
    }

    @Test
    public void alarmBeaconHeardSendsTheAlarmWithThePositionAfterTheCountdown() throws Exception {
        // GPS is enabled with a fresh last-known fix so that UPDATE_LOCATION finds a position to
        // attach to the alarm.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(45.4642, 9.19, 3));
        AppBeacon beacons = AppBeacon.getInstance();
        beacons.setBeaconEnabled(true);
        beacons.setAlarmBeacon(UUID, "9", "1");
        // The return value of this call is not asserted; isAlarmBeaconEnable is checked instead.
        beacons.setAlarmBeaconEnabled(true);
        assertTrue(beacons.isAlarmBeaconEnable());
        run(() -> mServices.get(BeaconService.class) != null && BleRadioStandIn.activeScanCount() == 1);
        // Fired directly so the service holds the last position before the alarm beacon is heard.
        mServices.get(BeaconService.class).onScheduledEvent("UPDATE_LOCATION"); // the service's schedule: the last position

        // Major 9 and minor 1 match the alarm beacon configured above.
        BleRadioStandIn.advertise("00:11:22:33:44:09", BleRadioStandIn.iBeacon(UUID, 9, 1, -59, null), -70);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        run(() -> shadowOf(nm).getNotification(18675) != null);                // the countdown with its cancel button
        assertEquals(1, shadowOf(nm).getNotification(18675).actions.length);
        ServerStore store = mApp.server.getStore();
        run(() -> store.locations().size() == 1);                               // the countdown (10 s) ran out
        // The alarm row carries the fix's latitude, the beacon's major and minor as "9 - 1" in
        // extra, and the logged-in user.
        ServerStore.Row alarm = store.locations().get(0);
        assertEquals("40", alarm.get("loctype"));
        assertEquals(45.4642, Double.parseDouble(alarm.get("latitude")), 1e-6);
        assertTrue(alarm.get("extra"), alarm.get("extra").contains("9 - 1"));
        assertEquals("mario.rossi@example.com", alarm.user);
    }

    @Test
    public void trackerFixesAreStoredAndSentToTheServer() throws Exception {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location stale = fix(45.1, 9.1, 1);
        stale.setTime(System.currentTimeMillis() - 86400000L);                   // a day old: not a valid position
        // The day-old last-known fix must not be counted as a position, so only the fixes
        // simulated later can reach the store.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, stale);
        AppLocation.getInstance().startLocationTracker();
        // Waits until the tracker has registered a listener with the location manager; before
        // that, simulateLocation would reach no one.
        run(() -> !shadowOf(lm).getLocationUpdateListeners().isEmpty());

        shadowOf(lm).simulateLocation(fix(45.4642, 9.19, 1));
        shadowOf(lm).simulateLocation(fix(45.4643, 9.19, 50));                  // not accurate enough: dropped
        // Only the accuracy-1 fix is stored, so the size settles at 1.
        run(() -> LocationStore.getInstance().size() == 1);
        // Calls the sync directly instead of waiting for its schedule; it returns true here.
        assertTrue(mServices.get(LocationService.class).sendStoredLocations());  // the service's sync schedule
        Location during = fix(45.4652, 9.19, 1);                                // taken while they are sent, 20 s on
        during.setElapsedRealtimeNanos(TimeUnit.SECONDS.toNanos(20));
        shadowOf(lm).simulateLocation(during);
        ServerStore store = mApp.server.getStore();
        // The server gets exactly one row, with the first fix's latitude and not the one taken
        // during the send.
        run(() -> store.locations().size() == 1);
        assertEquals(45.4642, Double.parseDouble(store.locations().get(0).get("latitude")), 1e-6);
        assertEquals("mario.rossi@example.com", store.locations().get(0).user);
        run(() -> LocationStore.getInstance().size() == 1);                     // the sent one left, the new one waits

        // Stopping the tracker must make the ServiceHost drop LocationService and leave
        // isLocationTrackerRunning false.
        AppLocation.getInstance().stopLocationTracker();
        run(() -> mServices.get(LocationService.class) == null);
        assertFalse(AppLocation.getInstance().isLocationTrackerRunning());
    }

    // Builds a GPS fix at the given coordinates and accuracy, stamped with the current wall-clock
    // time. It counts as fresh unless the caller moves its time back, as the tracker test does.
    private static Location fix(double lat, double lon, float accuracy) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(accuracy);
        l.setTime(System.currentTimeMillis());
        return l;
    }
}
