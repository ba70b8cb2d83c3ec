/*
 * Holds a card's EMV data as a compact tag-length-value byte array plus a one-letter card brand.
 * The two-argument constructor sends the raw bytes through ProcessTLVs. That method reads entries
 * with a three-byte header, drops the leading zero byte of single-byte tags, and lets
 * calculateCardBrand set the brand from the value of tag 0x84. SetTLVs instead stores a plain copy
 * without that processing, and parceling writes and reads the already processed fields through a
 * Bundle.
 */
package pelvatia.kdc.sdk;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class KPOSEMVTagList implements Parcelable {
    /**
     * ProcessTLVs and SetTLVs keep this equal to the length of _tlvs, and it is 0 while _tlvs is
     * null.
     */
    short _tlvsLength;
    byte[] _tlvs;
    /**
     * Starts as 'M'; calculateCardBrand may change it to 'V' or 'C'.
     */
    char _cardBrand;

    public KPOSEMVTagList() {
        _tlvsLength = 0;
        _tlvs = null;
        _cardBrand = 'M';
    }

    public KPOSEMVTagList(byte[] tlvs, short tlvsLength) {
        _cardBrand = 'M';
        ProcessTLVs(tlvs, tlvsLength);
    }

    /**
     * Copies the first tlvsLength bytes as they are: fillers stay and the brand is not
     * recalculated. A length of zero or less leaves the previous data in place, and a length
     * beyond the end of tlvs makes arraycopy throw an index exception.
     */
    public void SetTLVs(byte[] tlvs, short tlvsLength) {
        if(tlvsLength > 0) {
            _tlvs = new byte[tlvsLength];
            System.arraycopy(tlvs, 0, _tlvs, 0, tlvsLength);
            _tlvsLength = tlvsLength;
        }
    }

    /**
     * Makes two passes over the first tlvsLength bytes. The first counts filler bytes and finds
     * the brand; the second builds an output array of tlvsLength minus that count. Example: 00 84
     * 07 A0 00 00 00 03 10 10 has one filler, so it becomes the nine bytes 84 07 A0 00 00 00 03 10
     * 10, and the brand is set to 'V'.
     */
    private void ProcessTLVs(byte[] tlvs, short tlvsLength) {

        if(tlvs == null || tlvsLength == 0) {
            return;
        }

        try {
            int fillerCount = 0;
            // A zero length returns early and leaves the fields untouched (null, 0 and brand 'M' if
            // built by this constructor).
            int totalLen = tlvsLength;

            int i = 0;
            while(i < totalLen) {
                byte tag = tlvs[i];
                // Only a zero first byte counts as filler; an entry with a nonzero first byte
                // keeps both tag bytes in the second pass.
                if(tag == 0)
                    fillerCount++;

                // The length byte is read as unsigned; any index error is caught below and clears
                // the data.
                int len = tlvs[i+2] & 0xFF;

                // tag 84 (DF name) determines the card brand
                if(tag == 0) {
                    // Only zero-prefixed entries are checked, so a two-byte tag ending in 0x84
                    // never affects the brand. When there are several 0x84 entries, the last one
                    // with at least five value bytes decides.
                    int tag2 = tlvs[i + 1] & 0xFF;
                    switch(tag2) {
                        case 0x84:
                            calculateCardBrand(tlvs, i+3, len);
                            break;
                    }
                }

                // Each entry spans three header bytes plus len value bytes, so len 7 moves i on by
                // 10.
                i += (len + 3);             // three byte header
            }

            // The array is sized before copying, so the second pass must drop exactly one byte for
            // each filler counted above.
            _tlvs = new byte[tlvsLength - fillerCount]; // get rid of filler spaces
            _tlvsLength = (short)_tlvs.length;

            i = 0;
            int j = 0;

            while(i < totalLen) {
                byte tag = tlvs[i];
                // don't copy filler
                if(tag == 0)
                    _tlvs[j++] = tlvs[i + 1];
                else {
                    _tlvs[j++] = tag;
                    _tlvs[j++] = tlvs[i + 1];
                }

                // Both header bytes are consumed here whichever branch ran, which leaves the
                // length byte at i.
                i += 2;
                int len = tlvs[i++] & 0xFF;
                _tlvs[j++] = (byte) len;

                // copy data
                System.arraycopy(tlvs, i, _tlvs, j, len);

                j += len;
                i += len;
            }
        } catch(Exception ex) {
            // Any index error leaves no data (null and 0) but keeps any brand calculateCardBrand
            // already set.
            ex.printStackTrace();
            _tlvs = null;
            _tlvsLength = 0;
        }
    }

    /**
     * Compares the first bytes of the 0x84 value against fixed prefixes and sets 'V' or 'C'. It
     * falls back to 'M' when none match or an index error occurs. A value shorter than five bytes
     * returns at once and leaves the brand unchanged.
     */
    private void calculateCardBrand(byte[] tlvs, int index, int len) {
        if(len < 5)
            return;

        try {

            // check for visa aid
            byte b1 = tlvs[index];
            if(((b1 & 0xFF) == 0xA0) && tlvs[index + 1] == 0x00 && tlvs[index + 2] == 0x00 && tlvs[index + 3] == 0x00 && tlvs[index + 4] == 0x03) {
                _cardBrand = 'V';
                return;
            }

            if(((b1 & 0xFF) == 0xD4) && tlvs[index + 1] == 0x10 && tlvs[index + 2] == 0x00  && tlvs[index + 3] == 0x00 && tlvs[index + 4] == 0x01 && tlvs[index + 5] == 0x10) {
                _cardBrand = 'V';
                return;
            }

            // check for unionpay aid and set
            if(((b1 & 0xFF) == 0xA0) && tlvs[index + 1] == 0x00 && tlvs[index + 2] == 0x00 && tlvs[index + 3] == 0x03 && tlvs[index + 4] == 0x33) {
                _cardBrand = 'C';
                return;
            }

            _cardBrand = 'M';

        } catch(Exception ex) {
            ex.printStackTrace();
            _cardBrand = 'M';
        }
    }

    /**
     * Returns the stored array itself, so changes made by the caller show up in this object; it is
     * null when no data was kept.
     */
    public byte[] GetTLVs() {
        return _tlvs;
    }

    public short GetLength() {
        return _tlvsLength;
    }

    public char GetICCardBrand() {
        return _cardBrand;
    }

    protected KPOSEMVTagList(Parcel in) {
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in){
        Bundle bundle = in.readBundle(getClass().getClassLoader());
        _tlvsLength = bundle.getShort("_tlvsLength");
        _tlvs = bundle.getByteArray("_tlvs");
        _cardBrand = bundle.getChar("_cardBrand");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle bundle = dest.readBundle(getClass().getClassLoader());
        if(bundle == null)
            bundle = new Bundle();
        // Stores the processed bytes, their length and the brand under the keys readFromParcel
        // uses, so a restored object is not processed again.
        bundle.putShort("_tlvsLength", _tlvsLength);
        bundle.putByteArray("_tlvs", _tlvs);
        bundle.putChar("_cardBrand", _cardBrand);
        dest.writeBundle(bundle);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<KPOSEMVTagList> CREATOR = new Creator<KPOSEMVTagList>() {
        @Override
        public KPOSEMVTagList createFromParcel(Parcel in) {
            return new KPOSEMVTagList(in);
        }

        @Override
        public KPOSEMVTagList[] newArray(int size) {
            return new KPOSEMVTagList[size];
        }
    };
}
