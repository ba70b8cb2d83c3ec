/*
 * Immutable record of where the software decoder found a barcode: the four corner points and the
 * size of the camera image they refer to. The constructor is package-private, so only code in this
 * package creates one.
 */
package pelvatia.kdc.sdk;

import android.graphics.Point;

/** Where a barcode was found in the camera image (software decoder). */
public class KDCDataBounds {
    private final Point topLeft;
    private final Point topRight;
    private final Point bottomLeft;
    private final Point bottomRight;
    /**
     * The corner points are measured within an image of this width and height.
     */
    private final int imageWidth;
    private final int imageHeight;

    KDCDataBounds(Point topLeft, Point topRight, Point bottomLeft, Point bottomRight, int imageWidth, int imageHeight) {
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomLeft = bottomLeft;
        this.bottomRight = bottomRight;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }
}
