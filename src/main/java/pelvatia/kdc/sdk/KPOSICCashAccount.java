/*
 * Pairs an account index with its raw information bytes. Both are set by the package-private
 * constructor and are only read afterwards. As a Parcelable it writes both into a Bundle under the
 * keys "_index" and "_info" and reads them back with the same keys.
 */
package pelvatia.kdc.sdk;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class KPOSICCashAccount implements Parcelable {
    private short _index;
    private byte[] _info;

    /**
     * Keeps the given array reference without copying it.
     */
    KPOSICCashAccount(short index, byte[] info){
        _index = index;
        _info = info;
    }

    public short GetIndex() {
        return _index;
    }

    /**
     * Get complete byte data of the account information
     */
    public byte[] GetAccountInfoBytes(){
        // Returns the stored array itself rather than a copy, so callers share the object's data.
        return _info;
    }

    KPOSICCashAccount(Parcel in) {
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in){
        Bundle bundle = in.readBundle(getClass().getClassLoader());

        _index = bundle.getShort("_index");
        _info = bundle.getByteArray("_info");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle bundle = new Bundle();

        bundle.putShort("_index", _index);
        bundle.putByteArray("_info", _info);
        dest.writeBundle(bundle);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public KPOSICCashAccount createFromParcel(Parcel in) {
            return new KPOSICCashAccount(in);
        }

        @Override
        public KPOSICCashAccount[] newArray(int size) {
            return new KPOSICCashAccount[size];
        }
    };
}
