package belsaro.com.gulliverbeaconlibrary;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One beacon sighting, as {@link BeaconParser} reads it from an advertisement: its three identifiers
 * (proximity UUID, major, minor), the layout's type code (0x0215 iBeacon), the
 * manufacturer (Bluetooth company id) of the manufacturer data, the 16-bit UUID of the service data element
 * if one came along (else -1), the calibrated power at one meter, the RSSI it was received with, when
 * (unix millis), and the extra data fields the parser was told to read.
 */
public class Beacon implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private Identifier mId1;
    private Identifier mId2;
    private Identifier mId3;
    private int mBeaconTypeCode;
    private int mManufacturer;
    private int mServiceUuid = -1;
    private int mTxPower;
    private int mRssi;
    private long mTimeStamp;
    private String mBluetoothAddress = "";
    private LinkedHashMap<String, Integer> mExtraDataFields = new LinkedHashMap<>();

    Beacon() {
    }

    public Beacon(Identifier id1, Identifier id2, Identifier id3, int beaconTypeCode, int manufacturer, int txPower,
                  int rssi, long timeStamp) {
        mId1 = id1;
        mId2 = id2;
        mId3 = id3;
        mBeaconTypeCode = beaconTypeCode;
        mManufacturer = manufacturer;
        mTxPower = txPower;
        mRssi = rssi;
        mTimeStamp = timeStamp;
    }

    public Identifier getId1() {
        return mId1;
    }

    public Identifier getId2() {
        return mId2;
    }

    public Identifier getId3() {
        return mId3;
    }

    public int getBeaconTypeCode() {
        return mBeaconTypeCode;
    }

    public int getManufacturer() {
        return mManufacturer;
    }

    public int getServiceUuid() {
        return mServiceUuid;
    }

    public int getTxPower() {
        return mTxPower;
    }

    public int getRssi() {
        return mRssi;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    /**
     * Estimated distance in meters from the RSSI and the calibrated power at one meter (the usual
     * log-distance fit for BLE beacons); -1 when either is unknown (0).
     */
    public double getDistance() {
        return calculateDistance(mTxPower, mRssi);
    }

    static double calculateDistance(int txPower, double rssi) {
        if (rssi == 0 || txPower == 0) return -1.0;
        double ratio = rssi / txPower;
        if (ratio < 1.0) return Math.pow(ratio, 10);
        return 0.89976 * Math.pow(ratio, 7.7095) + 0.111;
    }

    /** True when the advertisement carried at least one of the extra data fields the parser reads. */
    public boolean isExtraDataFields() {
        return !mExtraDataFields.isEmpty();
    }

    /** The value of the named extra data field, or -1 when the advertisement didn't carry it. */
    public int getExtraDataFieldInt(String name) {
        Integer value = mExtraDataFields.get(name);
        return value == null ? -1 : value;
    }

    void setServiceUuid(int serviceUuid) {
        mServiceUuid = serviceUuid;
    }

    void setBluetoothAddress(String address) {
        mBluetoothAddress = address == null ? "" : address;
    }

    void putExtraDataField(String name, int value) {
        mExtraDataFields.put(name, value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Beacon clone() {
        try {
            Beacon copy = (Beacon) super.clone();
            copy.mExtraDataFields = (LinkedHashMap<String, Integer>) mExtraDataFields.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return "Beacon{id1=" + mId1 + ", id2=" + mId2 + ", id3=" + mId3 + ", type=0x" + Integer.toHexString(mBeaconTypeCode)
                + ", manufacturer=0x" + Integer.toHexString(mManufacturer) + ", txPower=" + mTxPower + ", rssi=" + mRssi
                + ", address=" + mBluetoothAddress + ", extra=" + mExtraDataFields + '}';
    }
}
