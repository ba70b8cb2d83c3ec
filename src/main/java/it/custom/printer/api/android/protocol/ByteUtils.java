/*
 * Converts between Java's signed bytes and unsigned values, packs up to four bytes into numbers in
 * either byte order, turns byte arrays into strings, and formats values as fixed-width hex.
 */
package it.custom.printer.api.android.protocol;

public class ByteUtils {
    /**
     * 0 to 127 pass through unchanged and 128 to 255 wrap around, e.g. 255 becomes -1.
     */
    public static byte toSignedByte(int unsignedByte) {
        if (unsignedByte<128)
            return (byte) unsignedByte;
        return (byte)(unsignedByte-256);
    }

    /**
     * Adds 256 to negatives, e.g. -1 gives 255, so every result lies in 0 to 255.
     */
    public static int toUnsigned(byte value) {
        if (value>=0) return value;
        return value+256;
    }

    public static int toUnsigned(char value) {
        if (value>=0) return value;
        return value+256;
    }

    /**
     * Reads at most the first four bytes, lowest byte first; {0x01, 0x02} gives 0x0201 = 513, and
     * a fourth byte of 0x80 or more yields a negative int.
     */
    public static int bytesToIntLE(byte[] buf) {
        int value = 0;
        for (int i=0; i<buf.length && i<4;i++) {
            value |= (toUnsigned(buf[i])<<(i*8));
        }
        return value;
    }

    /**
     * Big-endian: each new byte shifts the earlier ones left by 8, so {0x01, 0x02} gives 0x0102 =
     * 258; bytes after the fourth are ignored.
     */
    public static long bytesToLongBE(byte[] buf) {
        long value = 0L;
        for (int i=0; i<buf.length && i<4;i++) {
            value = value<<8 | toUnsigned(buf[i]);
        }
        return value;
    }

    public static long bytesToLongLE(byte[] buf) {
        long value = 0;
        for (int i=0; i<buf.length && i<4;i++) {
            // The shift is done in long, so a high byte of 0x80 or more keeps the result
            // an unsigned 32-bit value.
            value |= ((long) toUnsigned(buf[i])) << (i*8);
        }
        return value;
    }

    /**
     * Maps each byte straight to one char, with no charset decoding.
     */
    public static String bytesToString(byte[] buf, int length) {
        String text = "";
        for (int i=0; i<length;i++)
            text += (char)buf[i];
        return text;
    }

    public static String bytesToString(byte[] buf) {
        return bytesToString(buf, buf.length);
    }

    public static byte[] toSignedBytes(int[] unsignedBytes) {
        byte[] buf = new byte[unsignedBytes.length];
        for (int i=0; i< unsignedBytes.length; i++)
            buf[i] = toSignedByte(unsignedBytes[i]);
        return buf;
    }
    public static byte[] toSignedBytesWithByte(int[] unsignedBytes, int byteToAppend) {
        byte[] buf = new byte[unsignedBytes.length+1];
        for (int i=0; i< unsignedBytes.length; i++)
            buf[i] = toSignedByte(unsignedBytes[i]);
        buf[unsignedBytes.length] = toSignedByte(byteToAppend);
        return buf;
    }
    public static byte[] toSignedBytesWithTwoBytes(int[] unsignedBytes, int byteToAppend1, int byteToAppend2) {
        byte[] buf = new byte[unsignedBytes.length+2];
        for (int i=0; i< unsignedBytes.length; i++)
            buf[i] = toSignedByte(unsignedBytes[i]);
        buf[unsignedBytes.length] = toSignedByte(byteToAppend1);
        buf[unsignedBytes.length+1] = toSignedByte(byteToAppend2);
        return buf;
    }

    /**
     * Pads to at least eight digits; a larger long prints more.
     */
    public static String formatLongHex(long value) {
        return String.format("0x%08X", value);
    }
    /**
     * %X prints the int's two's-complement bits, so -1 shows as 0xFFFFFFFF.
     */
    public static String formatIntHex(int value) {
        return String.format("0x%08X", value);
    }
    public static String formatShortHex(int value) {
        return String.format("0x%04X", value);
    }
    public static String formatByteHex(byte value) {
        return String.format("0x%02X", toUnsigned(value));
    }

}
