/*
 * Carries one EMV application's index, priority and name bytes. These are set through the
 * constructor or the package-private setters and read through the public getters. It passes
 * between components as a Parcelable: writeToParcel packs the three fields into a Bundle under
 * keys equal to the field names, and readFromParcel unpacks them with the same keys, so the two
 * methods must be changed together.
 */
package pelvatia.kdc.sdk;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class KPOSEMVApplication implements Parcelable {
    short _index;
    short _priority;
    byte[] _name;

    public KPOSEMVApplication(){}

    public KPOSEMVApplication(short index, short priority, byte[] name){
        _index = index;
        _priority = priority;
        _name = name;
    }

    void SetIndex(short index){
        _index = index;
    }

    void SetPriority(short priority){
        _priority = priority;
    }

    void SetName(byte[] name){
        _name = name;
    }

    public short GetIndex() {
        return _index;
    }

    public short GetPriority() {
        return _priority;
    }

    /**
     * Decodes the stored bytes with the platform default charset. If no name was ever set, as
     * after the no-argument constructor, _name is null and the String constructor throws
     * NullPointerException.
     */
    public String GetName() {
        return new String(_name);
    }

    protected KPOSEMVApplication(Parcel in) {
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in){
        Bundle bundle = in.readBundle(getClass().getClassLoader());
        _index = bundle.getShort("_index");
        _priority = bundle.getShort("_priority");
        _name = bundle.getByteArray("_name");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle bundle = new Bundle();
        bundle.putShort("_index", _index);
        bundle.putShort("_priority", _priority);
        bundle.putByteArray("_name", _name);
        dest.writeBundle(bundle);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public KPOSEMVApplication createFromParcel(Parcel in) {
            return new KPOSEMVApplication(in);
        }

        @Override
        public KPOSEMVApplication[] newArray(int size) {
            return new KPOSEMVApplication[size];
        }
    };
}
