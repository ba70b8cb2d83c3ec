/*
 * Decrypts a byte stream in 8-byte blocks with a TEA-style round function, keyed by four words the
 * constructor derives from two 32-bit key words and keyMode. In mode 3 each decrypted block is
 * XORed with the iv, and the block's undecoded bytes become the iv for the next block. The
 * constructor and every refill read one byte ahead, so the block just decoded is known to be the
 * last and its padding can be stripped. read() serves one decoded byte per call, and the bulk
 * read, skip and available all build on it.
 */
package com.dalnedor.android.namirialfeastylus;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public final class XteaInputStream extends FilterInputStream {
    /**
     * (√5 − 1)·2^15 ≈ 40503.97 truncates to 40503 (0x9E37); the short cast makes it −25033, and
     * that signed value is what the key and round arithmetic use.
     */
    private static final short DELTA = (short) (int) ((Math.sqrt(5.0) - 1.0) * Math.pow(2.0, 15.0));
    private int nextByte;
    private int key1;
    private int key0;
    private int[] previousBlock;
    /**
     * Index of the next entry of block to return; 8 means the block is used up, so the first
     * read() starts with a refill.
     */
    private int blockPos;
    private int mode;
    /**
     * Entries are 0..255 for data or -1 for padding and end of input, so read() returns them
     * unchanged.
     */
    private int[] block;
    private int key2;
    private int key3;
    private int rounds;
    /**
     * Zeros unless mode is 3, when ivBytes supplies it; it then needs at least eight entries.
     */
    private int[] iv;

    public XteaInputStream(InputStream stream, int[] keyWords, int keyMode, byte[] ivBytes, int roundCount, int mode) throws IOException {
        super(stream);
        this.block = new int[8];
        this.iv = new int[8];
        this.previousBlock = new int[8];
        this.blockPos = 8;
        // Clamped to 5..16: 3 becomes 5 and 32 becomes 16.
        this.rounds = Math.min(Math.max(roundCount, 5), 16);
        this.mode = mode;
        if(mode == 3) {
            this.iv = XteaInputStream.toUnsignedInts(ivBytes);
        }

        // keyWords[0] becomes the high 32 bits and keyWords[1] the low; the mask stops a negative
        // low word from sign-extending over the high half.
        long key = (keyWords[0] & 0xFFFFFFFFL) << 32 | 0xFFFFFFFFL & keyWords[1];
        if(keyMode == 0) {
            this.key0 = ((int)key);
            // Arithmetic shift; key1 takes the high 32 bits of DELTA times it, and key3 the low 32
            // bits of DELTA plus it.
            long shifted = key >> 3;
            this.key1 = ((int)(((long)(XteaInputStream.DELTA * shifted)) >> 32));
            this.key2 = ((int)(key >> 32));
            this.key3 = ((int)(((long)XteaInputStream.DELTA) + shifted));
        }
        else {
            this.key0 = ((int)key);
            this.key1 = this.key0 * keyMode;
            this.key2 = this.key0 ^ keyMode;
            this.key3 = ((int)(key >> 32));
        }

        // With an empty source nextByte is -1, and the first read() returns -1.
        this.nextByte = this.in.read();
    }

    public XteaInputStream(InputStream stream, int[] keyWords, BinaryPayload payload, int roundCount) throws IOException {
        this(stream, keyWords, payload.length, payload.bytes, roundCount, 3);
    }

    @Override
    public final int read() throws IOException {
        if(this.blockPos == 8) {
            int first = this.nextByte;
            if(first != -1) {
                this.block[0] = first;
                int index = 1;
                while(index < 8) {
                    // If the source ends mid-block, the missing bytes come back as -1 and the
                    // masks below treat them as 0xFF.
                    this.block[index] = this.in.read();
                    ++index;
                }

                if(this.mode == 3) {
                    // Saves the undecoded block, which becomes the iv for the next block.
                    System.arraycopy(this.block, 0, this.previousBlock, 0, this.block.length);
                }

                int left = (this.block[0] << 24 & 0xFF000000) + (this.block[1] << 16 & 0xFF0000) + (this.block[2] << 8 & 0xFF00) + (this.block[3] & 0xFF);
                int right = (this.block[4] << 24 & 0xFF000000) + (this.block[5] << 16 & 0xFF0000) + (this.block[6] << 8 & 0xFF00) + (this.block[7] & 0xFF);
                int round = 0;
                while(round < this.rounds) {
                    // Round sums count down: with 16 rounds the first uses 16·DELTA and the last
                    // 1·DELTA; right is updated before left in each round.
                    right -= left + (this.rounds - round) * XteaInputStream.DELTA ^ (left << 4) + this.key2 ^ (left >>> 5) + this.key3;
                    left -= (right << 4) + this.key0 ^ XteaInputStream.DELTA * (this.rounds - round) + right ^ (right >>> 5) + this.key1;
                    ++round;
                }

                this.block[0] = left >>> 24;
                this.block[1] = left >> 16 & 0xFF;
                this.block[2] = left >> 8 & 0xFF;
                this.block[3] = left & 0xFF;
                this.block[4] = right >>> 24;
                this.block[5] = right >> 16 & 0xFF;
                this.block[6] = right >> 8 & 0xFF;
                this.block[7] = right & 0xFF;
                if(this.mode == 3) {
                    index = 0;
                    while(index < 8) {
                        this.block[index] = (this.block[index] ^ this.iv[index]) & 0xFF;
                        ++index;
                    }

                    System.arraycopy(this.previousBlock, 0, this.iv, 0, this.previousBlock.length);
                }

                this.nextByte = this.in.read();
                // Example: block[7] = 3 turns entries 5 to 7 into -1, so five data bytes are
                // returned; 0 strips nothing, and a value above 8 makes the fill throw.
                if(this.nextByte == -1) {
                    // Last block: the final byte gives the padding length
                    Arrays.fill(this.block, 8 - this.block[7], 8, -1);
                }
            }
            else {
                Arrays.fill(this.block, -1);
            }

            this.blockPos = 0;
        }

        return this.block[this.blockPos++];
    }

    @Override
    public final int read(byte[] buffer, int offset, int count) throws IOException {
        int total;
        // Zero requested returns 0 without reading; -1 comes back only if no byte is left, and
        // with 5 bytes left a count of 8 returns 5.
        if(count == 0) {
            total = 0;
        }
        else {
            total = this.read();
            if(total == -1) {
                total = -1;
            }
            else {
                buffer[offset] = ((byte)total);
                total = 1;
                while(total < count) {
                    int value = this.read();
                    if(value == -1) {
                        break;
                    }

                    buffer[offset + total] = ((byte)value);
                    ++total;
                }
            }
        }

        return total;
    }

    /**
     * Reads and discards one byte at a time until count or the end; a count of zero or less skips
     * nothing.
     */
    @Override
    public final long skip(long count) throws IOException {
        long skipped;
        for(skipped = 0; skipped < count; ++skipped) {
            if(this.read() == -1) {
                break;
            }

        }

        return skipped;
    }

    @Override
    public final int available() throws IOException {
        // Padding entries left in the current block are counted too; the result is 0 right after
        // construction.
        return 8 - this.blockPos;
    }

    private static int[] toUnsignedInts(byte[] bytes) {
        int length = bytes.length;
        int[] values = new int[length];
        int index;
        for(index = 0; index < length; ++index) {
            values[index] = (bytes[index] & 0xFF);
        }

        return values;
    }

    /**
     * Nothing saves the chaining state or the lookahead byte, so mark and reset are not offered.
     */
    @Override
    public final boolean markSupported() {
        return false;
    }
}
