package com.belsaro.mdc.android.advancedfeatures.btprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.database.Cursor;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.LoginTestSupport;
import com.belsaro.mdc.android.datacollection.DcTestSupport;
import com.belsaro.mdc.android.gui.FrmConfig;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.model.TabGen;
import com.google.android.gms.common.ShadowGoogleApiAvailability;
import com.google.firebase.messaging.ShadowFirebaseMessaging;

import it.custom.printer.api.android.connection.BluetoothConnection;
import it.custom.printer.api.android.connection.UsbPrinterConnection;
import it.custom.printer.standin.CustomBtPrinterStandIn;
import stubs.btprinter.BtLabelPrinterStandIn;
import stubs.webkit.ShadowRhinoWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A summary printed through BtPrintManager (as PrintDataCollectionSummaryDialog and JSMUtil.printBtTabgenDetail
 * call it) reaches the Bluetooth printer stand-in as the bytes of each printer type; Bluetooth off, printer not
 * paired, printer not answering, Custom printer out of reach or of an unsupported model end the job with their error
 * events. From the app's start: the summary of a
 * stored collection printed from PrintDataCollectionSummaryDialog on the printer chosen among the paired devices in the
 * settings screen, and a lookup record printed by a question's script (JSMUtil.printBtTabgenDetail).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi",
        shadows = {ShadowGoogleApiAvailability.class, ShadowFirebaseMessaging.class, ShadowRhinoWebView.class})
public class BtPrintJobsTest {

    private static final String MAC = "00:11:22:33:44:55";
    private static final String PRINTER = "Printer [" + MAC + "]";

