/*
 * XORs with key, in place, each byte of data whose index bit is set in mask1.
 */
package com.dalnedor.android.namirialfea.license;

public class ByteMaskXor {

    public static void xorMasked(byte[] data, byte key, long mask1) {
        for (int i = 0; i < data.length; ++i) {
            if ((1L << i & mask1) != 0) {
                data[i] ^= key;
            }
        }
    }
}
