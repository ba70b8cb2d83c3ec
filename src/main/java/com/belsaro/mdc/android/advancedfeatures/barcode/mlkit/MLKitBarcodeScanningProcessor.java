/*
 * Decodes camera frames off the main thread and publishes the results on it. processByteArray lets
 * one frame at a time onto a lazily created single-thread executor. There, detect turns the
 * luminance plane upright, runs ZXing's multi-code reader and wraps each hit as an ML Kit Barcode
 * through ZxingBarcodeSource. onSuccess then redraws the GraphicOverlay from the overlay list and
 * notifies the listener. The overlay list is reached from the caller's thread and the main thread,
 * so it is touched only in synchronized methods and drawing works on a copy. After stop, new
 * frames are ignored, queued work is cancelled and results still in flight are dropped on arrival.
 */
package com.belsaro.mdc.android.advancedfeatures.barcode.mlkit;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.belsaro.mdc.android.advancedfeatures.barcode.mlkit.common.GraphicOverlay;
import com.belsaro.mdc.android.log.Logger;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.barcode.common.internal.BarcodeSource;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

/**
 * Frame processor of the ML Kit barcode reader: reads the codes of a camera frame (NV21), draws an
 * MLKitBarcodeGraphic over the codes that match an overlay pattern and passes the codes as ML Kit
 * {@link Barcode}s to the listener, on the main thread.
 * <p>
 * The codes are read with ZXing (served library): ML Kit's own scanner is a native engine of Play Services
 * that doesn't run on this host. A frame that arrives while the previous one is still being read is dropped,
 * as the camera would drop it.
 */
public class MLKitBarcodeScanningProcessor {

    private static final String TAG = "MLKIT_BARCODE_PROCESSOR";

    /**
     * May be null; onSuccess then only updates the graphic overlay.
     */
    private final MLKitBarcodeListener mListener;
    /**
     * Guarded by this object's monitor; the constructor copies the given list's entries, so later
     * changes to that list are not seen here.
     */
    private final List<MLKitBarcodeOverlay> mOverlays = new ArrayList<>();
    /**
     * Posts results to the main looper, so onSuccess and the listener run on the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * True while a frame is being decoded; it lets at most one frame into the executor, so later
     * frames are dropped instead of queued behind a slow decode.
     */
    private final AtomicBoolean mBusy = new AtomicBoolean(false);
    /**
     * Created on first use by getExecutor and set back to null by stop; guarded by this object's
     * monitor.
     */
    private ExecutorService mExecutor;
    /**
     * Volatile because stop writes it while processByteArray and onSuccess read it without the
     * lock.
     */
    private volatile boolean mStopped;

    public MLKitBarcodeScanningProcessor(MLKitBarcodeListener listener, List<MLKitBarcodeOverlay> barcodesOverlay) {
        mListener = listener;
        if (barcodesOverlay != null) {
            mOverlays.addAll(barcodesOverlay);
        }
    }

    /**
     * Removes an entry equal to the new one, as MLKitBarcodeOverlay.equals decides, before
     * appending. Re-adding a pattern therefore replaces its text and colors and moves it to the
     * end of the match order.
     */
    public synchronized void addBarcodeOverlay(String pattern, boolean regex, String text, String textColor, String overlayColor) {
        MLKitBarcodeOverlay overlay = new MLKitBarcodeOverlay(pattern, regex, text, textColor, overlayColor);
        mOverlays.remove(overlay);
        mOverlays.add(overlay);
    }

    /**
     * The probe has null text and colors, so it finds an entry only if MLKitBarcodeOverlay.equals
     * compares pattern and regex alone.
     */
    public synchronized void removeBarcodeOverlay(String pattern, boolean regex) {
        mOverlays.remove(new MLKitBarcodeOverlay(pattern, regex, null, null, null));
    }

    /**
     * Returns a snapshot, so onSuccess can iterate on the main thread while add or remove run on
     * another thread.
     */
    private synchronized List<MLKitBarcodeOverlay> getOverlays() {
        return new ArrayList<>(mOverlays);
    }

    /**
     * Reads a camera frame.
     *
     * @param data     NV21 frame (the luminance plane comes first)
     * @param rotation degrees the frame must turn clockwise to stand upright (0, 90, 180, 270)
     */
    public void processByteArray(final byte[] data, final int width, final int height, final int rotation, final GraphicOverlay overlay) {
        // compareAndSet tests and claims the busy flag in one atomic step, so two callbacks cannot
        // both start a decode. A frame that arrives while busy, or after stop, is simply ignored.
        if (mStopped || !mBusy.compareAndSet(false, true)) {
            return;
        }
        // The frame array is read by the task after this method has returned.
        getExecutor().execute(() -> {
            try {
                final List<Barcode> barcodes = detect(data, width, height, rotation);
                mMainHandler.post(() -> onSuccess(barcodes, overlay));
            } catch (Throwable th) {
                // A failed frame is logged and posts nothing, so the overlay keeps the previous
                // frame's graphics and the listener hears nothing.
                Logger.e(TAG, "Barcode detection failed", th);
            } finally {
                // Cleared in finally, so a failed or interrupted decode does not block every later
                // frame.
                mBusy.set(false);
            }
        });
    }

