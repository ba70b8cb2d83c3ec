/*
 * Decrypts an input stream in 8-byte blocks with a keyed Feistel cipher and hands out plaintext
 * one byte at a time as 0..255, with -1 at the end. The constructor builds the key schedule and
 * reads one byte ahead. read() decrypts a new block whenever the buffer is used up, chains blocks
 * in CBC when mode is 2, and uses the look-ahead byte to find the last block and cut its padding.
 * The bulk read, skip and available all go through read() and the shared buffer.
 */
package com.dalnedor.android.namirialfea.license;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public final class BlockCipherInputStream extends FilterInputStream {

    private final int rounds;

    private CipherKeySchedule key;
    private int[] block;
    
    private int[] feedback;
    private int[] savedBlock;
    private int[] output;
    
    private int mode;

    private int blockPos;
    private int nextByte;


    public BlockCipherInputStream(final InputStream is, final int[] pKey, final byte[] iv, final int nRounds,
            final boolean multiKeyMode, final int nMode) throws IOException {

        super(is);

        // Clamps the round count into 3..16, so 0 becomes 3 and 20 becomes 16.
        rounds = Math.min(Math.max(nRounds, 3), 16);

        block = new int[8];
        feedback = new int[8];
        savedBlock = new int[8];
        
        output = new int[2];
        
        // Starting at 8 marks the buffer as used up, so the first read() decrypts a block.
        blockPos = 8;
        
        mode = nMode;
        
        if (mode == 2) {
    	    // In CBC mode the first 8 IV bytes, as unsigned values, seed the chaining vector, so
    	    // iv must hold at least 8 bytes.
    	    System.arraycopy(toIntArray(iv), 0, feedback, 0, 8);
        }
        
        key = new CipherKeySchedule(pKey, rounds, true);
        
        // One byte of look-ahead lets read() tell whether the block it is decrypting is the last
        // one.
        nextByte = in.read();

    }

    @Override
    public final int read() throws IOException {

        if (blockPos == 8) {

            if (nextByte == -1) {

                // At end of input every slot becomes -1, so each later read returns end of stream.
                Arrays.fill(block, -1);

            } else {

                block[0] = nextByte;

                for (int i = 1; i < 8; i++) {
                    // A short final block leaves -1 here, and the packing below turns it into
                    // 0xFF.
                    block[i] = in.read();
                }
                
        		if (mode == 2) {
        			// The ciphertext must be kept because block is overwritten below, and it
        			// becomes the next chaining vector.
        			System.arraycopy(block, 0, savedBlock, 0, block.length);
        		}

                // Packs the bytes big-endian, so 01 02 03 04 becomes 0x01020304, and decrypts
                // them; output receives the two halves swapped.
                FeistelCipher.processBlock((block[0] << 24 & 0xFF000000) + (block[1] << 16 & 0xFF0000) + (block[2] << 8 & 0xFF00) 	+ (block[3] & 0xFF),
                                           (block[4] << 24 & 0xFF000000) + (block[5] << 16 & 0xFF0000) + (block[6] << 8 & 0xFF00) 	+ (block[7] & 0xFF),
                                           false, rounds, key.keySchedule, key.tables, output);
                

        		block[0] = (output[0] >>> 24);
        		block[1] = (output[0] >> 16) & 0xFF;
        		block[2] = (output[0] >> 8) & 0xFF;
        		block[3] = output[0] & 0xFF;;
        		block[4] = (output[1] >>> 24);
        		block[5] = (output[1] >> 16) & 0xFF;
        		block[6] = (output[1] >> 8) & 0xFF;
        		block[7] = output[1] & 0xFF;
        		
        		// Decrypt with CBC.
        		if (mode == 2) {
        			for (int i = 0; i < 8; i++) {
        				block[i] = (block[i] ^= feedback[i]) & 0xFF; // Mask because of negative numbers.
        			}
        			System.arraycopy(savedBlock, 0, feedback, 0, savedBlock.length);
        		}

                nextByte = in.read();

                if (nextByte == -1) {
                    // The last plaintext byte gives the pad length: with block[7] = 3, slots 5 to
                    // 7 become -1, so callers see five bytes and then end of stream.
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

        // Stops at the first -1, so the call returns -1 only when no byte at all is left, and
        // otherwise the count copied.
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

        for (count = 0; count < n && read() != -1; count++) {
            ;
        }

        return count;

    }

    @Override
    public final int available() throws IOException {

        // Counts only the bytes left in the decrypted buffer, padding markers included, and never
        // asks the underlying stream; right after construction this is 0.
        return 8 - blockPos;

    }

    @Override
    public final boolean markSupported() {

        return false;

    }
    
    private static int[] toIntArray(final byte[] b) {
    	
    	final int[] out = new int[b.length];
    	
    	for (int i = 0; i < out.length; i++) {
    		// Masking maps signed bytes to 0..255, so -16 becomes 240.
    		out[i] = (b[i] & 0xFF);
    	}
    	
		return out;
	}

}
