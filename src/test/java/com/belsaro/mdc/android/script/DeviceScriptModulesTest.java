/*
 * Robolectric tests that drive each device module of the script bridge through questionnaire
 * scripts and check what reaches the script. `setEnterScript` gives questionnaire 1 the script run
 * when it opens, and `questionScript` stores a callback script for its first question. The test
 * then feeds simulated BLE advertisements, GATT connections, location fixes and sensor events.
 * Each callback script writes what it received into the global cache through
 * `JSMCache.setGlobalValue`, and the test polls that cache with `waitFor`. `setUp` resets the
 * beacon and location singletons before the app starts, and `tearDown` stops discovery and
 * tracking before the app stops, so no scan or tracker carries over to the next test.
 */
package com.belsaro.mdc.android.script;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import com.belsaro.mdc.android.advancedfeatures.beacon.config.BeaconParams;
import com.belsaro.mdc.android.advancedfeatures.beacon.store.LocationAndDistanceBeaconStore;
import com.belsaro.mdc.android.advancedfeatures.devicesensors.accelerometer.AccelerometerSensor;
import com.belsaro.mdc.android.advancedfeatures.healthdevices.oxytometer.blehw.oxy_adf_b06.Ble_ADF_B06;
import com.belsaro.mdc.android.advancedfeatures.iot.IOTMdcBoard;
import com.belsaro.mdc.android.advancedfeatures.location.LocationService;
import com.belsaro.mdc.android.advancedfeatures.location.config.LocationParams;
import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.app.AppBeacon;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.AppLocation;
import com.belsaro.mdc.android.gui.FrmBeaconSetting;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.model.MdcBeacon;
import com.belsaro.mdc.android.run.AppHost;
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
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import stubs.ble.BleGattStandIn;
import stubs.ble.BleRadioStandIn;
import stubs.webkit.ShadowRhinoWebView;

