package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

/**
 * Base of the rows the licence web service exchanges (licences, user certificates): the row id and
 * row GC columns every row has. Those two columns are read, written and parcelled by a
 * {@link LicenseRecord}, the service's plain row type; subclasses add their own columns in load,
 * fillXML and the parcel methods, calling these first.
 */
public abstract class PackageRow extends WSObject implements Parcelable {

    /**
     * Holds the row id and row GC. The accessors, XML and parcel methods all delegate here, so
     * both columns follow this record's order.
     */
    private final LicenseRecord mRecord = new LicenseRecord();

    public Integer getRowID() {
        return mRecord.getRowID();
    }

    public void setRowID(Integer rowID) {
        mRecord.setRowID(rowID);
    }

    public String getRowGC() {
        return mRecord.getRowGC();
    }

    public void setRowGC(String rowGC) {
        mRecord.setRowGC(rowGC);
    }

    protected void load(Element element) throws Exception {
        mRecord.load(element);
    }

    @Override
    public void fillXML(WSHelper helper, Element element) {
        mRecord.fillXML(helper, element);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        mRecord.writeToParcel(dest, flags);
    }

    /**
     * Must read in the same order writeToParcel wrote; subclasses read their own columns after
     * this.
     */
    public void readFromParcel(Parcel in) {
        mRecord.readFromParcel(in);
    }
}
