/*
 * Holds the size, int shape code and corner radius of a lookup list thumbnail, and getStyle maps
 * the shape code to the ThumbnailStyle enum. The constructor is package-private, so only code in
 * this package creates instances.
 */
package com.belsaro.mdc.android.model.specs;

import java.io.Serializable;

public class QLookupListThumbnail implements Serializable{

    private static final int STYLE_ROUND = 1;
    private static final int STYLE_RECT = 2;
    private static final int STYLE_ROUNDRECT = 3;

    private int size;
    private int style;
    private int radius;

    QLookupListThumbnail(int size, int style, int radius) {
        super();
        this.size = size;
        this.style = style;
        this.radius = radius;
    }

    public int getSize() {
        return size;
    }

    /**
     * Codes 1 to 3 map to ROUND, RECT and ROUNDRECT; any other code returns null.
     */
    public ThumbnailStyle getStyle() {
        switch (style) {
            case STYLE_ROUND:
                return ThumbnailStyle.ROUND;
            case STYLE_RECT:
                return ThumbnailStyle.RECT;
            case STYLE_ROUNDRECT:
                return ThumbnailStyle.ROUNDRECT;
            default:
                return null;
        }
    }

    public int getRadius() {
        return radius;
    }

    public enum ThumbnailStyle {
        ROUND,
        RECT,
        ROUNDRECT
    }
}
