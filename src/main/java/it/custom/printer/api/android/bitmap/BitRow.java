package it.custom.printer.api.android.bitmap;

import java.util.Arrays;

public class BitRow {

    public int[] words = null;

    public int lastIndex = -1;

    public BitRow(int length) {
        super();
        this.words = new int[length];
        Arrays.fill(this.words, 0);
    }

    public void shiftBits(int bitsShift) {

        // The shift is in bits with 8 per slot, e.g. 19 gives 2 slots and a remainder of 3.
        int shiftByBytes = bitsShift / 8;
        int shiftByBits = bitsShift % 8;

        if (shiftByBits == 0) {
            // Copying from the high end down reads each source word before overwriting it, e.g. a
            // shift of 16 moves every word two slots up.
            for (int index = 0; index < (this.words.length - shiftByBytes); index++) {
                this.words[this.words.length - 1 - index] = this.words[this.words.length - 1 - index - shiftByBytes];
            }
            Arrays.fill(this.words, 0, Math.min(shiftByBytes, this.words.length), 0);
            // A lastIndex of -1 means no nonzero word has been recorded, so it is kept as is.
            if (this.lastIndex != -1) {
                this.lastIndex += shiftByBytes;
            }
        } else {
            for (int index = 0; index < (this.words.length - shiftByBytes); index++) {
                this.words[this.words.length - 1 - index] = this.words[this.words.length - 1 - index - shiftByBytes];
            }
            Arrays.fill(this.words, 0, Math.min(shiftByBytes, this.words.length), 0);
            // The remaining bits move each word right, taking the low bits of the word before it
            // as its high bits (leftmost pixel in 0x80), e.g. 0x81 by 3 gives 0x10 and carries 0x20.
            for (int index = this.words.length - 1; index >= 0; index--) {
                int carry = (index > 0) ? (this.words[index - 1] << (8 - shiftByBits)) : 0;
                this.words[index] = ((this.words[index] >> shiftByBits) | carry) & 0xff;
            }
            if (this.lastIndex != -1) {
                this.lastIndex += shiftByBytes;
                // The bits carried past the last word make the next word the last nonzero one.
                if ((this.lastIndex + 1 < this.words.length) && (this.words[this.lastIndex + 1] != 0)) {
                    this.lastIndex++;
                }
            }
        }

    }
    
}
