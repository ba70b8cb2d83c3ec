package com.belsaro.mdc.android.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.belsaro.mdc.android.advancedfeatures.healthdevices.oxytometer.blehw.oxy_adf_b06.Ble_ADF_B06;
import com.belsaro.mdc.android.advancedfeatures.iot.IOTMdcBoard;
import com.belsaro.mdc.android.advancedfeatures.barcode.zxing.ZxingBarcodeLibrary;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.gui.FrmBarcode;
import com.belsaro.mdc.android.messaging.FrBaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.WeakHashMap;

import it.custom.printer.standin.CustomBtPrinterStandIn;
import pelvatia.kdc.standin.KdcBtScannerStandIn;
import stubs.bluetooth.ShadowBluetoothSockets;
import stubs.btprinter.BtLabelPrinterStandIn;

import stubs.ble.BleGattStandIn;
import stubs.ble.BleRadioStandIn;
import stubs.nfc.NfcTagStandIn;
import stubs.pda.ConduentPdaStandIn;
import stubs.server.LocalServer;
import stubs.server.ServerStore;

/**
 * The actions of RunApp's actions file that stand in for the device's radios and for time, one a line:
 * <ul>
 * <li>{@code bluetooth on|off}, {@code gps on|off}: the user switches Bluetooth (the system broadcasts the change) / the
 * GPS provider;</li>
 * <li>{@code beacon ADDRESS UUID MAJOR MINOR RSSI}: an iBeacon (1 m power -59 dBm) heard by the app's BLE scans;</li>
 * <li>{@code location LAT LON}: a GPS fix (accuracy 1 m, now: its time and elapsed time) from the location manager;</li>
 * <li>{@code nfc on}: the device has NFC; {@code nfc TEXT}: a tag (id 04A1B23C) with that NDEF text record is held to it;</li>
 * <li>{@code board ADDRESS RSSI}: the IoT relay board "MDC-Board" comes in range and takes the app's connection; prints
 * what the app wrote to the relay;</li>
 * <li>{@code oximeter ADDRESS RSSI PULSE SPO2}: the ADF-B06 pulse oximeter comes in range, takes the connection and sends
 * one reading;</li>
 * <li>{@code pda ADDRESS TYPE...}: a Conduent PDA "PDA Conduent" paired as ADDRESS (chosen as the printer by
 * {@code adminconfig printerid=...}), answering the app on its Bluetooth serial socket with those sanction types;</li>
 * <li>{@code accelerometer on}: the device has an accelerometer (before the app starts its scripts);
 * {@code shake X Y Z}: one accelerometer reading (m/s&sup2;) to the app's sensor listeners;</li>
 * <li>{@code sleep MS}: the app runs for that wall-clock time (its timer threads go on);</li>
 * <li>{@code stored NAME}: prints what the local server stored: the rows of an uploaded table (e.g. {@code answers}),
 * {@code locations}, {@code media}, {@code pushtokens}, {@code profiles}, {@code signups}, else the posts to /api/NAME;</li>
 * <li>{@code push TITLE|TEXT}: the server's push notification reaches the app; {@code notifications}: prints the
 * system notifications shown;</li>
 * <li>{@code adminconfig KEY=VALUE ...}: the administrator's push "updateconfigtable" (FCM admin message) sets those settings;
 * {@code admin COMMAND [on|off]}: the administrator's push with that command (e.g. debugdb on);</li>
 * <li>{@code ipscan TEXT}: a scanner on the device connects to the app's IP barcode port (internalbarcodetype IP:PORT), sends the line;</li>
 * <li>{@code broadcast ACTION KEY=VALUE ...}: a scanner app sends that broadcast intent with those string extras;</li>
 * <li>{@code kdc NAME ADDRESS}: a KDC reader (stand-in taking the RFCOMM links to it) is paired and on; {@code kdcscan TEXT}: it reads that code;</li>
 * <li>{@code printer NAME ADDRESS}: a label printer (TSC/CPCL stand-in) is paired and on; {@code customprinter NAME ADDRESS}:
 * a Custom receipt printer likewise; {@code printed}: prints what the printers received since the last {@code printed};</li>
 * <li>{@code pos on}: the POS app (stand-in, which refuses every payment) is installed;</li>
 * <li>{@code camera on}: the device has a rear camera (before a form opens it); {@code camera TEXT}: the camera barcode form
 * (FrmBarcode) on screen gets its preview surface and frames showing a QR code of TEXT until it reads it.</li>
 * </ul>
 * Pairing (pda, kdc, printer) switches no Bluetooth on, as on a phone; the paired devices take the links the app opens
 * to them through ShadowBluetoothSockets.
 */
