/*
 * Holds one image load result: the bitmap, which may be null, a status code (200 on success in
 * MPImageProvider, otherwise an error code) and an optional tag.
 */
package com.quadarix.mapssdk;

import android.graphics.Bitmap;

public class MPImageBatchItem {
    private Bitmap bitmap;
    private int httpStatus;
    private Object tag;

    public MPImageBatchItem (Bitmap bitmap, int httpStatus) {
        this.bitmap = bitmap;
        this.httpStatus = httpStatus;
        this.tag = null;
    }

    public MPImageBatchItem (Bitmap bitmap, int httpStatus, Object tag) {
        this.bitmap = bitmap;
        this.httpStatus = httpStatus;
        this.tag = tag;
    }

    public Bitmap getBitmap() { return bitmap; }
    public int getHttpStatus() { return httpStatus; }
    public Object getTag() { return tag; }
}
