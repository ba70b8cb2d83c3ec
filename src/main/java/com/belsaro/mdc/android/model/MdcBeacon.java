/*
 * Holds one beacon reading: a type code, three string ids, a service UUID, distance, manufacturer,
 * signal strength and transmit power. The no-arg constructor sets the ids to empty strings so the
 * two presence checks can run on a fresh instance. clone builds its copy through the full
 * constructor.
 */
package com.belsaro.mdc.android.model;

import com.belsaro.android.lib.model.JSONModel;

public class MdcBeacon extends JSONModel implements Cloneable {

    private int typeCode;
    private String id1, id2, id3;
    private int serviceUuid;
    private double distance;
    private int manufacturer;
    private int rssi;
    private int txPower;

    /**
     * Each id starts as "" rather than null, so hasUuidAndMajor and hasAllId return false instead
     * of throwing on a new instance.
     */
    public MdcBeacon() {
        this.typeCode = 0;
        this.id1 = "";
        this.id2 = "";
        this.id3 = "";
        this.serviceUuid = 0;
        this.distance = 0;
        this.manufacturer = 0;
        this.rssi = 0;
        this.txPower = 0;
    }


    public MdcBeacon(int typeCode, String id1, String id2, String id3, int serviceUuid,
                     double distance, int manufacturer, int rssi, int txPower) {
        this.typeCode = typeCode;
        this.id1 = id1;
        this.id2 = id2;
        this.id3 = id3;
        this.serviceUuid = serviceUuid;
        this.distance = distance;
        this.manufacturer = manufacturer;
        this.rssi = rssi;
        this.txPower = txPower;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public String getId1() {
        return id1;
    }

    public String getId2() {
        return id2;
    }

    public String getId3() {
        return id3;
    }

    public int getServiceUuid() {
        return serviceUuid;
    }

    public double getDistance() {
        return distance;
    }

    public int getManufacturer() {
        return manufacturer;
    }

    public int getRssi() {
        return rssi;
    }

    public int getTxPower() {
        return txPower;
    }

    public void setTypeCode(int typeCode) {
        this.typeCode = typeCode;
    }

    public void setId1(String id1) {
        this.id1 = id1;
    }

    public void setId2(String id2) {
        this.id2 = id2;
    }

    public void setId3(String id3) {
        this.id3 = id3;
    }

    public void setServiceUuid(int serviceUuid) {
        this.serviceUuid = serviceUuid;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setManufacturer(int manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setTxPower(int txPower) {
        this.txPower = txPower;
    }



    /**
     * True only when id1 and id2 are both non-empty; id3 is ignored. A null id passed to the full
     * constructor or a setter makes isEmpty throw NullPointerException.
     */
    public boolean hasUuidAndMajor () {
        return !id1.isEmpty() && !id2.isEmpty();
    }

    /**
     * Like hasUuidAndMajor but also requires id3. Ids "a", "b", "" give false here and true there.
     */
    public boolean hasAllId () {
        return !id1.isEmpty() && !id2.isEmpty() && !id3.isEmpty();
    }


    /**
     * Copies through the constructor instead of super.clone, so no CloneNotSupportedException can
     * arise and the result is typed MdcBeacon. The id strings are shared, which is harmless
     * because String is immutable.
     */
    @Override
    public MdcBeacon clone() {
        return new MdcBeacon(typeCode, id1, id2, id3, serviceUuid, distance, manufacturer, rssi, txPower);
    }

    @Override
    public String toString() {
        return "MdcBeacon{" +
                "typeCode=" + typeCode +
                ", id1='" + id1 + '\'' +
                ", id2='" + id2 + '\'' +
                ", id3='" + id3 + '\'' +
                ", serviceUuid=" + serviceUuid +
                ", distance=" + distance +
                ", manufacturer=" + manufacturer +
                ", rssi=" + rssi +
                ", txPower=" + txPower +
                '}';
    }
}