/**
 * The device modules of the script bridge as a questionnaire script uses them (questionnaire 1's enter-app script,
 * its first question's callback scripts), the devices stand-ins fed by the test: beacons, position and tracker,
 * IoT message and relay board, pulse oximeter, accelerometer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {ShadowGoogleApiAvailability.class, ShadowFirebaseMessaging.class,
        ShadowRhinoWebView.class, ShadowFusedLocationProviderClient.class})
public class DeviceScriptModulesTest {

    // Used both for the event region the script sets and for every advertised iBeacon, so all
    // simulated beacons fall inside that region.
    private static final String UUID = "e2c56db5-dffb-48d2-b060-d0f5a71096e0";

    // Shared by every test: started in `setUp` after the singletons are cleared, and stopped last
    // in `tearDown`.
    private final ScriptTestSupport mApp = new ScriptTestSupport();

    @Before
    public void setUp() throws Exception {
        // Sets the static `instance` field of each of these classes to null before `mApp.start()`,
        // so a test does not begin with the beacon or location objects an earlier test left
        // behind.
        for (Class<?> c : new Class<?>[]{AppBeacon.class, AppLocation.class, BeaconParams.class, LocationParams.class,
                LocationAndDistanceBeaconStore.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        mApp.start();
        // The radio must be on for the modules' scans to start; the `activeScanCount` waits in the
        // tests depend on it.
        BleRadioStandIn.setEnabled(true);
    }

    @After
    public void tearDown() {
        // Beacon discovery and the location tracker can still be running when a test ends, so they
        // are stopped before the app support shuts down.
        AppBeacon.getInstance().stopDiscovering();
        AppLocation.getInstance().stopLocationTracker();
        mApp.stop();
    }

    /** A callback script of the first question (type 16 location, 31 health device, 35 device sensors). */
    private static void questionScript(int type, String body) {
        // Writes the row straight into the scripts table with idq and idd 1 and idref 0. The type
        // and body are bound as parameters, so quotes inside the script need no escaping, and
        // INSERT OR REPLACE lets the body be stored without checking for an existing row first.
        AppDb.getInstance().getSqliteDb().execSQL("INSERT OR REPLACE INTO scripts(idq,idd,type,idref,script) VALUES(1,1,?,0,?)",
                new Object[]{type, body});
    }

    @Test
    public void beaconModuleEnablesEventBeaconsAndOpensTheRegisterForm() throws Exception {
        // Enables beacons, sets the event region by UUID alone (empty second and third arguments),
        // turns event beacons on, stores the enabled flag as the string "true" under 'events', and
        // finally opens the distance beacon register form.
        mApp.setEnterScript("JSMBeacon.setBeaconEnabled(true);\n"
                + "JSMBeacon.setEventRegion('" + UUID + "', '', '');\n"
                + "JSMBeacon.setEventBeaconEnabled(true);\n"
                + "JSMCache.setGlobalValue('events', String(JSMBeacon.isEventBeaconEnabled()));\n"
                + "JSMBeacon.showDistanceBeaconRegister(false);");
        mApp.host = new AppHost();          // the start opens questionnaire 1, whose enter script opens the form
        mApp.host.launch(null);
        // Both conditions are needed: the register form is on screen, and exactly one scan is
        // running for it.
        mApp.waitFor(() -> mApp.host.current() instanceof FrmBeaconSetting && BleRadioStandIn.activeScanCount() == 1);
        assertEquals("true", ScriptTestSupport.global("events"));

        // the register form lists the beacons heard, nearest first; the one tapped becomes the distance beacon
        assertTrue(mApp.host.tap("btnBeaconSettingStart"));
        // Lets the host run for 200 ms after the tap, before anything is advertised.
        mApp.host.run(200);
        // Two beacons share major 5. Minor 2 is heard at -70 dBm and minor 3 at -50 dBm, so 5-3 is
        // the stronger one and is expected as the first list item.
        BleRadioStandIn.advertise("00:11:22:33:44:01", BleRadioStandIn.iBeacon(UUID, 5, 2, -59, null), -70);
        BleRadioStandIn.advertise("00:11:22:33:44:02", BleRadioStandIn.iBeacon(UUID, 5, 3, -59, null), -50);
        mApp.host.run(300);
        ListView list = mApp.host.current().findViewById(R.id.listBeaconSetting);
        assertEquals(2, list.getAdapter().getCount());
        // The row text ends with "major - minor", three spaces and the RSSI; for the stronger
        // beacon that is "5 - 3   -50 dBm".
        assertTrue(String.valueOf(list.getAdapter().getItem(0)).endsWith("5 - 3   -50 dBm"));
        // Clicking position 0 picks 5-3, which closes the form and registers that beacon as the
        // distance beacon.
        list.performItemClick(null, 0, 0);
        mApp.waitFor(() -> !(mApp.host.current() instanceof FrmBeaconSetting));
        MdcBeacon registered = AppBeacon.getInstance().getDistanceBeacon();
        assertEquals("5-3", registered.getId2() + "-" + registered.getId3());
        assertTrue(AppBeacon.getInstance().isDistanceBeaconEnabled());

        // the event beacons the service heard (the script reads them with JSMBeacon.getEventBeaconList)
        mApp.waitFor(() -> BleRadioStandIn.activeScanCount() >= 1 && AppBeacon.getInstance().getEventBeaconList() != null);
        BleRadioStandIn.advertise("00:11:22:33:44:09", BleRadioStandIn.iBeacon(UUID, 9, 9, -59, null), -60);
        // The expected 3 counts the two beacons heard during registration (5-2 and 5-3) plus 9-9.
        mApp.waitFor(() -> AppBeacon.getInstance().getEventBeaconList().size() == 3);   // with the two of the register
        boolean heard = false;
        // `|=` makes `heard` true if any entry has id2 "9" and RSSI -60, whatever its position in
        // the list.
        for (MdcBeacon b : AppBeacon.getInstance().getEventBeaconList()) heard |= b.getId2().equals("9") && b.getRssi() == -60;
        assertTrue(heard);
    }

    @Test
    public void locationModuleGivesThePositionWithItsAddressAndStartsTheTracker() throws Exception {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With the GPS provider off in the shadow, the simulated fix below would not be delivered.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A type 16 callback joins idRef, isTimeout, address, lat and lng with '|' into the
        // 'where' global.
        questionScript(16, "JSMCache.setGlobalValue('where', idRef + '|' + isTimeout + '|' + address + '|' + lat + '|' + lng);");
        // The first argument, 5, comes back as idRef in the callback, as the expected "5|..."
        // shows.
        mApp.setEnterScript("JSMLocation.getLocation(5, -1, 10);\nJSMLocation.startLocationTracker();");
        mApp.startCollection();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.4642);
        fix.setLongitude(9.19);
        fix.setAccuracy(1);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        mApp.waitFor(() -> ScriptTestSupport.global("where") != null);
        // Expected value: idRef 5, no timeout, the address given as "Lat. 45.4642 Lng. 9.19", then
        // the raw coordinates.
        assertEquals("5|false|Lat. 45.4642 Lng. 9.19|45.4642|9.19", ScriptTestSupport.global("where"));
        // The tracker is considered started once `LocationService` appears among the host's
        // services.
        mApp.waitFor(() -> mApp.host.services().get(LocationService.class) != null);
        assertTrue(AppLocation.getInstance().isLocationTrackerRunning());
    }

    @Test
    public void iotModuleSendsTheMessageAndPulsesTheBoardRelay() throws Exception {
        // Sends one IoT message built with `JSON.stringify`, then asks for a board pulse. The -80
        // is the RSSI limit, so a board heard below it counts as too far. The four strings are the
        // messages for success, too far, no board and timeout.
        mApp.setEnterScript("JSMIoT.sendMessage(JSON.stringify({destinationClientId: 'gate-7', command: 'PULSE', pin: '1', value: '1', interval: 500}));\n"
                + "JSMIoT.mdcBoardPulseCommand(2, 800, -80, '', 5, 2, 'Gate open', 'Too far', 'No board', 'Timeout');");
        mApp.startCollection();
        // Waits for both effects of the enter script: one running scan looking for the board, and
        // one call stored under the server's "iot" API.
        mApp.waitFor(() -> BleRadioStandIn.activeScanCount() == 1 && mApp.server.getStore().api("iot").size() == 1);
        JsonObject sent = mApp.server.getStore().api("iot").get(0);
        assertEquals("gate-7", sent.getAsJsonObject("message").get("destinationClientId").getAsString());
        assertEquals("mario.rossi@example.com", sent.get("user").getAsString());

        // The board is heard at -60 dBm, stronger than the -80 limit, so the module connects to
        // it.
        BleGattStandIn.advertise("C0:11:22:33:44:55", BleRadioStandIn.named("MDC-Board"), -60);
        mApp.waitFor(() -> BleGattStandIn.gatt("C0:11:22:33:44:55") != null);
        // Answers the connection with a service whose characteristic accepts writes, which is
        // where the pulse command goes.
        BluetoothGatt gatt = BleGattStandIn.accept("C0:11:22:33:44:55", BleGattStandIn.service(IOTMdcBoard.SERVICE_UUID,
                IOTMdcBoard.CHARACTERISTIC_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE));
        mApp.waitFor(() -> "Gate open".equals(ShadowToast.getTextOfLatestToast()));
        // The command is written as ASCII text: "PULSE", then the first two script arguments (2
        // and 800), then a newline.
        assertArrayEquals("PULSE 2 800\n".getBytes(StandardCharsets.US_ASCII), BleGattStandIn.written(gatt));
    }

    @Test
    public void boardHeardOnlyFarAwayAndNoOximeterInTimeAreReported() throws Exception {
        // A type 31 callback stores deviceModel under 'oxy_' followed by the event type, so each
        // event leaves its own global.
        questionScript(31, "JSMCache.setGlobalValue('oxy_' + eventType, deviceModel);");
        // The board's RSSI limit is now -70. No oximeter will be advertised, so the
        // `connectDevice` call is expected to end in ON_SCAN_TIMEOUT.
        mApp.setEnterScript("JSMIoT.mdcBoardPulseCommand(1, 500, -70, '', 2, 2, 'Gate open', 'Too far', 'No board', 'Timeout');\n"
                + "JSMHealthDevice.connectDevice('OXY_ADF_B06', 2);");
        mApp.startCollection();
        // Two scans run at once: one for the board and one for the oximeter.
        mApp.waitFor(() -> BleRadioStandIn.activeScanCount() == 2);
        BleGattStandIn.advertise("C0:11:22:33:44:56", BleRadioStandIn.named("MDC-Board"), -85);   // weaker than -70
        // Both outcomes must arrive: the "Too far" toast for the weak board and the scan timeout
        // callback for the oximeter.
        mApp.waitFor(() -> "Too far".equals(ShadowToast.getTextOfLatestToast())
                && ScriptTestSupport.global("oxy_ON_SCAN_TIMEOUT") != null);
        assertNull(BleGattStandIn.gatt("C0:11:22:33:44:56"));                 // never connected
        // Once both attempts have ended, no scan may remain active.
        assertEquals(0, BleRadioStandIn.activeScanCount());
    }

    @Test
    public void healthDeviceModuleHandsTheOximeterReadingsToTheScript() throws Exception {
        // Here the callback also appends the reading as JSON, so the test can check the individual
        // field values.
        questionScript(31, "JSMCache.setGlobalValue('oxy_' + eventType, deviceModel + ' ' + JSON.stringify(data));");
        mApp.setEnterScript("JSMHealthDevice.connectDevice('OXY_ADF_B06', 10);");
        mApp.startCollection();
        mApp.waitFor(() -> BleRadioStandIn.activeScanCount() == 1);
        BleGattStandIn.advertise("B0:11:22:33:44:55", BleRadioStandIn.named("ADF-B06"), -55);
        mApp.waitFor(() -> BleGattStandIn.gatt("B0:11:22:33:44:55") != null);
        BluetoothGatt gatt = BleGattStandIn.accept("B0:11:22:33:44:55", BleGattStandIn.service(Ble_ADF_B06.SERVICE_UUID,
                Ble_ADF_B06.DATA_CHARACTERISTIC_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY));
        // ON_CONNECTED must have reached the script before a notification is sent.
        mApp.waitFor(() -> ScriptTestSupport.global("oxy_ON_CONNECTED") != null);
        // one frame: sync + strength 5, wave 64, pulse 72 bpm, SpO2 97 %, PI 2.5 %
        BleGattStandIn.notify(gatt, Ble_ADF_B06.SERVICE_UUID, Ble_ADF_B06.DATA_CHARACTERISTIC_UUID, new byte[]{(byte) 0x85, 64, 0, 72, 97, 25});
        mApp.waitFor(() -> ScriptTestSupport.global("oxy_ON_DATA_CHANGED") != null);
        String data = ScriptTestSupport.global("oxy_ON_DATA_CHANGED");
        // The data string is passed as the assertion message, so a failure shows what the script
        // actually received.
        assertTrue(data, data.startsWith("OXY_ADF_B06 ") && data.contains("\"pulseRate\":72") && data.contains("\"spo2\":97")
                && data.contains("\"pi\":2.5") && data.contains("\"value\":64"));
    }

    @Test
    public void oximeterConnectionIsReleasedWhenTheFormEnds() throws Exception {
        mApp.setEnterScript("JSMHealthDevice.connectDevice('OXY_ADF_B06', 10);");
        // The form is kept so the test can finish it while the oximeter connection is open.
        FrmMdcApp form = mApp.startCollection();
        mApp.waitFor(() -> BleRadioStandIn.activeScanCount() == 1);
        BleGattStandIn.advertise("B0:11:22:33:44:55", BleRadioStandIn.named("ADF-B06"), -55);
        mApp.waitFor(() -> BleGattStandIn.gatt("B0:11:22:33:44:55") != null);
        BluetoothGatt gatt = BleGattStandIn.accept("B0:11:22:33:44:55", BleGattStandIn.service(Ble_ADF_B06.SERVICE_UUID,
                Ble_ADF_B06.DATA_CHARACTERISTIC_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY));
        // Finishing the form and waiting for its destruction must close the GATT connection opened
        // above.
        form.finish();
        mApp.waitFor(form::isDestroyed);
        assertTrue(shadowOf(gatt).isClosed());
    }

    @Test
    public void deviceSensorsModuleHandsTheAccelerometerSamplesToTheScript() throws Exception {
        // the process-wide sensor singleton takes this test's application and its accelerometer, as on a device
        SensorManager sm = (SensorManager) App.getInstance().getSystemService(Context.SENSOR_SERVICE);
        // A shadow accelerometer is added to the manager so the module finds one to register with.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(accelerometer);
        // Sets the private `mContext`, `mSensorManager` and `mSensor` fields of
        // `AccelerometerSensor.INSTANCE`; the nested conditional picks the application, the
        // manager or the sensor by field name.
        for (String[] f : new String[][]{{"mContext", null}, {"mSensorManager", null}, {"mSensor", null}}) {
            Field field = AccelerometerSensor.class.getDeclaredField(f[0]);
            field.setAccessible(true);
            field.set(AccelerometerSensor.INSTANCE, f[0].equals("mContext") ? App.getInstance() : f[0].equals("mSensorManager") ? sm : accelerometer);
        }
        // A type 35 callback stores sensorType and the JSON data under 'acc_' followed by the
        // event type.
        questionScript(35, "JSMCache.setGlobalValue('acc_' + eventType, sensorType + ' ' + JSON.stringify(data));");
        mApp.setEnterScript("JSMDeviceSensors.startSensing('accelerometer', 10, 60);");
        mApp.startCollection();
        mApp.waitFor(() -> ScriptTestSupport.global("acc_start_sensing") != null);
        // The listener registered by `startSensing` is the first one in the shadow manager's list.
        SensorEventListener listener = shadowOf(sm).getListeners().get(0);
        assertTrue(shadowOf(sm).hasListener(listener, accelerometer));
        Thread.sleep(600);                                   // past the data event interval
        // The event timestamp is set one second after the current elapsed time.
        long now = android.os.SystemClock.elapsedRealtimeNanos();
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{0.5f, 9.81f, -1f}).setTimestamp(now + 1_000_000_000L).build());
        mApp.waitFor(() -> ScriptTestSupport.global("acc_data") != null);
        String data = ScriptTestSupport.global("acc_data");
        assertTrue(data, data.startsWith("accelerometer [") && data.contains("9.81"));
        assertTrue(AccelerometerSensor.INSTANCE.isSensing());
        AccelerometerSensor.INSTANCE.stopSensing();
        assertFalse(AccelerometerSensor.INSTANCE.isSensing());
        // Stopping from Java must still reach the script as a stop_sensing callback.
        mApp.waitFor(() -> ScriptTestSupport.global("acc_stop_sensing") != null);
    }
}
