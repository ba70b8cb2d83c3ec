package it.custom.printer.api.android;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.util.UUID;

import it.custom.printer.api.android.connection.BluetoothConnection;
import it.custom.printer.standin.CustomBtPrinterStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Custom printer API over Bluetooth: an unreachable printer and one of an unsupported model are refused. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CustomPrinterSdkTest {
    private BluetoothDevice device;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
    }

    @Test
    public void unreachableOrUnknownPrinterIsRefused() throws Exception {
        // link can't be opened
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(BluetoothConnection.SPP_UUID);
        ((ShadowBluetoothSocket) Shadow.extract(socket)).setConnectException(new IOException("no route"));
        socket.close(); // the shadow socket refuses connect() once closed (device out of reach)
        assertRefused("Connection Error");
    }

    @Test
    public void printerOfUnsupportedModelIsRefused() throws Exception {
        try (CustomBtPrinterStandIn ignored = CustomBtPrinterStandIn.attach(device, 250)) {
            assertRefused("Printer not Recognized or Supported (id 250)");
        }
    }

    private void assertRefused(String message) {
        try {
            new CustomAndroidAPI().getPrinterDriverBT(device);
            fail("driver created");
        } catch (CustomException e) {
            assertEquals(message, e.getMessage());
        }
    }
}
