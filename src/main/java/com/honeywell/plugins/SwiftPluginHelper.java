/*
 * Static helpers give plugins a short beep, the display rotation, drawables looked up by name, a
 * cross-shaped aimer and two mappings between frame and view coordinates. Both mappings share one
 * model: rotate the frame by the screen rotation, scale it by the larger axis ratio so it fills
 * the view, then centre it and crop what overflows.
 */
package com.honeywell.plugins;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.view.Surface;
import android.view.WindowManager;

import com.honeywell.misc.HSMLog;

/**
 * Geometry and feedback helpers of the plugins. Image coordinates are those of the camera frame
 * (landscape, sensor orientation); view coordinates those of the preview on screen, which is
 * rotated by the screen rotation (Surface.ROTATION_*) and scaled to fill the view.
 */
public class SwiftPluginHelper {

    public static void beep(Context context) {
        try {
            // Creating the generator throws RuntimeException when it cannot be initialised; that
            // is logged and no beep sounds.
            ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80);
            tone.startTone(ToneGenerator.TONE_PROP_BEEP, 120);
        } catch (RuntimeException e) {
            HSMLog.e(e);
        }
    }

    public static int getScreenRotation(Context context) {
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // Falls back to ROTATION_0 when the window service is missing or the lookup throws.
            return wm == null ? Surface.ROTATION_0 : wm.getDefaultDisplay().getRotation();
        } catch (RuntimeException e) {
            return Surface.ROTATION_0;
        }
    }

    public static Bitmap loadImageFromResourceDrawable(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        // getIdentifier returns 0 for an unknown name, which gives null instead of a decode.
        return id == 0 ? null : BitmapFactory.decodeResource(context.getResources(), id);
    }

    public static void drawAimer(Canvas canvas, int x, int y, int size) {
        Paint p = new Paint();
        p.setColor(Color.RED);
        // The stroke is a tenth of the arm length but at least 2 px, and each arm extends size to
        // both sides of (x, y).
        p.setStrokeWidth(Math.max(2, size / 10));
        canvas.drawLine(x - size, y, x + size, y, p);
        canvas.drawLine(x, y - size, x, y + size, p);
    }

    public static Point imgCoordToViewCoord(Point pt, int viewWidth, int viewHeight, int imgWidth, int imgHeight, int rotation) {
        return imgCoordToViewCoord(pt, viewWidth, viewHeight, imgWidth, imgHeight, rotation, false);
    }

    /** Maps a frame point to the view; mirrored for the front camera. */
    public static Point imgCoordToViewCoord(Point pt, int viewWidth, int viewHeight, int imgWidth, int imgHeight, int rotation, boolean mirrored) {
        // A null point or an empty frame maps to the origin, so the scale never divides by zero.
        if (pt == null || imgWidth <= 0 || imgHeight <= 0) return new Point(0, 0);
        double x = pt.x, y = pt.y;
        double w = imgWidth, h = imgHeight;
        double rx, ry, rw, rh;
        switch (rotation) {
            // Each case rotates the frame into screen orientation, and the portrait rotations swap
            // width and height; any other value, including ROTATION_90, leaves the frame
            // unchanged.
            case Surface.ROTATION_0: rx = h - y; ry = x; rw = h; rh = w; break;      // portrait
            case Surface.ROTATION_180: rx = y; ry = w - x; rw = h; rh = w; break;
            case Surface.ROTATION_270: rx = w - x; ry = h - y; rw = w; rh = h; break;
            default: rx = x; ry = y; rw = w; rh = h; break;                          // landscape
        }
        if (mirrored) rx = rw - rx;
        // Example: at ROTATION_0 a 640x480 frame becomes 480x640. For a 1080x1920 view the scale
        // is max(2.25, 3) = 3, so offX = (1080 - 1440) / 2 = -180 and offY = 0. The frame centre
        // (320, 240) becomes (240, 320) and lands at (540, 960).
        double scale = Math.max(viewWidth / rw, viewHeight / rh);
        double offX = (viewWidth - rw * scale) / 2, offY = (viewHeight - rh * scale) / 2;
        return new Point((int) Math.round(rx * scale + offX), (int) Math.round(ry * scale + offY));
    }

    /** The inverse of imgCoordToViewCoord: a view point to frame coordinates. */
    public static Point convertScreenToImage(Point pt, int viewWidth, int viewHeight, int imgWidth, int imgHeight, int rotation) {
        if (pt == null || imgWidth <= 0 || imgHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) return new Point(0, 0);
        double w = imgWidth, h = imgHeight;
        boolean portrait = rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180;
        // Rebuilds the same rotated size, scale and offset as the forward mapping, removes the
        // offset and scale, and then inverts each rotation case; it has no mirroring flag.
        double rw = portrait ? h : w, rh = portrait ? w : h;
        double scale = Math.max(viewWidth / rw, viewHeight / rh);
        double offX = (viewWidth - rw * scale) / 2, offY = (viewHeight - rh * scale) / 2;
        double rx = (pt.x - offX) / scale, ry = (pt.y - offY) / scale;
        double x, y;
        switch (rotation) {
            // Forward ROTATION_0 set rx = h - y and ry = x, so x = ry and y = h - rx.
            case Surface.ROTATION_0: x = ry; y = h - rx; break;
            case Surface.ROTATION_180: x = w - ry; y = rx; break;
            case Surface.ROTATION_270: x = w - rx; y = h - ry; break;
            default: x = rx; y = ry; break;
        }
        return new Point((int) Math.round(x), (int) Math.round(y));
    }
}