public final class DeviceActions {

    /**
     * Views whose surface was already created, so createSurfaces calls their callbacks once per
     * view. The weak keys let the views of finished forms be collected.
     */
    private static final Set<View> sSurfaces = Collections.newSetFromMap(new WeakHashMap<>());
    /** The Custom printer model the receipt printer answers (TL60). */
    private static final int CUSTOM_PRINTER_MODEL = 173;
    /**
     * Paired printers in pairing order; "printed" joins what they received in this order.
     */
    private static final List<PairedPrinter> sPrinters = new ArrayList<>();
    /**
     * The last paired KDC reader; "kdcscan" needs a "kdc" line before it, or sKdc is null.
     */
    private static KdcBtScannerStandIn sKdc;

    /** A printer paired by an action: what it received, as text, and how much of it "printed" showed. */
    private static final class PairedPrinter {
        final Callable<String> received;
        /**
         * How many characters of the received text were shown already. newlyPrinted relies on that
         * text only growing, else substring throws.
         */
        int shown;

        PairedPrinter(Callable<String> received) {
            this.received = received;
        }
    }

    private DeviceActions() {
    }

    /** @return false when the line is none of these actions */
    static boolean run(String[] a, AppHost host, LocalServer server) throws Exception {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        switch (a[0]) {
            case "bluetooth": { // the user switches it; the system tells the apps as it goes on (or off)
                boolean on = "on".equals(a[1]);
                // Nothing is broadcast when the adapter is already in that state, as the system
                // sends no change then.
                if (BleRadioStandIn.adapter().isEnabled() == on) return true;
                // The adapter is switched before the broadcasts, so a receiver asking isEnabled()
                // already sees the new state.
                BleRadioStandIn.setEnabled(on);
                // Two broadcasts as the system sends them, e.g. OFF to TURNING_ON, then TURNING_ON
                // to ON; a receiver waiting for STATE_ON acts only on the second.
                stateChanged(on ? BluetoothAdapter.STATE_OFF : BluetoothAdapter.STATE_ON,
                        on ? BluetoothAdapter.STATE_TURNING_ON : BluetoothAdapter.STATE_TURNING_OFF);
                stateChanged(on ? BluetoothAdapter.STATE_TURNING_ON : BluetoothAdapter.STATE_TURNING_OFF,
                        on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF);
                return true;
            }
            case "gps":
                shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, "on".equals(a[1]));
                return true;
            case "beacon": {
                // RunApp splits a line into at most three parts, so the line is joined and split
                // again. For example, "beacon AA:BB U 1 2 -60" gives six fields, with RSSI -60 in
                // b[5].
                String[] b = String.join(" ", a).split("\\s+");
                BleRadioStandIn.advertise(b[1], BleRadioStandIn.iBeacon(b[2], Integer.parseInt(b[3]), Integer.parseInt(b[4]), -59, null),
                        Integer.parseInt(b[5]));
                return true;
            }
            case "location": {
                String[] b = String.join(" ", a).split("\\s+");
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(Double.parseDouble(b[1]));
                fix.setLongitude(Double.parseDouble(b[2]));
                // Accuracy, wall time and elapsed time are all set, so the fix is complete and is
                // current by either clock.
                fix.setAccuracy(1);
                fix.setTime(System.currentTimeMillis());
                fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                shadowOf(lm).simulateLocation(fix);
                return true;
            }
            case "nfc":
                if ("on".equals(a[1])) {
                    NfcTagStandIn.install(RuntimeEnvironment.getApplication());
                } else {
                    // substring(4) cuts "nfc "; the rest, spaces included, is the tag's text.
                    String text = String.join(" ", a).substring(4).trim();
                    NdefMessage tag = new NdefMessage(NdefRecord.createTextRecord("it", text));
                    // Every tag has the same 4-byte id. touch returns false when no app reads tags
                    // at that moment.
                    if (!NfcTagStandIn.touch(RuntimeEnvironment.getApplication(), new byte[]{0x04, (byte) 0xA1, (byte) 0xB2, 0x3C}, tag)) {
                        System.out.println("  no app reads NFC tags now");
                    }
                }
                return true;
            case "board": {
                String[] b = String.join(" ", a).split("\\s+");
                BluetoothGatt gatt = connect(host, b[1], "MDC-Board", Integer.parseInt(b[2]),
                        BleGattStandIn.service(IOTMdcBoard.SERVICE_UUID, IOTMdcBoard.CHARACTERISTIC_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE));
                if (gatt == null) return true;
                // Waits up to 50 × 100 ms = 5 s for the app's first write; null afterwards prints
                // "nothing".
                for (int i = 0; i < 50 && BleGattStandIn.written(gatt) == null; i++) host.run(100);
                byte[] written = BleGattStandIn.written(gatt);
                System.out.println("  relay board received: " + (written == null ? "nothing" : new String(written, StandardCharsets.US_ASCII).trim()));
                return true;
            }
            case "oximeter": {
                String[] b = String.join(" ", a).split("\\s+");
                BluetoothGatt gatt = connect(host, b[1], "ADF-B06", Integer.parseInt(b[2]),
                        BleGattStandIn.service(Ble_ADF_B06.SERVICE_UUID, Ble_ADF_B06.DATA_CHARACTERISTIC_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY));
                if (gatt == null) return true;
                // The app runs 1 s after connecting before the reading is sent.
                host.run(1000);
                // one frame: sync + strength 5, wave 64, pulse, SpO2, PI 2.5 %
                BleGattStandIn.notify(gatt, Ble_ADF_B06.SERVICE_UUID, Ble_ADF_B06.DATA_CHARACTERISTIC_UUID,
                        new byte[]{(byte) 0x85, 64, 0, (byte) Integer.parseInt(b[3]), (byte) Integer.parseInt(b[4]), 25});
                return true;
            }
            case "pda": {
                String[] b = String.join(" ", a).split("\\s+");
                ShadowBluetoothSockets.listen(pair("PDA Conduent", b[1]).getAddress(),
                        new ConduentPdaStandIn(Arrays.asList(b).subList(2, b.length))::accept);
                return true;
            }
            case "accelerometer":
                shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
                return true;
            case "shake": {
                String[] b = String.join(" ", a).split("\\s+");
                Sensor sensor = sensors().getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                // No reading is sent unless "accelerometer on" added the sensor and some listener
                // is registered.
                if (sensor == null || shadowOf(sensors()).getListeners().isEmpty()) {
                    System.out.println("  no app listens to the accelerometer now");
                    return true;
                }
                shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                        .setValues(new float[]{Float.parseFloat(b[1]), Float.parseFloat(b[2]), Float.parseFloat(b[3])})
                        .setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
                return true;
            }
            case "sleep": {
                // Measured on the wall clock, unlike "wait", so the app's own threads see that
                // much time pass while host.run keeps the main thread going.
                long end = System.currentTimeMillis() + Long.parseLong(a[1]);
                while (System.currentTimeMillis() < end) host.run(100);
                return true;
            }
            case "stored":
                stored(server.getStore(), a[1]);
                return true;
            case "push": { // a server's notification, as the push service hands it to the app
                // substring(5) cuts "push ". The limit of 2 lets the text hold further "|"; a line
                // without "|" has no m[1] and throws.
                String[] m = String.join(" ", a).substring(5).split("\\|", 2);
                // The ids come from uptimeMillis, so pushes in different milliseconds get distinct
                // ids.
                receive(new RemoteMessage.Builder("1@fcm.googleapis.com").setMessageId("push-" + SystemClock.uptimeMillis())
                        .addData("protocol", "1").addData("notification_id", "n-" + SystemClock.uptimeMillis())
                        .addData("show_notification", "1").addData("title", m[0]).addData("text", m[1]).build());
                return true;
            }
            case "notifications":
                for (Notification n : shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                        .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
                    System.out.println("  notification: " + n.extras.get(Notification.EXTRA_TITLE) + " | " + n.extras.get(Notification.EXTRA_TEXT));
                }
                return true;
            case "adminconfig": {
                JsonArray items = new JsonArray();
                // substring(11) cuts "adminconfig". The split only happens before a "word=", so
                // "a=b c d=e" gives "a=b c" and "d=e".
                for (String kv : String.join(" ", a).substring(11).trim().split("\\s+(?=\\w+=)")) { // a value may hold spaces
                    JsonObject item = new JsonObject();
                    // The key ends at the first '=', so a value may hold '='. An item without '='
                    // makes indexOf -1 and substring throws.
                    item.addProperty("paramname", kv.substring(0, kv.indexOf('=')));
                    item.addProperty("paramvalue", kv.substring(kv.indexOf('=') + 1));
                    items.add(item);
                }
                JsonObject payload = new JsonObject();
                // The items go in as one JSON string, not as a nested array.
                payload.addProperty("jsonpayload", items.toString());
                admin("updateconfigtable", payload);
                return true;
            }
            case "admin": { // the administrator's push with that command, e.g. debugdb on|off
                JsonObject payload = new JsonObject();
                // "on" is only in the payload when a third word was given; "admin X" alone sends
                // no "on".
                if (a.length > 2) payload.addProperty("on", "on".equals(a[2]));
                admin(a[1], payload);
                return true;
            }
            case "ipscan": {
                // The setting has the form IP:PORT; substring(3) drops the three-character "IP:",
                // e.g. "IP:9100" gives port 9100.
                int port = Integer.parseInt(AppConfig.getInstance().getStringValue("internalbarcodetype").substring(3));
                // Only a refused connection is retried, up to 50 × 100 ms = 5 s for the app's
                // listener to open; other I/O errors propagate.
                for (int i = 0; i < 50; i++) {
                    try (Socket client = new Socket(InetAddress.getLoopbackAddress(), port);
                         PrintWriter out = new PrintWriter(client.getOutputStream(), true)) {
                        // substring(7) cuts "ipscan ". println ends the line with the line
                        // separator, as a scanner ends a code.
                        out.println(String.join(" ", a).substring(7));
                        return true;
                    } catch (java.net.ConnectException notYet) {
                        host.run(100);
                    }
                }
                System.out.println("  nothing listens on port " + port);
                return true;
            }
            case "broadcast": {
                String[] b = String.join(" ", a).split("\\s+");
                Intent intent = new Intent(b[1]);
                // Each KEY=VALUE word becomes a string extra. Since the line is split on
                // whitespace, a value cannot hold spaces, and a word without '=' throws.
                for (int i = 2; i < b.length; i++) intent.putExtra(b[i].substring(0, b[i].indexOf('=')), b[i].substring(b[i].indexOf('=') + 1));
                RuntimeEnvironment.getApplication().sendBroadcast(intent);
                return true;
            }
            case "kdc": {
                String[] b = String.join(" ", a).split("\\s+");
                sKdc = new KdcBtScannerStandIn("SN0042", b[1] + "#08");
                ShadowBluetoothSockets.listen(pair(b[1], b[2]).getAddress(), sKdc::accept);
                return true;
            }
            case "kdcscan":
                // substring(8) cuts "kdcscan ".
                sKdc.sendPacket(3, String.join(" ", a).substring(8));
                return true;
            case "printer": {
                String[] b = String.join(" ", a).split("\\s+");
                BtLabelPrinterStandIn printer = new BtLabelPrinterStandIn();
                ShadowBluetoothSockets.listen(pair(b[1], b[2]).getAddress(), printer::accept);
                // The printer's text is read at each "printed", not copied now.
                sPrinters.add(new PairedPrinter(printer::receivedText));
                return true;
            }
            case "customprinter": {
                String[] b = String.join(" ", a).split("\\s+");
                CustomBtPrinterStandIn printer = new CustomBtPrinterStandIn(CUSTOM_PRINTER_MODEL);
                ShadowBluetoothSockets.listen(pair(b[1], b[2]).getAddress(), printer::accept);
                // ISO-8859-1 maps each byte to one char, so every byte survives and the shown
                // count is in bytes.
                sPrinters.add(new PairedPrinter(() -> new String(printer.received(), StandardCharsets.ISO_8859_1)));
                return true;
            }
            case "printed": { // what the printers received since the last "printed", once they stopped receiving
                String sent = "";
                // Polls every 200 ms until two reads match and are not empty, so it ends once
                // output arrived and stopped changing. With nothing received it waits the full 100
                // × 200 ms = 20 s.
                for (int i = 0; i < 100 && (sent.isEmpty() || !sent.equals(newlyPrinted(false))); i++) {
                    sent = newlyPrinted(false);
                    host.run(200);
                }
                // Only this read marks the text as shown; the polling reads above leave the marks
                // alone.
                sent = newlyPrinted(true);
                for (String line : sent.split("\r?\n")) {
                    // C0 controls, DEL and C1 controls print as '.', so printer commands do not
                    // garble the output.
                    if (!line.trim().isEmpty()) System.out.println("  printed: " + line.replaceAll("[\\x00-\\x1f\\x7f-\\x9f]", "."));
                }
                if (sent.isEmpty()) System.out.println("  printed: nothing");
                return true;
            }
            case "pos": // the POS app is installed
                host.installPosApp();
                return true;
            case "camera":
                if ("on".equals(a[1])) {
                    addRearCamera();
                } else if (!showQrCode(host, String.join(" ", a).substring(7))) {
                    System.out.println("  no camera barcode form read it");
                }
                return true;
            default:
                return false;
        }
    }

    /** What the printers received that "printed" did not show yet; mark: it is shown now. */
    private static String newlyPrinted(boolean mark) throws Exception {
        StringBuilder sent = new StringBuilder();
        for (PairedPrinter printer : sPrinters) {
            String text = printer.received.call();
            sent.append(text.substring(printer.shown));
            if (mark) printer.shown = text.length();
        }
        return sent.toString();
    }

    /** Prints what the server kept: the rows of a table the app uploaded (e.g. answers), locations, media, push tokens, profiles, signups, else the posts to /api/NAME. */
    private static void stored(ServerStore store, String name) {
        List<Object> kept = new ArrayList<>();
        switch (name) {
            case "locations":
                kept.addAll(store.locations());
                break;
            case "media":
                for (ServerStore.MediaFile f : store.media()) {
                    kept.add(f.user + "@" + f.deviceId + " " + f.filename + " idq=" + f.idq + " idgr=" + f.idgr + " idd=" + f.idd
                            + " progressivo=" + f.progressivo + " (" + f.data.length + " bytes)");
                }
                break;
            case "pushtokens":
                kept.addAll(store.pushTokens().entrySet());
                break;
            case "profiles":
                for (ServerStore.ProfileUpdate p : store.profileUpdates()) kept.add(p.user + " " + p.body);
                break;
            case "signups":
                kept.addAll(store.signups());
                break;
            default:
                // A name the app uploaded as a table gives its rows; any other name gives the
                // posts to /api/NAME.
                kept.addAll(store.tableNames().contains(name) ? store.rows(name) : store.api(name));
        }
        for (Object o : kept) System.out.println("  stored " + name + ": " + o);
        if (kept.isEmpty()) System.out.println("  stored " + name + ": nothing");
    }

    /** The administrator's push (an FCM admin message) with that command and the payload's other fields. */
    private static void admin(String command, JsonObject payload) {
        // These fields are added before serialization. The payload goes as a string into title's
        // "text", and title goes as a string into the data's "title", so it is JSON twice nested
        // in strings.
        payload.addProperty("isadminnotification", true);
        payload.addProperty("admin_command", command);
        JsonObject title = new JsonObject();
        title.addProperty("text", payload.toString());
        receive(new RemoteMessage.Builder("1@fcm.googleapis.com").setMessageId("adm-" + command + "-" + SystemClock.uptimeMillis())
                .addData("title", title.toString()).build());
    }

    /** The system's broadcast of a Bluetooth state change. */
    private static void stateChanged(int previous, int state) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, previous).putExtra(BluetoothAdapter.EXTRA_STATE, state));
    }

    /** The push service hands the message to the app's messaging service. */
    private static void receive(RemoteMessage message) {
        // Each message goes to a newly created service instance, on the calling thread.
        Robolectric.buildService(FrBaseMessagingService.class).create().get().onMessageReceived(message);
    }

    /** The device has a rear camera (id 0). */
    public static void addRearCamera() {
        Camera.CameraInfo rear = new Camera.CameraInfo();
        rear.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, rear);
    }

    /**
     * The camera barcode form on screen gets its preview surface (once), then camera frames showing a QR code of the
     * text until it finishes (about 10 s at most). @return false if no such form is shown or it read nothing
     */
    public static boolean showQrCode(AppHost host, String text) throws Exception {
        if (!(host.current() instanceof FrmBarcode)) return false;
        FrmBarcode form = (FrmBarcode) host.current();
        // The surfaces are created before the loop; sSurfaces keeps a second call from creating
        // them again.
        createSurfaces(form.getWindow().getDecorView());
        // Up to 50 × 200 ms = 10 s. A frame is sent each round because the library may open the
        // camera only after a while, and camera() is null until then.
        for (int i = 0; i < 50 && !form.isFinishing(); i++) {
            Camera camera = camera(form);
            if (camera != null) showQrCode(camera, text);
            host.run(200);
        }
        return form.isFinishing();
    }

    /** One preview frame (NV21, the camera's preview size) showing a QR code of the text, to the camera's preview callback. */
    public static void showQrCode(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is 300 × 300 pixels, so the preview must be at least that big in both sizes, or
        // left/top turn negative.
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        // NV21 is a full-size Y plane followed by the VU plane at a quarter of its size, e.g. 640
        // × 480 gives 460800 bytes. The 0xFF fill makes the Y plane white; a luminance decoder
        // reads only that plane.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 0xFF);
        int left = (size.width - qr.getWidth()) / 2;
        int top = (size.height - qr.getHeight()) / 2;
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) {
                // Dark modules set the luminance at row top+y, column left+x to black.
                if (qr.get(x, y)) frame[(top + y) * size.width + left + x] = 0;
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
    }

    /** As the system does when a preview view is laid out: its surface is created (SurfaceView) or available (TextureView). */
    public static void createSurfaces(View view) {
        // Invisible views and everything below them get no surface.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof SurfaceView && sSurfaces.add(view)) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            // The callbacks are iterated over a copy, so a callback adding or removing callbacks
            // does not disturb the loop.
            for (SurfaceHolder.Callback callback : new java.util.ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
                // surfaceChanged follows surfaceCreated with the view's laid-out size, as the
                // system orders them.
                callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
            }
        } else if (view instanceof TextureView && ((TextureView) view).getSurfaceTextureListener() != null && sSurfaces.add(view)) {
            SurfaceTexture texture = new SurfaceTexture(false);
            ((TextureView) view).setSurfaceTexture(texture);
            ((TextureView) view).getSurfaceTextureListener().onSurfaceTextureAvailable(texture, view.getWidth(), view.getHeight());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) createSurfaces(((ViewGroup) view).getChildAt(i));
        }
    }

    /** The camera the form's barcode library opened, or null while it has none. */
    public static Camera camera(FrmBarcode form) throws Exception {
        // The private field names here and below are read by reflection, so renaming them in the
        // form or the libraries breaks this.
        Object library = field(form, "mBarcodeLibrary");
        if (library instanceof ZxingBarcodeLibrary) {
            // The zxing path: the scanner view's camera instance, whose getCameraManager is not
            // accessible and is called through reflection.
            Object instance = ((DecoratedBarcodeView) field(library, "mBarcodeScannerView")).getBarcodeView().getCameraInstance();
            if (instance == null) return null;
            Method manager = instance.getClass().getDeclaredMethod("getCameraManager");
            manager.setAccessible(true);
            return ((com.journeyapps.barcodescanner.camera.CameraManager) manager.invoke(instance)).getCamera();
        }
        // Any other library is expected to hold mCameraSource, with the camera in its mCamera.
        Object source = field(library, "mCameraSource");
        return source == null ? null : (Camera) field(source, "mCamera");
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only in the object's own class, not in its superclasses.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** A Bluetooth device with that name and address, paired with the phone (whose Bluetooth stays as it is). */
    private static BluetoothDevice pair(String name, String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        // The bonded set is copied and extended. If an equal device is already bonded, the set
        // keeps the earlier one.
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
        return device;
    }

    private static SensorManager sensors() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /** The device advertises under that name; once the app connects it, it offers the service. @return null if the app never connected */
    private static BluetoothGatt connect(AppHost host, String address, String name, int rssi, BluetoothGattService service)
            throws Exception {
        BleGattStandIn.advertise(address, BleRadioStandIn.named(name), rssi);
        // Waits up to 100 × 100 ms = 10 s for the app to connect to the advertised device.
        for (int i = 0; i < 100 && BleGattStandIn.gatt(address) == null; i++) host.run(100);
        if (BleGattStandIn.gatt(address) == null) {
            System.out.println("  the app did not connect to " + name);
            return null;
        }
        return BleGattStandIn.accept(address, service);
    }
}