    public void stop() {
        // Set before taking the lock, so frames arriving meanwhile are rejected at once.
        mStopped = true;
        synchronized (this) {
            if (mExecutor != null) {
                // shutdownNow cancels queued work and interrupts a running decode. A result
                // already posted is dropped by the check in onSuccess.
                mExecutor.shutdownNow();
                mExecutor = null;
            }
        }
    }

    /**
     * Creates the executor lazily. Its single thread, together with mBusy, keeps decodes in order
     * and one at a time.
     */
    private synchronized ExecutorService getExecutor() {
        if (mExecutor == null) {
            mExecutor = Executors.newSingleThreadExecutor();
        }
        return mExecutor;
    }

    private void onSuccess(List<Barcode> barcodes, GraphicOverlay overlay) {
        // Checked again because stop may run between the post and this callback.
        if (mStopped) {
            return;
        }
        if (overlay != null) {
            // Clearing first removes the previous frame's graphics even when this frame has no
            // codes, so a highlight disappears once its code leaves the view.
            overlay.clear();
            List<MLKitBarcodeOverlay> overlays = getOverlays();
            for (Barcode barcode : barcodes) {
                // Only codes whose raw value matches an overlay get a graphic; the rest are still
                // reported to the listener.
                MLKitBarcodeOverlay match = findOverlay(overlays, barcode.getRawValue());
                if (match != null) {
                    overlay.add(new MLKitBarcodeGraphic(overlay, barcode, match.getText(), match.getTextColor(), match.getOverlayColor()));
                }
            }
            overlay.postInvalidate();
        }
        // Frames without codes clear the overlay but never reach the listener.
        if (!barcodes.isEmpty() && mListener != null) {
            mListener.onBarcodes(barcodes);
        }
    }

