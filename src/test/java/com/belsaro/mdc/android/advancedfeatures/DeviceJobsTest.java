/*
 * Drives questionnaire 1's scripts through device jobs in Robolectric. Each test writes script
 * rows into the scripts table, boots the app and lets a device event reach a script. It then reads
 * back what the script stored with JSMCache.setGlobalValue, which lands in paramtable. The script
 * rows must be written before the app boots. setUp and tearDown bracket every test with the
 * support's start and stop.
 */
package com.belsaro.mdc.android.advancedfeatures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.database.Cursor;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.datacollection.DcTestSupport;
import com.belsaro.mdc.android.gui.FrmVideoPlayer;
import com.belsaro.mdc.android.run.AppHost;
import com.google.android.gms.common.ShadowGoogleApiAvailability;
import com.google.firebase.messaging.ShadowFirebaseMessaging;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import stubs.nfc.NfcTagStandIn;
import stubs.pda.ConduentPdaStandIn;
import stubs.webkit.ShadowRhinoWebView;

/**
 * Device jobs driven by questionnaire 1's scripts (mario logged in and synced, the app booted like a device and the
 * app bar opening the questionnaire): an NFC tag read through the app's NFC intent path, the Conduent PDA over
 * Bluetooth serial, a YouTube video played in FrmVideoPlayer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi",
        shadows = {ShadowGoogleApiAvailability.class, ShadowFirebaseMessaging.class, ShadowRhinoWebView.class})
public class DeviceJobsTest {

    // One support per test instance. setUp starts it, and startCollection or the video test gives
    // it a running host.
    private final DcTestSupport mDc = new DcTestSupport();

    @Before
    public void setUp() throws Exception {
        mDc.start();
    }

    @After
    public void tearDown() {
        mDc.stop();
    }

    @Test
    public void nfcTagReachesTheQuestionScript() throws Exception {
        // The NFC path is installed on the application before the app boots, and touch below
        // delivers the tag through it.
        NfcTagStandIn.install(RuntimeEnvironment.getApplication());
        // The questionnaire's own type-2 script (idd 0) starts the reader. Question 1's type-21
        // script parses data and stores the tag id and the first two record payloads, joined by
        // '|', as global 'nfc'.
        script(0, 2, "JSMDc.startNfcReader();");
        script(1, 21, "var d = JSON.parse(data);\n"
                + "JSMCache.setGlobalValue('nfc', d.tagId + '|' + d.datalist[0].data + '|' + d.datalist[1].data);");
        startCollection();
        NdefMessage message = new NdefMessage(NdefRecord.createTextRecord("it", "Badge 42"),
                NdefRecord.createUri("https://example.com/asset/7"));
        // The message holds a text record and then a URI record, so datalist[0] is the text and
        // datalist[1] the URI, in the order the expected value below shows.
        assertTrue(NfcTagStandIn.touch(RuntimeEnvironment.getApplication(), new byte[]{0x04, (byte) 0xA1, (byte) 0xB2, 0x3C}, message));
        // global returns null until the script has stored its value, so this polls until the
        // script has run.
        mDc.waitFor(() -> global("nfc") != null);
        assertEquals("04A1B23C|Badge 42|https://example.com/asset/7", global("nfc"));
    }

    @Test
    public void pdaExchangeIssuesASanctionAndReadsItsQrData() throws Exception {
        // The same MAC is used for the bonded device and inside the brackets of printerid, so the
        // configured printer and the paired device match.
        String mac = "00:11:22:33:AA:BB";
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(mac);
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singletonList(device)));
        AppConfig.getInstance().setValue("printerid", "PDA Conduent [" + mac + "]");
        script(1, 10, "JSMConduentPDA.connectDevice();");
        // The type-42 script stores each event as pda_<eventType>. On CONNECTED it asks for list
        // 7. Reply 7 makes it send sanction 8 with the second type. Reply 8 makes it ask for
        // result 9. Reply 9 makes it store 'qr' and disconnect, which ends the chain with a
        // DISCONNECTED event.
        script(1, 42, "JSMCache.setGlobalValue('pda_' + eventType, eventType == 'READ_DATA' ? JSON.stringify(data) : String(data));\n"
                + "if (eventType == 'CONNECTED') JSMConduentPDA.getSanctionsList(7);\n"
                + "if (eventType == 'READ_DATA' && data.msgid == 7) JSMConduentPDA.newSanction(8, JSON.stringify({plate: 'AB123CD', type: data.data.types[1]}));\n"
                + "if (eventType == 'READ_DATA' && data.msgid == 8) JSMConduentPDA.getSanctionResult(9);\n"
                + "if (eventType == 'READ_DATA' && data.msgid == 9) { JSMCache.setGlobalValue('qr', data.data.number + ' ' + data.data.plate + ' ' + data.data.type); JSMConduentPDA.disconnect(); }");
        // The type list given here is what the script reads as data.types, so types[1] is "SPEED",
        // the last word of the expected qr value.
        try (ConduentPdaStandIn pda = ConduentPdaStandIn.attach(device, Arrays.asList("PARKING", "SPEED"))) {
            startCollection();
            // pda_DISCONNECTED appears only after the msgid-9 reply, so all three exchanges are
            // over once it is set.
            mDc.waitFor(() -> global("pda_DISCONNECTED") != null);
            assertEquals("1001 AB123CD SPEED", global("qr"));
            List<String> requests = pda.requests();
            // The three requests are the list (7), the new sanction (8) and the result (9). Index
            // 1 is the fill request carrying the plate, and the request text is shown if the check
            // fails.
            assertEquals(3, requests.size());
            assertTrue(requests.get(1), requests.get(1).contains("\"func\":\"fill\"") && requests.get(1).contains("\"plate\":\"AB123CD\""));
        }
    }

    @Test
    public void pdaNotPairedIsReportedToTheScript() throws Exception {
        // Unlike the exchange test, no permission is granted and no device is bonded, so the
        // device named in printerid is not found. The script then gets an ERROR event carrying the
        // name of the not-found error.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        AppConfig.getInstance().setValue("printerid", "PDA Conduent [00:11:22:33:AA:BB]");
        script(1, 10, "JSMConduentPDA.connectDevice();");
        script(1, 42, "JSMCache.setGlobalValue('pda_' + eventType, String(data));");
        startCollection();
        mDc.waitFor(() -> global("pda_ERROR") != null);
        assertEquals("onErrorBtPrinterNotFound", global("pda_ERROR"));
    }

    @Test
    public void youTubeVideoPlaysInTheVideoForm() throws Exception {
        // The video is started by the questionnaire's own enter script. The test launches the app
        // itself instead of calling startCollection, because it waits for the player form, not the
        // first question.
        script(0, 2, "JSMUtil.playVideo('youtube_video', 'https://www.youtube.com/watch?v=dQw4w9WgXcQ&t=10', 0, true);");
        mDc.host = new AppHost();
        mDc.host.launch(null); // the app bar opens questionnaire 1, whose enter script plays the video
        mDc.waitFor(() -> mDc.host.current() instanceof FrmVideoPlayer);
        // The extra 500 ms lets the player reach its playing state. The expected text carries the
        // id taken from the URL's v parameter.
        mDc.host.run(500);
        assertTrue(mDc.host.texts().toString(), mDc.host.texts().contains("YouTube dQw4w9WgXcQ (playing)"));
    }

    /** Boots the app; its app bar opens questionnaire 1 (the first) and shows the first question. */
    private void startCollection() throws Exception {
        mDc.boot();
        // The "1 / 12" text is the sign that the first question is on screen.
        mDc.waitFor(() -> mDc.host.texts().contains("1 / 12"));
    }

    /** A script of questionnaire 1 (idd 0: the questionnaire's own), as a synced scripts row holds it. */
    private static void script(int idd, int type, String body) {
        // Every row is for questionnaire 1 with idref 0. INSERT OR REPLACE lets a test's row take
        // the place of a row with the same key.
        AppDb.getInstance().getSqliteDb().execSQL("INSERT OR REPLACE INTO scripts(idq,idd,type,idref,script) VALUES(1,?,?,0,?)",
                new Object[]{idd, type, body});
    }

    // Returns null when the script has not stored the name yet, which the waitFor conditions read
    // as "not yet".
    private static String global(String name) {
        try (Cursor c = AppDb.getInstance().getSqliteDb().rawQuery(
                "SELECT paramvalue FROM paramtable WHERE paramcategory=? AND paramname=?", new String[]{"JS_GLOBAL_VAR", name})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
