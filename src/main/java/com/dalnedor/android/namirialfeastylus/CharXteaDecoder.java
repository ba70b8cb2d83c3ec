/*
 * Decrypts data[0] and data[1] in place with 16 TEA-style rounds in 16-bit char arithmetic; the
 * starting sum 0xE370 equals 16 × 0x9E37 truncated to 16 bits, so after the 16 subtractions it
 * reaches 0.
 */
package com.dalnedor.android.namirialfeastylus;

public final class CharXteaDecoder {
    public CharXteaDecoder() {
        super();
    }

    public static void decrypt(char[] data, char key0, char key1, char key2, char key3) {
        char sum = 0xE370;
        char round = 0;
        while(true) {
            if(round < 16) {
                data[1] = ((char)(data[1] - (data[0] + sum ^ (data[0] << 4) + key2 ^ (data[0] >>> 5) + key3)));
                data[0] = ((char)(data[0] - (data[1] + sum ^ (data[1] << 4) + key0 ^ (data[1] >>> 5) + key1)));
                sum = ((char)(sum - 0x9E37));
                ++round;
                continue;
            }

            break;
        }
    }
}