    /**
     * Returns the first matching overlay in list order, so when several patterns match a value the
     * earliest added one wins. A regex must match the whole value: pattern "12.*" hits "12345" but
     * "2.*" does not. The pattern is compiled on each call, and an invalid one is logged and
     * skipped.
     */
    private static MLKitBarcodeOverlay findOverlay(List<MLKitBarcodeOverlay> overlays, String value) {
        if (value == null) {
            return null;
        }
        for (MLKitBarcodeOverlay o : overlays) {
            String pattern = o.getPattern();
            if (pattern == null) {
                continue;
            }
            try {
                if (o.isRegex() ? Pattern.compile(pattern).matcher(value).matches() : pattern.equals(value)) {
                    return o;
                }
            } catch (Exception e) {
                Logger.e(TAG, "Invalid overlay pattern " + pattern, e);
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------------
    // Decode
    // ---------------------------------------------------------------------------------------------

    static List<Barcode> detect(byte[] data, int width, int height, int rotation) {
        // Any rotation other than 90, 180 or 270, including 0, decodes the frame as delivered. For
        // 90 and 270 the dimensions swap, so a 1280x720 frame turned 90 degrees is decoded as 720
        // wide by 1280 tall. A turn of 180 keeps the dimensions.
        byte[] luminance = data;
        int w = width;
        int h = height;
        if (rotation == 90 || rotation == 180 || rotation == 270) {
            luminance = rotate(data, width, height, rotation);
            if (rotation != 180) {
                w = height;
                h = width;
            }
        }
        // Only the first w*h bytes are read, which in NV21 is the luminance plane, so the chroma
        // bytes after it are ignored. The crop covers the whole image, and false means no
        // horizontal mirroring.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luminance, w, h, 0, 0, w, h, false);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Thirteen formats are requested; MaxiCode, RSS and UPC/EAN extension codes are not among
        // them.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Arrays.asList(
                com.google.zxing.BarcodeFormat.AZTEC, com.google.zxing.BarcodeFormat.CODABAR,
                com.google.zxing.BarcodeFormat.CODE_39, com.google.zxing.BarcodeFormat.CODE_93,
                com.google.zxing.BarcodeFormat.CODE_128, com.google.zxing.BarcodeFormat.DATA_MATRIX,
                com.google.zxing.BarcodeFormat.EAN_8, com.google.zxing.BarcodeFormat.EAN_13,
                com.google.zxing.BarcodeFormat.ITF, com.google.zxing.BarcodeFormat.QR_CODE,
                com.google.zxing.BarcodeFormat.UPC_A, com.google.zxing.BarcodeFormat.UPC_E,
                com.google.zxing.BarcodeFormat.PDF_417));
        // TRY_HARDER spends more decode time for accuracy; mBusy drops frames while it runs.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);

        List<Barcode> barcodes = new ArrayList<>();
        MultiFormatReader reader = new MultiFormatReader();
        try {
            // Returns every code the reader finds in the image. The result points are in the
            // coordinates of the upright, rotated image.
            Result[] results = new GenericMultipleBarcodeReader(reader).decodeMultiple(bitmap, hints);
            for (Result result : results) {
                barcodes.add(new Barcode(new ZxingBarcodeSource(result)));
            }
        } catch (NotFoundException e) {
            // no code in this frame
        }
        // An empty list means no code was found in this frame.
        return barcodes;
    }

    /** Turns the luminance plane clockwise by the given degrees. */
    private static byte[] rotate(byte[] data, int width, int height, int rotation) {
        // The output holds only the luminance plane, width*height bytes. At 90 degrees, pixel (x,
        // y) lands in row x, column height-1-y of an image that is height pixels wide. With width
        // 4 and height 2, pixel (0,0) goes to out[1], the top-right corner. At 270 it goes to row
        // width-1-x, column y, which is the bottom-left corner, out[6].
        byte[] out = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                byte value = data[y * width + x];
                switch (rotation) {
                    case 90: out[x * height + (height - 1 - y)] = value; break;
                    case 180: out[(height - 1 - y) * width + (width - 1 - x)] = value; break;
                    default: out[(width - 1 - x) * height + y] = value; break; // 270
                }
            }
        }
        return out;
    }

    /**
     * Maps the thirteen requested ZXing formats to ML Kit constants; any other format becomes
     * FORMAT_UNKNOWN.
     */
    private static int toMlKitFormat(com.google.zxing.BarcodeFormat format) {
        switch (format) {
            case AZTEC: return Barcode.FORMAT_AZTEC;
            case CODABAR: return Barcode.FORMAT_CODABAR;
            case CODE_39: return Barcode.FORMAT_CODE_39;
            case CODE_93: return Barcode.FORMAT_CODE_93;
            case CODE_128: return Barcode.FORMAT_CODE_128;
            case DATA_MATRIX: return Barcode.FORMAT_DATA_MATRIX;
            case EAN_8: return Barcode.FORMAT_EAN_8;
            case EAN_13: return Barcode.FORMAT_EAN_13;
            case ITF: return Barcode.FORMAT_ITF;
            case QR_CODE: return Barcode.FORMAT_QR_CODE;
            case UPC_A: return Barcode.FORMAT_UPC_A;
            case UPC_E: return Barcode.FORMAT_UPC_E;
            case PDF_417: return Barcode.FORMAT_PDF417;
            default: return Barcode.FORMAT_UNKNOWN;
        }
    }

    /** A ZXing result seen through ML Kit's barcode interface (format, values, corners, bounds). */
    private static final class ZxingBarcodeSource implements BarcodeSource {
        private final Result mResult;
        private final Point[] mCorners;
        private final Rect mBounds;

        /**
         * Derives the corners and the bounding box once from ZXing's result points, skipping null
         * points. ZXing may report fewer than four points, so the corners are just those points
         * and the box is their smallest enclosing rectangle. For example, points (10,20) and
         * (50,5) give Rect(10,5,50,20). With no points the box is empty.
         */
        ZxingBarcodeSource(Result result) {
            mResult = result;
            ResultPoint[] points = result.getResultPoints();
            List<Point> corners = new ArrayList<>();
            Rect bounds = null;
            if (points != null) {
                for (ResultPoint p : points) {
                    if (p == null) continue;
                    int x = Math.round(p.getX());
                    int y = Math.round(p.getY());
                    corners.add(new Point(x, y));
                    if (bounds == null) {
                        bounds = new Rect(x, y, x, y);
                    } else {
                        bounds.union(x, y);
                    }
                }
            }
            mCorners = corners.toArray(new Point[0]);
            mBounds = bounds != null ? bounds : new Rect();
        }

        @Override public int getFormat() { return toMlKitFormat(mResult.getBarcodeFormat()); }
        /**
         * Always TEXT, and the structured getters below return null, so consumers get only the raw
         * text, its bytes and the geometry.
         */
        @Override public int getValueType() { return Barcode.TYPE_TEXT; }
        /**
         * Returns a copy, as getCornerPoints does with its array, so a caller changing it cannot
         * alter this result.
         */
        @Override public Rect getBoundingBox() { return new Rect(mBounds); }
        @Override public Barcode.CalendarEvent getCalendarEvent() { return null; }
        @Override public Barcode.ContactInfo getContactInfo() { return null; }
        @Override public Barcode.DriverLicense getDriverLicense() { return null; }
        @Override public Barcode.Email getEmail() { return null; }
        @Override public Barcode.GeoPoint getGeoPoint() { return null; }
        @Override public Barcode.Phone getPhone() { return null; }
        @Override public Barcode.Sms getSms() { return null; }
        @Override public Barcode.UrlBookmark getUrl() { return null; }
        @Override public Barcode.WiFi getWifi() { return null; }
        @Override public String getDisplayValue() { return mResult.getText(); }
        @Override public String getRawValue() { return mResult.getText(); }
        @Override public byte[] getRawBytes() { return mResult.getRawBytes(); }
        @Override public Point[] getCornerPoints() { return mCorners.clone(); }
    }
}
