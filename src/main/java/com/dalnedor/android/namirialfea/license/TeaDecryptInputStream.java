/*
 * Decrypts an input stream in 8-byte blocks with a variable-round cipher of shifts, adds and XORs
 * on two 32-bit halves, and returns plaintext bytes as 0..255 with -1 at the end. The constructor
 * derives four round keys from a 64-bit key and an optional salt, then reads one byte ahead.
 * read() decrypts a block whenever the buffer empties, chains blocks in CBC when mode is 3, and
 * trims padding from the last block. The bulk read, skip and available all go through read().
 */
package com.dalnedor.android.namirialfea.license;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public final class TeaDecryptInputStream extends FilterInputStream {

    /**
     * The expression is about 40503.6; Java narrows it through int to 40503 and then to short,
     * giving -25033, which is the value every expression below uses.
     */
    private final static short DELTA = (short) ((Math.sqrt(5) - 1) * Math.pow(2, 15));

    private int blockPos, nextByte, key0, key1, key2, key3;
    private final int rounds;
    private int mode;
    
    private int[] block = new int[8], feedback = new int[8], savedBlock = new int[8];


    public TeaDecryptInputStream(final InputStream is, final int[] pKey, final int pSalt, final byte[] iv,
                          final int nRounds, final int nMode) throws IOException {

        super(is);

        // Clamps the round count into 5..16, so 2 becomes 5.
        rounds = Math.min(Math.max(nRounds, 5), 16);
        
        mode = nMode;
        
        if (mode == 3) {
        	// In CBC mode the IV, as unsigned bytes, replaces the chaining vector, so it needs at
        	// least 8 bytes.
        	feedback = toIntArray(iv);
        }

        long a = pKey[0] & 0xFFFFFFFFL;
        long b = pKey[1] & 0xFFFFFFFFL;

        // Joins the two key words into one 64-bit value, with pKey[0] as the high word and pKey[1]
        // as the low word.
        long k = a << 32 | b;

        if (pSalt == 0) {

            key0 = (int) k;
            // With no salt, key0 and key2 are the low and high words of k, key1 is the high word
            // of the long product DELTA times k>>3, and key3 is the low word of k>>3 plus DELTA.
            key1 = (int) (DELTA * (k >> 3) >> 32);
            key2 = (int) (k >> 32);
            key3 = (int) ((k >> 3) + DELTA);

        } else {

            int partialKey = (int) (k);

            key0 = partialKey;
            // With a salt, key1 and key2 multiply and XOR the low word by it, wrapping on
            // overflow, and key3 is the high word.
            key1 = partialKey * pSalt;
            key2 = partialKey ^ pSalt;
            key3 = (int) (k >> 32);

        }

        blockPos = 8;

        // The look-ahead byte tells read() when it is decrypting the final block.
        nextByte = in.read();

    }

    @Override
    public final int read() throws IOException {

        if (blockPos == 8) {

            if (nextByte == -1) {

                Arrays.fill(block, -1);

            } else {

                block[0] = nextByte;

                for (int i = 1; i < 8; i++) {
                    // Bytes missing from a short final block read as -1 and pack as 0xFF.
                    block[i] = in.read();
                }
                
        		if (mode == 3) {
        			// The ciphertext must be kept because block is overwritten below, and it
        			// becomes the next chaining vector.
        			System.arraycopy(block, 0, savedBlock, 0, block.length);
        		}

                int v0 = (block[0] << 24 & 0xFF000000) + (block[1] << 16 & 0xFF0000) 	+ (block[2] << 8 & 0xFF00) 	+ (block[3] & 0xFF);
                int v1 = (block[4] << 24 & 0xFF000000) + (block[5] << 16 & 0xFF0000) 	+ (block[6] << 8 & 0xFF00) 	+ (block[7] & 0xFF);

                // sum starts at rounds times DELTA and drops by DELTA each round, so 16 rounds
                // start at -400528; v1 is undone before v0, and + binds tighter than ^ in each
                // step.
                for (int i = 0, sum = rounds * DELTA; i < rounds; i++, sum -= DELTA) {
                    v1 -= (v0 << 4) + key2 ^ v0 + sum ^ (v0 >>> 5) + key3;
                    v0 -= (v1 << 4) + key0 ^ v1 + sum ^ (v1 >>> 5) + key1;
                }

                block[0] = v0 >>> 24;
                block[1] = v0 >> 16 & 0xFF;
                block[2] = v0 >> 8 & 0xFF;
                block[3] = v0 & 0xFF;
                block[4] = v1 >>> 24;
                block[5] = v1 >> 16 & 0xFF;
                block[6] = v1 >> 8 & 0xFF;
                block[7] = v1 & 0xFF;
                
        		// Decrypt with CBC.
        		if (mode == 3) {
        			for (int i = 0; i < 8; i++) {
        				block[i] = (block[i] ^= feedback[i]) & 0xFF; // Mask because of negative numbers.
        			}
        			// This block's ciphertext becomes the vector XORed into the next block.
        			System.arraycopy(savedBlock, 0, feedback, 0, savedBlock.length);
        		}

                nextByte = in.read();

                if (nextByte == -1) {
                    // The last plaintext byte gives the pad length: with block[7] = 2, slots 6 and
                    // 7 become -1, so callers get six bytes and then end of stream.
                    Arrays.fill(block, 8 - block[7], 8, -1);
                }

            }

            blockPos = 0;

        }

        return block[blockPos++];

    }

    @Override
    public final int read(final byte[] b, final int off, final int len) throws IOException {

        if (len == 0) {
            return 0;
        }

        // Stops at the first -1, so the call returns -1 only when nothing at all is left.
        int byte_ = read();

        if (byte_ == -1) {
            return -1;
        }

        b[off] = (byte) byte_;

        int count = 1;

        for (; count < len; count++) {

            byte_ = read();

            if (byte_ == -1) {
                return count;
            }

            b[off + count] = (byte) byte_;

        }

        return count;

    }

    @Override
    public final long skip(final long n) throws IOException {

        long count;

        // Skips by decrypting and dropping bytes, and stops early at end of stream.
        for (count = 0; count < n && read() != -1; count++) {
            ;
        }

        return count;

    }

    @Override
    public final int available() throws IOException {

        // Counts only the bytes left in the decrypted buffer, padding markers included, and never
        // asks the underlying stream.
        return 8 - blockPos;

    }

    @Override
    public final boolean markSupported() {

        return false;

    }

    private static int[] toIntArray(final byte[] b) {
    	
    	final int[] out = new int[b.length];
    	
    	for (int i = 0; i < out.length; i++) {
    		// Masking maps signed bytes to 0..255, so -1 becomes 255.
    		out[i] = (b[i] & 0xFF);
    	}
    	
		return out;
	}

}
