package com.honeywell.barcode;

/** A width and height in pixels. */
public class Size {
    public int width;
    public int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        // E.g. 1920x1080.
        return width + "x" + height;
    }
}
