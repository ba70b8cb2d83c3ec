/*
 * Stores a monochrome bitmap as one BitRow per line, each with enough words to hold width bits,
 * eight per word; shiftRows moves every row right by the same pixel count.
 */
package it.custom.printer.api.android.bitmap;

public class BitMatrix {

    public int height = 0;
    public int width = 0;

    public BitRow[] rows = null;

    public BitMatrix(int width, int height) {
        super();
        this.width = width;
        this.height = height;
        this.rows = new BitRow[this.height];
        this.allocateRows();
    }

    void allocateRows() {

        // calculate bytes required for each row

        int bytesNumber = (this.width / 8);
        // Rounds up partial bytes, e.g. width 10 gives 1 + 1 = 2 words.
        if ((this.width % 8) != 0) {
            bytesNumber += 1;
        }

        for (int row = 0; row < this.height; row++) {
            this.rows[row] = new BitRow(bytesNumber);
        }
    }

    public void shiftRows(int bitsShift) {
        // A zero or negative shift leaves all rows unchanged.
        if (bitsShift <= 0) {
            return;
        }
        for (int row = 0; row < this.height; row++) {
            this.rows[row].shiftBits(bitsShift);
        }
    }

    void setWord(int wordNumber, int rowNumber, int value) {
        this.rows[rowNumber].words[wordNumber] = value;
        // Writing zero never lowers lastIndex, so it keeps the highest nonzero word written.
        if (value != 0) {
            this.rows[rowNumber].lastIndex = wordNumber;
        }
    }

    int[] getWords(int rowNumber) {
        return this.rows[rowNumber].words;
    }

}
