package com.honeywell.plugins;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/** A bitmap drawn on a plugin's canvas; a missing bitmap draws nothing and has size 0. */
public class CanvasIcon {
    private final Bitmap bitmap;

    public CanvasIcon(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Draws with the bitmap's top-left at (x, y). A null bitmap or canvas draws nothing.
     */
    public void Draw(Canvas canvas, int x, int y, Paint paint) {
        if (bitmap != null && canvas != null) canvas.drawBitmap(bitmap, x, y, paint);
    }

    public int getWidth() {
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }
}
