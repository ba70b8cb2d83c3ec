package belsaro.com.gulliverbeaconlibrary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads beacons out of BLE advertisement bytes (the AD structures of the advertisement and, with active
 * scanning, of the scan response: each [length][type][data...]).
 * <ul>
 * <li>Manufacturer specific data (type 0xFF) whose payload after the 2-byte company id starts with
 * 0x02 0x15 is an iBeacon: 16-byte proximity UUID, 2-byte major, 2-byte minor, signed power at 1 m.</li>
 * <li>16-bit service data (type 0x16) gives the beacon's service UUID and the bytes its
 * {@link ExtraDataField}s are read from.</li>
 * </ul>
 * Anything else yields no beacon.
 */
public class BeaconParser {

    public static final int TYPE_CODE_IBEACON = 0x0215;

    private static final int AD_FLAGS = 0x01;
    private static final int AD_SERVICE_DATA_16 = 0x16;
    private static final int AD_MANUFACTURER = 0xFF;

    private final List<ExtraDataField> mExtraDataFields = new ArrayList<>();

    /** Registers a field to read from the service data; a field of the same name is replaced. */
    public synchronized BeaconParser addExtraDataField(ExtraDataField field) {
        for (int i = 0; i < mExtraDataFields.size(); i++) {
            if (mExtraDataFields.get(i).getName().equals(field.getName())) {
                mExtraDataFields.set(i, field);
                return this;
            }
        }
        mExtraDataFields.add(field);
        return this;
    }

    public synchronized List<ExtraDataField> getExtraDataFields() {
        return Collections.unmodifiableList(new ArrayList<>(mExtraDataFields));
    }

    /**
     * @param scanRecord advertisement bytes (advertisement + scan response)
     * @param rssi       signal strength it was received with
     * @param address    Bluetooth address of the sender (may be null)
     * @param timeStamp  when it was received, unix millis
     * @return the beacon, or null when the bytes hold no beacon layout this parser knows
     */
    public Beacon fromScanData(byte[] scanRecord, int rssi, String address, long timeStamp) {
        if (scanRecord == null) return null;
        Beacon beacon = null;
        byte[] serviceData = null;
        int pos = 0;
        while (pos < scanRecord.length) {
            int length = scanRecord[pos] & 0xFF;
            if (length == 0) break;                                   // padding: no more structures
            if (pos + 1 + length > scanRecord.length) break;          // truncated structure
            int type = scanRecord[pos + 1] & 0xFF;
            int dataStart = pos + 2;
            int dataLength = length - 1;
            if (type == AD_MANUFACTURER && beacon == null) {
                beacon = parseManufacturerData(scanRecord, dataStart, dataLength, rssi, timeStamp);
            } else if (type == AD_SERVICE_DATA_16 && serviceData == null && dataLength >= 2) {
                serviceData = new byte[dataLength];
                System.arraycopy(scanRecord, dataStart, serviceData, 0, dataLength);
            } else if (type == AD_FLAGS) {
                // nothing to read
            }
            pos += 1 + length;
        }
        if (beacon == null) return null;
        beacon.setBluetoothAddress(address);
        if (serviceData != null) {
            beacon.setServiceUuid((serviceData[0] & 0xFF) | ((serviceData[1] & 0xFF) << 8));
            for (ExtraDataField field : getExtraDataFields()) {
                int end = field.getOffset() + field.getLength();
                if (end > serviceData.length) continue;
                int value = 0;
                for (int i = field.getOffset(); i < end; i++) value = (value << 8) | (serviceData[i] & 0xFF);
                beacon.putExtraDataField(field.getName(), value);
            }
        }
        return beacon;
    }

    private Beacon parseManufacturerData(byte[] b, int start, int length, int rssi, long timeStamp) {
        if (length < 4) return null;
        int manufacturer = (b[start] & 0xFF) | ((b[start + 1] & 0xFF) << 8);   // company id, little-endian
        int typeCode = ((b[start + 2] & 0xFF) << 8) | (b[start + 3] & 0xFF);
        int ids = start + 4;
        if (typeCode == TYPE_CODE_IBEACON && length >= 4 + 16 + 2 + 2 + 1) {
            return new Beacon(Identifier.fromBytes(b, ids, 16), Identifier.fromBytes(b, ids + 16, 2),
                    Identifier.fromBytes(b, ids + 18, 2), typeCode, manufacturer, b[ids + 20], rssi, timeStamp);
        }
        return null;
    }
}
