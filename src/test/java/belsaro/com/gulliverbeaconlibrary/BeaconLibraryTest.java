package belsaro.com.gulliverbeaconlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stubs.ble.BleRadioStandIn;

/**
 * The beacon library: advertisements heard by the (stand-in) radio become beacons with their ids, power,
 * extra data fields; other advertisements, a radio that is off, and bytes that hold no full layout give none.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BeaconLibraryTest {

    private static final String UUID = "e2c56db5-dffb-48d2-b060-d0f5a71096e0";
    private static final byte[] BATTERY_SERVICE_DATA = {(byte) 0xAA, (byte) 0xFE, 0x20, 0, 0, 0, 0, 0, 31};

    @Test
    public void scannerReadsIBeaconsWithTheirExtraDataFields() {
        BleRadioStandIn.setEnabled(true);
        BeaconScanner scanner = new BeaconScanner(RuntimeEnvironment.getApplication());
        scanner.getDefaultParser().addExtraDataField(new ExtraDataField("battery", 8, 1));
        List<Beacon> heard = new ArrayList<>();
        scanner.setBeaconScannerListener(heard::add);
        assertTrue(scanner.start(2));

        BleRadioStandIn.advertise("00:11:22:33:44:55", BleRadioStandIn.iBeacon(UUID, 1, 7, -59, BATTERY_SERVICE_DATA), -65);
        BleRadioStandIn.advertise("00:11:22:33:44:66", BleRadioStandIn.named("Headset"), -40);

        assertEquals(1, heard.size());
        Beacon b = heard.get(0);
        assertEquals(UUID, b.getId1().toString());
        assertEquals("1", b.getId2().toString());
        assertEquals(7, b.getId3().toInt());
        assertEquals(0x0215, b.getBeaconTypeCode());
        assertEquals(0x004C, b.getManufacturer());
        assertEquals(0xFEAA, b.getServiceUuid());
        assertEquals(-59, b.getTxPower());
        assertEquals(-65, b.getRssi());
        assertTrue(b.isExtraDataFields());
        assertEquals(31, b.getExtraDataFieldInt("battery"));
        assertTrue(b.getDistance() > 1 && b.getDistance() < 3);   // weaker than the power at 1 m
        assertEquals("00:11:22:33:44:55", b.getBluetoothAddress());

        scanner.stop();
        assertEquals(0, BleRadioStandIn.activeScanCount());
    }

    @Test
    public void scannerDoesNotStartWithBluetoothOff() {
        BleRadioStandIn.setEnabled(false);
        assertFalse(new BeaconScanner(RuntimeEnvironment.getApplication()).start(2));
    }

    @Test
    public void parserLayoutsAndMissingData() {
        BeaconParser parser = new BeaconParser().addExtraDataField(new ExtraDataField("battery", 20, 1));
        // no service data: no extra fields, no service uuid
        Beacon plain = parser.fromScanData(BleRadioStandIn.iBeacon(UUID, 65535, 0, -60, null), -70, null, 1L);
        assertEquals("65535", plain.getId2().toString());
        assertEquals(-1, plain.getServiceUuid());
        assertFalse(plain.isExtraDataFields());
        // a field beyond the service data is not read
        assertEquals(-1, parser.fromScanData(BleRadioStandIn.iBeacon(UUID, 1, 2, -60, BATTERY_SERVICE_DATA), -70, null, 1L)
                .getExtraDataFieldInt("battery"));
        // AltBeacon layout
        byte[] alt = new byte[28];
        alt[0] = 27;
        alt[1] = (byte) 0xFF;
        alt[2] = 0x18;
        alt[3] = 0x01;
        alt[4] = (byte) 0xBE;
        alt[5] = (byte) 0xAC;
        alt[25] = 3;                 // minor 3
        alt[26] = (byte) -62;
        Beacon altBeacon = parser.fromScanData(alt, -62, null, 1L);
        assertEquals(BeaconParser.TYPE_CODE_ALTBEACON, altBeacon.getBeaconTypeCode());
        assertEquals(0x0118, altBeacon.getManufacturer());
        assertEquals(3, altBeacon.getId3().toInt());
        assertEquals(1.01, altBeacon.getDistance(), 0.01);
        // truncated manufacturer data and a record that is no beacon
        byte[] truncated = BleRadioStandIn.iBeacon(UUID, 1, 2, -60, null);
        assertNull(parser.fromScanData(java.util.Arrays.copyOf(truncated, truncated.length - 3), -70, null, 1L));
        assertNull(parser.fromScanData(BleRadioStandIn.named("Headset"), -70, null, 1L));
    }
}
