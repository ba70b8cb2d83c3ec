/*
 * Converts a raw card data block into a 127-byte record and keeps the first four input bytes apart
 * as a VAN code string. On a fresh instance GetVANCode and GetCardDataBytes return null until
 * ParseData or parcel reading fills the fields. RemoveData zeroes the record in place, and the
 * Parcelable methods carry both fields inside one Bundle.
 */
package pelvatia.kdc.sdk;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

class KPOSCardDataEncSpec2 implements Parcelable {
    private static final byte[] SECU = {0x53, 0x45, 0x43, 0x55};
    private static final byte[] K500 = {0x4b, 0x35, 0x30, 0x30};

    private String _vanCode = null;
    private byte[] _cardData = null;


    @Override
    public int describeContents() {
        return 0;
    }
    KPOSCardDataEncSpec2(Parcel source){
        readFromParcel(source);
    }
    KPOSCardDataEncSpec2(){}

    boolean ParseData(final byte[] data) {
        boolean rval = true;
        if(data == null) return false;
        // Input shorter than 96 bytes makes an arraycopy throw. The catch then returns false, but
        // fields assigned before the throw keep their new values.
        try {
            byte[] vanCodeBuff = new byte[4];
            // Record layout: bytes 0-3 hold SECU and 4-7 hold K500. Bytes 8-11 take the length
            // from input 4-7, 12-13 the secure ID from input 8-9, 16-35 the KSN from input 12-31,
            // and 36-99 the card info from input 32-95. Bytes 14-15 and 100-126 stay spaces, and
            // input bytes 10-11 are skipped.
            _cardData = new byte[123 + 4];
            Arrays.fill(_cardData, (byte) ' ');

            // van code
            System.arraycopy(data, 0, vanCodeBuff, 0, 4);
            // Decoded with the platform default charset.
            _vanCode = new String(vanCodeBuff);
            // START Data
            System.arraycopy(SECU, 0, _cardData, 0, 4);
            // TYPE Data
            System.arraycopy(K500, 0, _cardData, 4, 4);
            // Length
            System.arraycopy(data, 4, _cardData, 8, 4);
            // Secure ID
            System.arraycopy(data, 8, _cardData, 12, 2);
            // KSN
            System.arraycopy(data, 12, _cardData, 16, 20);
            // Card Info
            System.arraycopy(data, 32, _cardData, 36, 64);
        }
        catch (Exception e) {
            e.printStackTrace();
            rval = false;
        }
        return rval;
    }

    String GetVANCode() {
        return _vanCode;
    }

    byte[] GetCardDataBytes() {
        return _cardData;
    }

    /**
     * Zeroes the same array that GetCardDataBytes hands out, so any caller still holding it sees
     * zeros; the VAN code is left as is.
     */
    void RemoveData() {
        if (_cardData != null) Arrays.fill(_cardData, (byte)0);
    }

    public static final    Parcelable.Creator CREATOR
            = new Creator() {
        @Override
        public KPOSCardDataEncSpec2 createFromParcel(Parcel source) {
            return new KPOSCardDataEncSpec2(source);
        }

        @Override
        public KPOSCardDataEncSpec2[] newArray(int size) {
            return new KPOSCardDataEncSpec2[size];
        }
    };
    /**
     * Must read the same single Bundle and keys that writeToParcel writes; a key that is absent
     * leaves its field null.
     */
    private void readFromParcel(Parcel p){
        Bundle b = p.readBundle(this.getClass().getClassLoader());
        _vanCode = b.getString("_vanCode");
        _cardData = b.getByteArray("_cardData");
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle b = new Bundle();
        b.putString("_vanCode", _vanCode);
        b.putByteArray("_cardData", _cardData);

        dest.writeBundle(b);
    }

}
