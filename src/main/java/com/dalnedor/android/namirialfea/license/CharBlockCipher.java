/*
 * Encrypts one 64-bit block, held as four 16-bit chars, in place with 16 Feistel rounds, an
 * 18-word key and the tables of CipherKeySchedule.DEFAULT, and also returns the two result words.
 */
package com.dalnedor.android.namirialfea.license;

public final class CharBlockCipher {

    public static int[] encryptBlock(final char[] block, final int[] pKey, final boolean ordered) {

        // Each pair of chars forms one 32-bit half, so 0x0001 and 0x0002 give 0x00010002.
        int left = (block[0] << 16) + block[1];
        int right = (block[2] << 16) + block[3];

        if (!ordered) {
            // With ordered false, the key array is reversed in place for this run and put back
            // afterwards.
            reverseKey(pKey);
        }

        for (int i = 0; i < 16; i++) {
            final int temp = left ^ pKey[i];
            left = right ^ feistelRound(temp);
            right = temp;
        }

        left ^= pKey[16];
        right ^= pKey[17];

        final int[] output = {right, left};

        block[0] = (char) (right >>> 16);
        block[1] = (char) right;
        block[2] = (char) (left >>> 16);
        block[3] = (char) left;

        if (!ordered) {
            reverseKey(pKey);
        }

        return output;

    }

    private static void reverseKey(final int[] key) {

        for (int i = 0; i < key.length / 2; i++) {
            final int temp = key[i];
            key[i] = key[key.length - i - 1];
            key[key.length - i - 1] = temp;
        }

    }

    private static int feistelRound(final int i) {

        final CipherKeySchedule schedule = CipherKeySchedule.DEFAULT;

        // Because + binds tighter than ^, this computes ((T0[a] + T1[b]) ^ T2[c]) + T3[d], where a
        // to d are the input's bytes from high to low.
        return (schedule.tables[0][i >>> 24] + schedule.tables[1][i >>> 16 & 0xFF] ^ schedule.tables[2][i >>> 8 & 0xFF])
                + schedule.tables[3][i & 0xFF];

    }

}
