package com.belsaro.mdc.android.advancedfeatures.barcode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;
import android.widget.TextView;

import com.belsaro.mdc.android.advancedfeatures.barcode.intentbarcode.IntentBarcodeManager;
import com.belsaro.mdc.android.advancedfeatures.barcode.ipbarcode.IpBarcodeManager;
import com.belsaro.mdc.android.advancedfeatures.barcode.kdcbarcode.KdcBarcodeManager;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.app.AppDataCollection;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.datacollection.DcTestSupport;
import com.belsaro.mdc.android.gui.FrmConfig;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.run.DeviceActions;
import com.google.android.gms.common.ShadowGoogleApiAvailability;
import com.google.firebase.messaging.ShadowFirebaseMessaging;
import com.honeywell.barcode.HSMDecodeResult;
import com.honeywell.barcode.HSMDecoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import pelvatia.kdc.sdk.KDCConstants;
import pelvatia.kdc.sdk.KDCReader;
import pelvatia.kdc.standin.KdcActivationServerStandIn;
import pelvatia.kdc.standin.KdcBtScannerStandIn;
import stubs.webkit.ShadowRhinoWebView;

/**
 * A barcode from each reader reaches the current question of questionnaire 50 "Codici a barre" (local server)
 * through the question's q_barcodedata_ hook (the script keeps barcodeType:data in a global value) and then its
 * field: the keyboard wedge and the IP listener on question 1 (|BSC|), the broadcast intent and the KDC scanner over
 * Bluetooth (chosen in the settings screen's picker; the device is a stand-in on the Bluetooth socket; a card swiped
 * through it too; the form tells when its link is lost and when it can't reach it; a reader plugged in by USB has its
 * serial line set) on question 2 (|KO|); the camera
 * (Robolectric's, showing a QR code) through question 3's camera button (|BO|) and the camera barcode form FrmBarcode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi",
        shadows = {ShadowGoogleApiAvailability.class, ShadowFirebaseMessaging.class, ShadowRhinoWebView.class})
public class BarcodeInputJobsTest {

    private final DcTestSupport mDc = new DcTestSupport();

    @Before
    public void setUp() throws Exception {
        mDc.start();
        // the readers are app singletons: drop the one a former test's app left
        Field intent = IntentBarcodeManager.class.getDeclaredField("instance");
        intent.setAccessible(true);
        intent.set(null, null);
        AppConfig.getInstance().setValue("internalbarcodetype", "");
    }

    @After
    public void tearDown() {
        IpBarcodeManager.getInstance().close();
        KdcBarcodeManager.INSTANCE.disconnect("test end");
        mDc.stop();
    }

    /** Boots the app and opens questionnaire 50 from the navigation menu. */
    private FrmMdcApp openBarcodeQuestionnaire() throws Exception {
        return mDc.openFromMenu("Codici a barre", "Codice articolo");
    }

    private void fromMenu(String item) throws Exception {
        assertTrue(mDc.host.tap("Open the menu"));
        mDc.host.drawFrames(20); // the drawer slides in as frames are drawn
        assertTrue(mDc.host.texts().toString(), mDc.host.tap(item));
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private void next() throws Exception {
        Thread.sleep(350); // the app's double-click guard
        mDc.host.tap("btnNext");
        mDc.waitFor(() -> mDc.host.texts().contains("Codice da lettore KDC"));
    }

    /** From the KDC question on to the camera question, and its button opens the camera form. */
    private void openCameraForm() throws Exception {
        Thread.sleep(350); // the app's double-click guard
        mDc.host.tap("btnNext");
        mDc.waitFor(() -> mDc.host.texts().contains("Codice da fotocamera"));
        Thread.sleep(350);
        assertTrue(mDc.host.tap("btnTakeBarcode"));
        mDc.waitFor(() -> mDc.host.current() instanceof com.belsaro.mdc.android.gui.FrmBarcode);
    }

    private String field() {
        TextView input = (TextView) mDc.host.find("txtInput"); // none while another window (the closing camera form) is on top
        return input == null ? null : input.getText().toString();
    }

    private void waitForField(String value) throws Exception {
        mDc.waitFor(() -> value.equals(field()));
    }

    private static String hookSaw() {
        try (Cursor c = AppDb.getInstance().getSqliteDb().rawQuery(
                "SELECT paramvalue FROM paramtable WHERE paramcategory='JS_GLOBAL_VAR' AND paramname='barcode'", null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void keyboardWedgeScanGoesThroughTheHook() throws Exception {
        openBarcodeQuestionnaire();
        // the scanner types the code and Enter into the focused field
        mDc.host.type("txtInput", "8001234567895\n");
        waitForField("8001234567895");
        assertEquals("INTEGRATED_KEYBOARD:8001234567895", hookSaw());

        // a code the hook refuses (returns 0) stays out of the field
        mDc.host.type("txtInput", "8001234567895NOT-IN-LIST\n");
        mDc.host.run(1000);
        assertEquals("INTEGRATED_KEYBOARD:NOT-IN-LIST", hookSaw());
        assertEquals("", field());

        // the next scan is then the whole field, a shorter code too
        mDc.host.type("txtInput", "4006381\n");
        waitForField("4006381");
        assertEquals("INTEGRATED_KEYBOARD:4006381", hookSaw());
    }

    @Test
    public void keyboardScanEndedByACarriageReturnReachesTheHookWithoutIt() throws Exception {
        openBarcodeQuestionnaire();
        // a scanner set to end each scan with a carriage return instead of a newline
        mDc.host.type("txtInput", "8001234567895\r");
        waitForField("8001234567895");
        assertEquals("INTEGRATED_KEYBOARD:8001234567895", hookSaw());
    }

    @Test
    public void ipListenerLineGoesThroughTheHook() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        AppConfig.getInstance().setValue("internalbarcodetype", "IP:" + port);
        openBarcodeQuestionnaire();

        // a client on the device sends one line
        for (int i = 0; i < 50; i++) {
            try (Socket client = new Socket(InetAddress.getLoopbackAddress(), port);
                 PrintWriter out = new PrintWriter(client.getOutputStream(), true)) {
                out.println("  LOT-2024-77 ");
                break;
            } catch (java.net.ConnectException notYet) {
                mDc.host.run(100);
            }
        }
        waitForField("LOT-2024-77");
        assertEquals("INTEGRATED_IP:LOT-2024-77", hookSaw());
    }

    @Test
    public void broadcastIntentGoesThroughTheHook() throws Exception {
        AppConfig.getInstance().setValue("internalbarcodetype", "INTENT:{\"action\":\"com.example.scanner.SCAN\",\"datakey\":\"barcode_data\"}");
        FrmMdcApp form = openBarcodeQuestionnaire();
        next();

        form.sendBroadcast(new Intent("com.example.scanner.SCAN").putExtra("barcode_data", "SSCC-00012345"));
        waitForField("SSCC-00012345");
        assertEquals("INTEGRATED_IP:SSCC-00012345", hookSaw());
        assertEquals(2, AppDataCollection.getInstance().getCurrentQuestion().getIdd());
    }

    @Test
    public void cameraButtonReadsTheCodeIntoTheQuestion() throws Exception {
        DeviceActions.addRearCamera();
        openBarcodeQuestionnaire();
        next();
        openCameraForm();
        assertTrue(DeviceActions.showQrCode(mDc.host, "8001234567895"));
        // the code shows in the question's field; the scan moves on by itself, so the store question may already be over it
        mDc.waitFor(() -> mDc.host.current() instanceof FrmMdcApp && mDc.host.texts().contains("8001234567895"));
        assertEquals(3, AppDataCollection.getInstance().getCurrentQuestion().getIdd());
    }

    @Test
    public void kdcScannerPickedInThePickerSendsItsScan() throws Exception {
        DeviceActions.addRearCamera();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
        shadowOf(device).setName("KDC200");
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singletonList(device)));

        try (KdcBtScannerStandIn scanner = KdcBtScannerStandIn.attach(device, "SN0042", "KDC200#08")) {
            // from the app's start the user opens the settings from the menu and picks the paired reader, then goes back
            mDc.boot();
            mDc.waitFor(() -> mDc.host.texts().contains("Visita cliente"));
            fromMenu(string(R.string.mdcappNavMenuConfig));
            mDc.waitFor(() -> mDc.host.current() instanceof FrmConfig);
            assertTrue(mDc.host.tap(string(R.string.lblConfigKdcReader)));
            mDc.host.run(300);
            assertTrue(mDc.host.tap("KDC200"));
            assertTrue(mDc.host.tap(string(R.string.ok)));
            assertEquals("KDC200", AppConfig.getInstance().getStringValue("kdcbtaddress"));
            mDc.host.back();
            mDc.waitFor(() -> mDc.host.current() instanceof FrmMdcApp);
            mDc.host.drawFrames(20); // the drawer, closed as the settings opened, slides out as frames are drawn
            // the form tells when the reader has answered who it is
            String connected = string(R.string.msgKdcConnected);
            mDc.waitFor(() -> connected.equals(ShadowToast.getTextOfLatestToast()));

            fromMenu("Codici a barre");
            mDc.waitFor(() -> mDc.host.texts().contains("Codice articolo"));
            next();
            scanner.sendPacket(3, "8001234567895");
            waitForField("8001234567895");
            assertEquals("KDC:8001234567895", hookSaw());
            assertTrue(global("kdc").contains("KDC200")); // JSMKDC.getKDCInfo() names the connected reader
            // a card swiped through the reader (an MSR packet) goes to the field too
            scanner.sendPacket(0x40, "4000123412341234=2512");
            waitForField("4000123412341234=2512");

            // the reader goes away: the form tells the link was lost; back on the form from the camera form, it can't
            // reach the reader again
            scanner.close();
            String lost = string(R.string.msgKdcConnectionLost);
            mDc.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith(lost));
            openCameraForm();
            mDc.host.back();
            String failed = string(R.string.msgKdcConnectionFailed);
            mDc.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith(failed));
        }
    }

    /** The USB link of a KDC reader: keeps the line coding it is sent; the reader sends nothing back. */
    @Implements(UsbDeviceConnection.class)
    public static class KdcUsbLink extends ShadowUsbDeviceConnection {
        static volatile byte[] lineCoding;

        @Implementation
        @Override
        protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
            if (request == 0x20) lineCoding = Arrays.copyOf(buffer, length); // SET_LINE_CODING
            return length;
        }

        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) return length;
            try { Thread.sleep(Math.min(timeout, 100)); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
            return -1;
        }
    }

    @Test
    @Config(shadows = KdcUsbLink.class)
    public void kdcReaderPluggedInByUsbGetsOneStopBit() throws Exception {
        KdcUsbLink.lineCoding = null;
        AppConfig.getInstance().setValue("kdcbtaddress", "KDC200"); // a KDC reader was chosen in the settings
        openBarcodeQuestionnaire();

        // a KDC reader (CDC serial: a data interface with a bulk endpoint each way) is plugged in by USB
        UsbInterface data = new UsbInterface(1, 0, "data", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        data.setEndpoints(new Parcelable[]{new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "cdc", 0x80, 50);
        configuration.setInterfaces(new Parcelable[]{data});
        UsbDevice reader = new UsbDevice.Builder("/dev/bus/usb/001/002", 7232, 1081, UsbConstants.USB_CLASS_COMM, 0, 0,
                "KDC", "KDC200", "1.0", new UsbConfiguration[]{configuration}, "SN0042", false, false, false, false, false).build(new IUsbSerialReader.Default());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(UsbManager.class)).addOrUpdateUsbDevice(reader, true);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, reader));

        // its serial line is set to 115200 baud (little-endian), 1 stop bit (code 0), no parity, 8 data bits
        mDc.waitFor(() -> KdcUsbLink.lineCoding != null);
        assertArrayEquals(new byte[]{0x00, (byte) 0xC2, 0x01, 0x00, 0, 0, 8}, KdcUsbLink.lineCoding);
    }

    @Test
    public void kdcSoftwareDecoderActivationIsRefused() throws Exception {
        FrmMdcApp form = openBarcodeQuestionnaire();
        AppConfig config = AppConfig.getInstance();
        config.setValue("kdcuseswdecoder", true);
        try (KdcActivationServerStandIn server = new KdcActivationServerStandIn()) {
            System.setProperty("pelvatia.kdc.activation.url", server.url());
            KdcBarcodeManager.INSTANCE.setKdcReader(form);
            final Boolean[] result = new Boolean[1];
            KdcBarcodeManager.INSTANCE.activateKdcComponentSwLicense("ABCD-1234", activated -> result[0] = activated);
            assertEquals(Boolean.FALSE, result[0]);
            assertEquals(1, server.requestCount());
        } finally {
            System.clearProperty("pelvatia.kdc.activation.url");
        }
        assertEquals("", config.getStringValue("kdcswlicensekey"));
        assertEquals(false, config.getBooleanValue("kdcuseswdecoder"));
        assertEquals(false, BarcodeManager.isKdcBarcodeSwEnabledAndActivated());
    }

    @Test
    public void kdcSoftwareDecoderSetToStoreOnlyStoresItsScan() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // the software decoder is set to store its scans instead of sending them
        app.getSharedPreferences("sw_decoder_pref", Context.MODE_PRIVATE).edit()
                .putInt("DATA_PROCESS", KDCConstants.DataProcess.STORE_ONLY.ordinal()).commit();
        Object agent = sdkObject("pelvatia.kdc.sdk.KDCConnectionSWDecodeAgent", app);
        agentCall(agent, "setAgentListener", new KDCReader());
        agentCall(agent, "initialize", null, sdkObject("pelvatia.kdc.sdk.KDCSyncOptions"));
        try {
            HSMDecoder.getInstance(app).dispatchResults(new HSMDecodeResult[]{
                    new HSMDecodeResult("8001234567895".getBytes(), "EAN13", 0, 0, 'd', null)});
        } finally {
            agentCall(agent, "dispose");
        }
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("SWDecode.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT barcode FROM swdecoder_table", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("8001234567895", c.getString(0));
        }
    }

    @Test
    public void kdcSoftwareDecoderKeepsTheConfiguredMinimumLength() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("sw_decoder_pref", Context.MODE_PRIVATE).edit().putInt("MINIMUM_LENGTH", 10).commit();
        Object agent = sdkObject("pelvatia.kdc.sdk.KDCConnectionSWDecodeAgent", app);
        try {
            agentCall(agent, "initialize", null, sdkObject("pelvatia.kdc.sdk.KDCSyncOptions"));
            // the Code 128 minimum length property
            assertEquals(10, HSMDecoder.getInstance(app).getDecoderProperty(0x1A014002));
        } finally {
            agentCall(agent, "dispose");
        }
    }

    /** Makes an object of the KDC SDK's package-private class of that name, as agentCall calls its methods. */
    private static Object sdkObject(String className, Object... args) throws Exception {
        for (Constructor<?> make : Class.forName(className).getDeclaredConstructors()) {
            if (make.getParameterTypes().length == args.length) {
                make.setAccessible(true);
                return make.newInstance(args);
            }
        }
        throw new NoSuchMethodException(className);
    }

    /** Calls the software decoder agent's method of that name (the agent is the SDK's own). */
    private static void agentCall(Object agent, String name, Object... args) throws Exception {
        for (Method m : agent.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                m.invoke(agent, args);
                return;
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static String global(String name) {
        try (Cursor c = AppDb.getInstance().getSqliteDb().rawQuery(
                "SELECT paramvalue FROM paramtable WHERE paramcategory='JS_GLOBAL_VAR' AND paramname=?", new String[]{name})) {
            return c.moveToFirst() ? c.getString(0) : "";
        }
    }
}
