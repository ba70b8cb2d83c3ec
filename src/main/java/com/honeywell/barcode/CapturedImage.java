package com.honeywell.barcode;

/** A camera frame: the luminance bytes, their size and the row stride (lineDelta). */
public class CapturedImage {
    public byte[] rawData;
    public int width;
    public int height;
    public int lineDelta;

    public CapturedImage() {
    }

    public CapturedImage(byte[] rawData, int width, int height, int lineDelta) {
        set(rawData, width, height, lineDelta);
    }

    /**
     * Synchronized so the four fields change together; the array is kept, not copied.
     */
    public synchronized void set(byte[] rawData, int width, int height, int lineDelta) {
        this.rawData = rawData;
        this.width = width;
        this.height = height;
        this.lineDelta = lineDelta;
    }
}
