/*
 * Runs a Feistel cipher on one 64-bit block given as two 32-bit halves. It takes a chosen round
 * count, a round-key array whose last two entries whiten the result, and four byte-indexed tables
 * for the round function.
 */
package com.dalnedor.android.namirialfea.license;

public final class FeistelCipher {

    public static void processBlock(int left, int right, final boolean encrypt, final int rounds,
    		final int[] keySchedule, final int[][] tables, final int[] output) {

        int temp, f;

        if (!encrypt) {
            // For decryption the caller's schedule is reversed in place for the call, so another
            // thread using the same array meanwhile would see it backwards.
            reverse(keySchedule);
        }

        for (int i = 0; i < rounds; i++, left = right ^ f, right = temp) {
            // The round value is ((T0[a] + T1[b]) ^ T2[c]) + T3[d] over the bytes of left XOR the
            // round key; the loop header then swaps the halves.
            f = tables[0][(temp = left ^ keySchedule[i]) >>> 24] + tables[1][temp >>> 16 & 0xFF];
            f = (tables[2][temp >>> 8 & 0xFF] ^ f) + tables[3][temp & 0xFF];
        }

        left ^= keySchedule[keySchedule.length - 2];
        right ^= keySchedule[keySchedule.length - 1];

        if (!encrypt) {
            reverse(keySchedule);
        }

        output[0] = right;
        output[1] = left;

    }
    
    private static void reverse(final int[] array) {

        final int[] temp = new int[array.length];

        for (int i = 0; i < temp.length / 2; i++) {
            temp[i] = array[i];
            array[i] = array[temp.length - i - 1];
            array[temp.length - i - 1] = temp[i];
        }

    }

}
