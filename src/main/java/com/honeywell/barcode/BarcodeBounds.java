package com.honeywell.barcode;

import android.graphics.Point;

/**
 * The corners of a barcode in the image: bounds = {TLx, TLy, TRx, TRy, BRx, BRy, BLx, BLy}.
 */
public class BarcodeBounds {
    private final Point topLeft;
    private final Point topRight;
    private final Point bottomRight;
    private final Point bottomLeft;
    private final int originalImageWidth;
    private final int originalImageHeight;

    public BarcodeBounds(int[] bounds, int imageWidth, int imageHeight) {
        // A null or short array gives every corner (0, 0) rather than throwing; entries past the
        // eighth are ignored.
        int[] b = bounds != null && bounds.length >= 8 ? bounds : new int[8];
        topLeft = new Point(b[0], b[1]);
        topRight = new Point(b[2], b[3]);
        bottomRight = new Point(b[4], b[5]);
        bottomLeft = new Point(b[6], b[7]);
        // Size of the frame the corners refer to, kept as given and not checked.
        originalImageWidth = imageWidth;
        originalImageHeight = imageHeight;
    }

    public Point getTopLeft() { return topLeft; }

    public Point getTopRight() { return topRight; }

    public Point getBottomRight() { return bottomRight; }

    public Point getBottomLeft() { return bottomLeft; }

    public int getOriginalImageWidth() { return originalImageWidth; }

    public int getOriginalImageHeight() { return originalImageHeight; }
}