    private Application mApp;
    private BluetoothAdapter mAdapter;
    private BluetoothDevice mDevice;
    private final BlockingQueue<String> mEvents = new LinkedBlockingQueue<>();

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        shadowOf(mApp).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        mDevice = ShadowBluetoothDevice.newInstance(MAC);
        shadowOf(mAdapter).setEnabled(true);
        shadowOf(mAdapter).setBondedDevices(new HashSet<>(Collections.singletonList(mDevice)));
        BtPrintManager.getInstance().setBtPrintListener(new BtPrintListener() {
            @Override public void onStartBtPrint() { }
            @Override public void onEndBtPrint(int resultCode) { mEvents.add("end " + resultCode); }
            @Override public void onErrorBtUnsupported() { mEvents.add("unsupported"); }
            @Override public void onErrorBtIsOff() { mEvents.add("bt off"); }
            @Override public void onErrorBtPrinterNotFound(String printerName) { mEvents.add("not found " + printerName); }
            @Override public void onErrorBtPrinterIsOff() { mEvents.add("printer off"); }
        });
    }

    private void print(int printerType, String printer) {
        BtPrintManager.getInstance().print(mApp, printerType, printer, "Receipt", "Shop 1",
                new ArrayList<>(Arrays.asList("Client")), new ArrayList<>(Arrays.asList("Mario Rossi")), new ArrayList<TabGen>(), 0);
    }

    private String next() throws InterruptedException {
        String event = mEvents.poll(20, TimeUnit.SECONDS);
        assertNotNull("no print event", event);
        return event;
    }

    @Test
    public void customReceiptPrinter() throws Exception {
        try (CustomBtPrinterStandIn printer = CustomBtPrinterStandIn.attach(mDevice, 173)) {
            print(1, PRINTER);
            assertEquals("end 0", next());
            String sent = new String(printer.received(), StandardCharsets.ISO_8859_1);
            assertTrue(sent.contains("Receipt"));
            assertTrue(sent.contains("Mario Rossi"));
        }
    }

    @Test
    public void customPrinterKeepsLineBreaksOfTheText() throws Exception {
        try (CustomBtPrinterStandIn printer = CustomBtPrinterStandIn.attach(mDevice, 173)) {
            BtPrintManager.getInstance().print(mApp, 1, PRINTER, "Receipt\r\nShop 1", "Via Roma 1\rMilano",
                    new ArrayList<>(Arrays.asList("Client")), new ArrayList<>(Arrays.asList("Mario Rossi")), new ArrayList<TabGen>(), 0);
            assertEquals("end 0", next());
            String sent = new String(printer.received(), StandardCharsets.ISO_8859_1);
            assertTrue(sent, sent.contains("Receipt\nShop 1"));
            assertTrue(sent, sent.contains("Via Roma 1\nMilano"));
        }
    }

    @Test
    public void zebraCpclLabel() throws Exception {
        try (BtLabelPrinterStandIn printer = BtLabelPrinterStandIn.attach(mDevice)) {
            print(2, PRINTER);
            assertEquals("end 0", next());
            String sent = printer.receivedText();
            assertTrue(sent, sent.contains("! 0 200 200"));
            assertTrue(sent, sent.contains("TEXT 5 2 5 20 Receipt"));
            assertTrue(sent, sent.contains("Mario Rossi"));
        }
    }

    @Test
    public void tscLabel() throws Exception {
        try (BtLabelPrinterStandIn printer = BtLabelPrinterStandIn.attach(mDevice)) {
            print(4, PRINTER);
            assertEquals("end 0", next());
            String sent = printer.receivedText();
            assertTrue(sent, sent.startsWith("SIZE 75 mm"));
            assertTrue(sent, sent.contains("TEXT 0,20,\"4\",0,1,1,\"Receipt\""));
            assertTrue(sent, sent.contains("\"Mario Rossi\""));
            assertTrue(sent, sent.contains("PRINT 1"));
        }
    }

    @Test
    public void errorsEndTheJob() throws Exception {
        // raw CPCL printer that takes the (insecure) link but doesn't answer: a print error after the 10 s wait
        print(5, PRINTER);
        assertEquals("end " + BtPrint.RESULT_CODE_BT_PRINTER_PRINT_ERROR, next());

        // Custom printers: one of a model the SDK doesn't support is asked its model and gets nothing to print; one out
        // of reach (its link can't be opened) gets nothing either
        BluetoothDevice unknown = ShadowBluetoothDevice.newInstance("00:11:22:33:44:77");
        BluetoothDevice away = ShadowBluetoothDevice.newInstance("00:11:22:33:44:88");
        shadowOf(mAdapter).setBondedDevices(new HashSet<>(Arrays.asList(mDevice, unknown, away)));
        try (CustomBtPrinterStandIn printer = CustomBtPrinterStandIn.attach(unknown, 250)) {
            print(1, "Unknown [00:11:22:33:44:77]");
            assertEquals("printer off", next());
            assertEquals("end " + BtPrint.RESULT_CODE_BT_PRINTER_CONNECTION_ERROR, next());
            String sent = new String(printer.received(), StandardCharsets.ISO_8859_1);
            assertTrue(sent.contains("\u001dI\u0001"));
            assertFalse(sent.contains("Receipt"));
        }
        BluetoothSocket link = away.createRfcommSocketToServiceRecord(BluetoothConnection.SPP_UUID);
        ((ShadowBluetoothSocket) Shadow.extract(link)).setConnectException(new IOException("no route"));
        link.close(); // the shadow socket refuses connect() once closed
        print(1, "Away [00:11:22:33:44:88]");
        assertEquals("printer off", next());
        assertEquals("end " + BtPrint.RESULT_CODE_BT_PRINTER_CONNECTION_ERROR, next());

        // printer not paired
        print(4, "Other [66:55:44:33:22:11]");
        assertEquals("not found Other", next());
        assertEquals("end " + BtPrint.RESULT_CODE_BT_PRINTER_NOT_FOUND, next());

        // Bluetooth off
        shadowOf(mAdapter).setEnabled(false);
        print(4, PRINTER);
        assertEquals("bt off", next());
        assertEquals("end " + BtPrint.RESULT_CODE_BT_IS_POWER_OFF, next());
    }

    /** The USB host as the platform is: no link to a device the user has not let the app use; the request is kept. */
    @Implements(UsbManager.class)
    public static class UsbHost extends ShadowUsbManager {
        static volatile PendingIntent permissionRequest;

        @Implementation
        @Override
        protected UsbDeviceConnection openDevice(UsbDevice device) {
            return hasPermission(device) ? super.openDevice(device) : null;
        }

        @Implementation
        protected void requestPermission(UsbDevice device, PendingIntent pi) {
            permissionRequest = pi;
        }
    }

    /** The USB link of a Custom printer of model 173: answers the model id query (GS I 1). */
    @Implements(UsbDeviceConnection.class)
    public static class CustomUsbLink extends ShadowUsbDeviceConnection {
        private volatile boolean asked;

        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                asked |= length == 3 && buffer[0] == 0x1d && buffer[1] == 'I' && buffer[2] == 1;
                return length;
            }
            if (!asked) {
                try { Thread.sleep(20); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
                return 0;
            }
            asked = false;
            buffer[0] = (byte) 173;
            return 1;
        }
    }

    @Test
    @Config(shadows = {UsbHost.class, CustomUsbLink.class})
    public void customUsbPrinterOpensOnceTheUserAllowsIt() throws Exception {
        UsbInterface printerClass = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        printerClass.setEndpoints(new Parcelable[]{new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "printer", 0x80, 50);
        configuration.setInterfaces(new Parcelable[]{printerClass});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/003", 0xDD4, 0x1A, 0, 0, 0, "Custom", "KUBE", "1.0",
                new UsbConfiguration[]{configuration}, "SN1", false, false, false, false, false).build(new IUsbSerialReader.Default());
        UsbManager usb = mApp.getSystemService(UsbManager.class);
        shadowOf(usb).addOrUpdateUsbDevice(device, false);
        UsbHost.permissionRequest = null;

        // the first link to the printer asks the user, who allows it: the link opens and reads the model
        UsbPrinterConnection connection = new UsbPrinterConnection();
        FutureTask<Integer> open = new FutureTask<>(() -> connection.openUsb(UsbConstants.USB_CLASS_PRINTER, device, mApp));
        new Thread(open).start();
        LoginTestSupport.waitFor(() -> UsbHost.permissionRequest != null);
        usb.grantPermission(device);
        UsbHost.permissionRequest.send();
        LoginTestSupport.waitFor(open::isDone);
        try {
            assertEquals(173, (int) open.get());
        } finally {
            connection.close2();
        }
    }

    private String string(int id) {
        return mApp.getString(id);
    }

    @Test
    public void summaryOfAStoredCollectionIsPrinted() throws Exception {
        DcTestSupport dc = new DcTestSupport().start();
        try (BtLabelPrinterStandIn printer = BtLabelPrinterStandIn.attach(mDevice)) {
            shadowOf(mDevice).setName("Printer");
            AppConfig.getInstance().setValue("printertype", 4);

            // from the app's start the user opens the settings from the menu; the printer row opens the picker of the
            // paired devices: none paired yet
            dc.boot();
            dc.waitFor(() -> dc.host.texts().contains("Visita cliente"));
            fromMenu(dc, string(R.string.mdcappNavMenuConfig));
            dc.waitFor(() -> dc.host.current() instanceof FrmConfig);
            shadowOf(mAdapter).setBondedDevices(new HashSet<>());
            assertTrue(dc.host.tap(string(R.string.lblConfigPrinter)));
            dc.host.run(300);
            assertTrue(dc.host.texts().contains(string(R.string.msgBTNoPaired)));
            dc.host.tap(string(R.string.cancel));
            shadowOf(mAdapter).setBondedDevices(new HashSet<>(Collections.singletonList(mDevice)));
            assertTrue(dc.host.tap(string(R.string.lblConfigPrinter)));
            dc.host.run(300);
            assertTrue(dc.host.tap(PRINTER));
            assertTrue(dc.host.tap(string(R.string.ok)));
            assertEquals(PRINTER, AppConfig.getInstance().getStringValue("printerid"));
            dc.host.run(300);
            assertTrue(dc.host.texts().contains(PRINTER)); // the row shows the choice

            // back, then the questionnaire from the menu
            dc.host.back();
            dc.waitFor(() -> dc.host.current() instanceof FrmMdcApp);
            dc.host.drawFrames(20); // the drawer, closed as the settings opened, slides out as frames are drawn
            fromMenu(dc, "Consegna merce");
            dc.waitFor(() -> dc.host.texts().contains("Ricevuto da"));

            // the last answer, Next, the save confirmed: the summary dialog offers to print
            dc.host.type("txtInput", "Mario Bianchi");
            Thread.sleep(350);
            dc.host.tap("btnNext");
            dc.waitFor(() -> dc.host.find(string(R.string.yes)) != null);
            dc.host.tap(string(R.string.yes));
            dc.waitFor(() -> dc.host.find("btnPrint") != null);

            // Bluetooth off: its message, and the print button is usable again
            shadowOf(mAdapter).setEnabled(false);
            dc.host.tap("btnPrint");
            dc.waitFor(() -> string(R.string.msgBTOff).equals(ShadowToast.getTextOfLatestToast()));
            dc.waitFor(() -> dc.host.find("btnPrint").isEnabled());

            shadowOf(mAdapter).setEnabled(true);
            dc.host.tap("btnPrint");
            dc.waitFor(() -> printer.receivedText().contains("PRINT 1"));
            String sent = printer.receivedText();
            assertTrue(sent, sent.contains("\"Ricevuta di consegna\""));
            assertTrue(sent, sent.contains("\"Ricevuto da\""));
            assertTrue(sent, sent.contains("\"Mario Bianchi\""));
            dc.waitFor(() -> dc.host.find("btnPrint").isEnabled());
            dc.host.tap(string(R.string.ok));
            dc.host.run(1000);
        } finally {
            dc.stop();
        }
    }

    @Test
    public void scriptPrintsALookupRecord() throws Exception {
        DcTestSupport dc = new DcTestSupport().start();
        try (BtLabelPrinterStandIn printer = BtLabelPrinterStandIn.attach(mDevice)) {
            AppConfig.getInstance().setValue("printertype", 2);
            AppConfig.getInstance().setValue("printerid", PRINTER);
            // the question's enter script prints customer C001; its print callback keeps the result
            dc.openFromMenu("Scheda cliente", "Note di stampa");
            dc.waitFor(() -> global("printresult") != null);
            assertEquals("0", global("printresult"));
            assertEquals("true", global("printed"));
            String sent = printer.receivedText();
            assertTrue(sent, sent.contains("Ragione sociale"));
            assertTrue(sent, sent.contains("Bar Centrale"));
        } finally {
            dc.stop();
        }
    }

    private static void fromMenu(DcTestSupport dc, String item) throws Exception {
        assertTrue(dc.host.tap("Open the menu"));
        dc.host.drawFrames(20); // the drawer slides in as frames are drawn
        assertTrue(dc.host.texts().toString(), dc.host.tap(item));
    }

    private static String global(String name) {
        try (Cursor c = AppDb.getInstance().getSqliteDb().rawQuery(
                "SELECT paramvalue FROM paramtable WHERE paramcategory='JS_GLOBAL_VAR' AND paramname=?", new String[]{name})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
