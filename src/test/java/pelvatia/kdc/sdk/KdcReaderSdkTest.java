package pelvatia.kdc.sdk;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import pelvatia.kdc.standin.KdcActivationServerStandIn;
import pelvatia.kdc.standin.KdcBtScannerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** KDC reader over Bluetooth: packets from the device reach the listeners; errors and licence. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class KdcReaderSdkTest {
    private final BlockingQueue<KDCData> barcodes = new LinkedBlockingQueue<>();
    private final BlockingQueue<KDCData> cards = new LinkedBlockingQueue<>();
    private final BlockingQueue<Integer> states = new LinkedBlockingQueue<>();
    private final BlockingQueue<Integer> errors = new LinkedBlockingQueue<>();
    private Application app;
    private BluetoothDevice device;
    private KDCReader reader;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
        reader = new KDCReader(null, null, barcodes::add, null, cards::add, null, false);
        reader.SetContext(app);
        reader.SetKDCConnectionListenerEx((d, state) -> states.add(state));
        reader.SetKDCErrorListener((d, code) -> errors.add(code));
    }

    @After
    public void tearDown() {
        reader.Disconnect();
    }

    @Test
    public void barcodeAndCardReachTheirListeners() throws Exception {
        try (KdcBtScannerStandIn scanner = KdcBtScannerStandIn.attach(device, "SN0042", "KDC200#08")) {
            assertTrue(reader.ConnectEx(new KDCDevice<>(KDCDevice.TYPE_BLUETOOTH, "SPP", device)));
            assertEquals("KDC200", reader.GetConnectedDeviceEx().GetKdcName());
            assertEquals("SN0042", reader.GetSerialNumber());

            scanner.sendPacket(3, "8001234567895");           // EAN13
            KDCData barcode = barcodes.poll(5, TimeUnit.SECONDS);
            assertNotNull(barcode);
            assertEquals("8001234567895", barcode.GetData());
            assertEquals(KDCConstants.Symbology.EAN13, barcode.GetBarcodeSymbology());

            scanner.sendPacket(0x40, "%B4111111111111111^DOE/JOHN^2512?");
            KDCData card = cards.poll(5, TimeUnit.SECONDS);
            assertNotNull(card);
            assertEquals(KDCConstants.DataType.MSR, card.GetDataType());
            assertTrue(card.GetMSRData().startsWith("%B4111111111111111"));
        }
    }

    @Test
    public void connectionFailureAndLossAreReported() throws Exception {
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(KDCBtConnection.SPP_UUID);
        ShadowBluetoothSocket shadow = Shadow.extract(socket);
        shadow.setConnectException(new IOException("device off"));
        socket.close(); // the shadow socket refuses connect() once closed (device out of reach)
        assertFalse(reader.ConnectEx(new KDCDevice<>(KDCDevice.TYPE_BLUETOOTH, "SPP", device)));
        assertEquals(KDCConstants.ERROR_CONNECTION_FAILED, (int) errors.poll(5, TimeUnit.SECONDS));
        assertFalse(reader.IsConnected());
    }

    @Test
    public void droppedLinkIsReportedAsConnectionLost() throws Exception {
        KdcBtScannerStandIn scanner = KdcBtScannerStandIn.attach(device, "SN1", "KDC200#00");
        assertTrue(reader.ConnectEx(new KDCDevice<>(KDCDevice.TYPE_BLUETOOTH, "SPP", device)));
        scanner.close();
        Integer state;
        do {
            state = states.poll(5, TimeUnit.SECONDS);
        } while (state != null && state != KDCConstants.CONNECTION_STATE_LOST);
        assertEquals(KDCConstants.CONNECTION_STATE_LOST, (int) state);
        assertFalse(reader.IsConnected());
    }

    @Test
    public void softwareDecoderActivationIsRefused() throws Exception {
        try (KdcActivationServerStandIn server = new KdcActivationServerStandIn()) {
            System.setProperty("pelvatia.kdc.activation.url", server.url());
            KDCSWDecoderActivationResult result = reader.ActivateSoftwareDecoder(app, "ABCD-1234");
            assertNotEquals(0, result.GetResultCode());
            assertEquals(1, server.requestCount());
            assertFalse(reader.IsSoftwareDecoderActivated(app));
            assertTrue(reader.GetAvailableDeviceListEx(KDCReader.DEVICE_LIST_SOFTWARE_DECODER).isEmpty());
        } finally {
            System.clearProperty("pelvatia.kdc.activation.url");
        }
    }
}
