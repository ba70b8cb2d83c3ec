package belsaro.com.gulliverbeaconlibrary;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Locale;

/**
 * One identifier of a beacon (proximity UUID, major or minor) as the raw big-endian bytes of the
 * advertisement. {@link #toString()} gives the form the app compares with its settings: a 16-byte id as a
 * lower-case UUID with dashes, a 1..4-byte id as its unsigned decimal value, any other length as
 * "0x" + hex.
 */
public class Identifier implements Serializable, Comparable<Identifier> {

    private static final long serialVersionUID = 1L;
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private final byte[] mValue;

    public Identifier(byte[] value) {
        mValue = value == null ? new byte[0] : value.clone();
    }

    /** Takes length bytes of data from offset. */
    public static Identifier fromBytes(byte[] data, int offset, int length) {
        return new Identifier(Arrays.copyOfRange(data, offset, offset + length));
    }

    /** The unsigned big-endian value of an identifier of at most 4 bytes. */
    public int toInt() {
        if (mValue.length > 4) throw new UnsupportedOperationException("Identifier of " + mValue.length + " bytes is not an int");
        int v = 0;
        for (byte b : mValue) v = (v << 8) | (b & 0xFF);
        return v;
    }

    public String toHexString() {
        StringBuilder sb = new StringBuilder(mValue.length * 2);
        for (byte b : mValue) sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        return sb.toString();
    }

    @Override
    public String toString() {
        if (mValue.length == 16) {
            String h = toHexString();
            return h.substring(0, 8) + "-" + h.substring(8, 12) + "-" + h.substring(12, 16) + "-"
                    + h.substring(16, 20) + "-" + h.substring(20, 32);
        }
        if (mValue.length >= 1 && mValue.length <= 4) {
            return Long.toString(toInt() & 0xFFFFFFFFL);
        }
        return "0x" + toHexString().toLowerCase(Locale.ROOT);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Identifier && Arrays.equals(mValue, ((Identifier) o).mValue);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(mValue);
    }

    @Override
    public int compareTo(Identifier other) {
        if (mValue.length != other.mValue.length) return mValue.length < other.mValue.length ? -1 : 1;
        for (int i = 0; i < mValue.length; i++) {
            int a = mValue[i] & 0xFF, b = other.mValue[i] & 0xFF;
            if (a != b) return a < b ? -1 : 1;
        }
        return 0;
    }
}
