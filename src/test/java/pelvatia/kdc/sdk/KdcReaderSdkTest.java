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

import pelvatia.kdc.standin.KdcBtScannerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** KDC reader over Bluetooth: a failed connection and a dropped link are reported. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class KdcReaderSdkTest {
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
        reader = new KDCReader();
        reader.SetContext(app);
        reader.SetKDCConnectionListenerEx((d, state) -> states.add(state));
        reader.SetKDCErrorListener((d, code) -> errors.add(code));
    }

    @After
    public void tearDown() {
        reader.Disconnect();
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
}
