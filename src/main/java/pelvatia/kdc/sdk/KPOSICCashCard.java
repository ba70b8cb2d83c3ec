/*
 * Holds five raw byte fields describing a card: issuer code, track 3 data, card serial number, PIN
 * bypass bytes and encrypted data. They are set once by the package-private constructor, whose
 * parameter order must be followed, and the getters return them unchanged. Parcelable support
 * writes each field into a Bundle under a key equal to its field name and reads it back with the
 * same key.
 */
package pelvatia.kdc.sdk;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class KPOSICCashCard implements Parcelable {
    private byte[] issuerCode;
    private byte[] track3Data;
    private byte[] cardSerialNumber;
    private byte[] bypassPIN;
    private byte[] encryptedData;

    /**
     * Stores the array references as given, without copying; a null argument stays null and its
     * getter then returns null.
     */
    KPOSICCashCard(byte[] issuerCodeBytes, byte[] track3DataBytes, byte[] cardSerialNumberBytes, byte[] bypassPINBytes, byte[] encryptedDataBytes) {
        this.issuerCode = issuerCodeBytes;
        this.track3Data = track3DataBytes;
        this.cardSerialNumber = cardSerialNumberBytes;
        this.bypassPIN = bypassPINBytes;
        this.encryptedData = encryptedDataBytes;
    }

    public byte[] GetIssuerCodeBytes(){
        return issuerCode;
    }

    public byte[] GetTrack3DataBytes(){
        return track3Data;
    }

    /**
     * Like every getter here, returns the array itself, so callers share the object's data.
     */
    public byte[] GetCardSerialNumerBytes(){
        return cardSerialNumber;
    }

    public byte[] GetBypassPINBytes(){
        return bypassPIN;
    }

    public byte[] GetEncryptedDataBytes(){
        return encryptedData;
    }

    KPOSICCashCard(Parcel in) {
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in){
        Bundle bundle = in.readBundle(getClass().getClassLoader());

        issuerCode = bundle.getByteArray("issuerCode");
        track3Data = bundle.getByteArray("track3Data");
        cardSerialNumber = bundle.getByteArray("cardSerialNumber");
        bypassPIN = bundle.getByteArray("bypassPIN");
        encryptedData = bundle.getByteArray("encryptedData");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null field is written as a null entry and comes back as null from getByteArray, so the
        // round trip keeps it null.
        Bundle bundle = new Bundle();

        bundle.putByteArray("issuerCode", issuerCode);
        bundle.putByteArray("track3Data", track3Data);
        bundle.putByteArray("cardSerialNumber", cardSerialNumber);
        bundle.putByteArray("bypassPIN", bypassPIN);
        bundle.putByteArray("encryptedData", encryptedData);
        dest.writeBundle(bundle);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public KPOSICCashCard createFromParcel(Parcel in) {
            return new KPOSICCashCard(in);
        }

        @Override
        public KPOSICCashCard[] newArray(int size) {
            return new KPOSICCashCard[size];
        }
    };
}
