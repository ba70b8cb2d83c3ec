/*
 * Holds a key slot number together with its key check value bytes and van code bytes. It travels
 * between components as a Parcelable whose Bundle keys match the field names, so readFromParcel
 * and writeToParcel must use the same keys.
 */
package pelvatia.kdc.sdk;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class KPOSKeyCheckValue implements Parcelable {
    short _slotNumber;
    byte[] _kcv;
    byte[] _vanCode;

    /**
     * The argument order puts vanCode before kcv, unlike the field order. Since both are byte
     * arrays, swapping them still compiles without any error.
     */
    public KPOSKeyCheckValue(short slotNumber, byte[] vanCode, byte[] kcv){
        _slotNumber = slotNumber;
        _kcv = kcv;
        _vanCode = vanCode;
    }

    protected KPOSKeyCheckValue(Parcel in) {
        readFromParcel(in);
    }

    public short GetSlotNumber() {
        return _slotNumber;
    }

    public byte[] GetKCV() {
        return _kcv;
    }

    /**
     * Decodes the van code with the platform default charset and returns null when none was given,
     * rather than throwing.
     */
    public String GetVanCode() {
        if (_vanCode != null) {
            return new String(_vanCode);
        } else {
            return null;
        }
    }

    private void readFromParcel(Parcel in){
        Bundle bundle = in.readBundle(getClass().getClassLoader());

        _slotNumber = bundle.getShort("_slotNumber");
        _kcv = bundle.getByteArray("_kcv");
        _vanCode = bundle.getByteArray("_vanCode");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle bundle = dest.readBundle(getClass().getClassLoader());
        if(bundle == null)
            bundle = new Bundle();
        bundle.putShort("_slotNumber", _slotNumber);
        bundle.putByteArray("_kcv", _kcv);
        bundle.putByteArray("_vanCode", _vanCode);
        dest.writeBundle(bundle);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<KPOSKeyCheckValue> CREATOR = new Creator<KPOSKeyCheckValue>() {
        @Override
        public KPOSKeyCheckValue createFromParcel(Parcel in) {
            return new KPOSKeyCheckValue(in);
        }

        @Override
        public KPOSKeyCheckValue[] newArray(int size) {
            return new KPOSKeyCheckValue[size];
        }
    };
}
