/*
 * Holds one process-wide set of decoder settings and result listeners, and passes decode work to
 * DecodeManager and camera work to CameraManager. Creating the instance also registers it with
 * PluginManager, which later calls dispatchResults. A trigger (scanBarcode or decodeImage) decodes
 * a luminance frame and sends any results to every registered listener.
 */
package com.honeywell.barcode;

import android.content.Context;
import android.graphics.Bitmap;

import com.honeywell.camera.CameraManager;
import com.honeywell.misc.HSMLog;
import com.honeywell.plugins.decode.DecodeResultListener;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The decoder's settings and result listeners, shared by the preview (HSMDecodeComponent),
 * the plugins and the KDC software decoder agent. Decoding itself runs in DecodeManager; the
 * results of each frame reach the listeners here through the PluginManager.
 */
public class HSMDecoder {
    /**
     * Created lazily under the class lock in getInstance; every later call returns it and ignores
     * its context argument.
     */
    private static HSMDecoder instance;

    private final Context context;
    private final DecodeManager decodeManager;
    /**
     * Copy-on-write lets dispatchResults iterate while listeners are added or removed on other
     * threads, without a ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<DecodeResultListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<Integer, Integer> properties = new HashMap<>();
    private boolean flashOnDecode;
    private boolean aimerEnabled = true;
    private int aimerColor = 0xFFFF0000;
    private boolean soundEnabled = true;
    private String overlayText = "";
    private int overlayTextColor = 0xFFFFFFFF;
    private WindowMode windowMode = WindowMode.OFF;
    private int[] window = {0, 100, 0, 100};
    private int ocrActiveTemplate;
    private byte[] ocrUserTemplate;
    private ActiveCamera activeCamera = ActiveCamera.REAR_FACING;

    public static synchronized HSMDecoder getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context when one exists, so the singleton does not keep the
            // caller's context; otherwise it stores the given context as is, even null.
            instance = new HSMDecoder(context != null && context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    private HSMDecoder(Context context) {
        this.context = context;
        this.decodeManager = DecodeManager.getInstance(context);
        // Registers before the constructor returns, so PluginManager can route frame results to
        // dispatchResults.
        com.honeywell.plugins.PluginManager.setDecoder(this);
    }

    public void addResultListener(DecodeResultListener listener) {
        // Ignores null and duplicate listeners, so each listener receives a given frame's results
        // at most once.
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeResultListener(DecodeResultListener listener) {
        listeners.remove(listener);
    }

    /** Hands the results of a frame to the listeners (called by the PluginManager). */
    public void dispatchResults(HSMDecodeResult[] results) {
        // A null or empty array reaches no listener, so listeners only ever see frames with at
        // least one result.
        if (results == null || results.length == 0) return;
        for (DecodeResultListener l : listeners) {
            try {
                l.onHSMDecodeResult(results);
            } catch (RuntimeException e) {
                HSMLog.e(e);
            }
        }
    }

    /** Decodes one frame now and passes what it finds to the listeners (a "trigger"). */
    public HSMDecodeResult[] decodeImage(byte[] luminance, int width, int height, int stride) {
        // Returns DecodeManager's array unchanged, even when it is null or empty, after the
        // listeners have run.
        HSMDecodeResult[] r = decodeManager.decode(luminance, width, height, stride);
        dispatchResults(r);
        return r;
    }

    /** Software trigger: decodes the last preview frame, if there is one. */
    public void scanBarcode() {
        try {
            CameraManager cm = CameraManager.getInstance(context);
            byte[] img = cm.getLastImage();
            // Passes the width as the stride, so each row is read as exactly width bytes with no
            // padding; a missing frame does nothing.
            if (img != null) decodeImage(img, cm.getLastImageWidth(), cm.getLastImageHeight(), cm.getLastImageWidth());
        } catch (RuntimeException e) {
            HSMLog.e(e);
        }
    }

    public void enableDecoding(Boolean enable) {
        // A null Boolean counts as false; the flash, aimer and sound setters follow the same rule.
        decodeManager.enableDecoding(enable != null && enable);
    }

    public boolean isDecodingEnabled() {
        return decodeManager.isDecodingEnabled();
    }

    public void enableSymbology(int id) {
        decodeManager.enableSymbology(id);
    }

    public void disableSymbology(int id) {
        decodeManager.disableSymbology(id);
    }

    public boolean isSymbologyEnabled(int id) {
        return decodeManager.isSymbologyEnabled(id);
    }

    /** Sets a decoder property; returns 1 (accepted). */
    public synchronized int setDecoderProperty(int property, int value) {
        // The value is kept only in this map and is not passed to DecodeManager, and the method
        // returns 1 for any input.
        properties.put(property, value);
        return 1;
    }

    public synchronized int getDecoderProperty(int property) {
        Integer v = properties.get(property);
        // An unset property reads as 0, the same as one explicitly set to 0.
        return v == null ? 0 : v;
    }

    public void enableFlashOnDecode(Boolean enable) {
        flashOnDecode = enable != null && enable;
    }

    public boolean isFlashOnDecodeEnabled() {
        return flashOnDecode;
    }

    public void setWindowMode(WindowMode mode) {
        // A null mode is ignored and the previous mode stays.
        if (mode != null) windowMode = mode;
    }

    public WindowMode getWindowMode() {
        return windowMode;
    }

    /** Decode window in percent of the image: left, right, top, bottom. */
    public void setWindow(int left, int right, int top, int bottom) {
        // Values are not range-checked; the default 0, 100, 0, 100 covers the whole image.
        window = new int[]{left, right, top, bottom};
    }

    public int[] getWindow() {
        // Returns a copy, so changing the returned array does not change the stored window.
        return window.clone();
    }

    public void setOCRActiveTemplate(int template) {
        ocrActiveTemplate = template;
    }

    public void setOCRUserTemplate(byte[] template) {
        ocrUserTemplate = template;
    }

    public void setActiveCamera(ActiveCamera camera) {
        if (camera == null) return;
        // The field changes before the camera switch is attempted, so it keeps the new value even
        // if the switch throws and the error is only logged.
        activeCamera = camera;
        try {
            CameraManager.getInstance(context).setActiveCamera(camera);
        } catch (RuntimeException e) {
            HSMLog.e(e);
        }
    }

    public void enableAimer(Boolean enable) {
        aimerEnabled = enable != null && enable;
    }

    public boolean isAimerEnabled() {
        return aimerEnabled;
    }

    public void setAimerColor(int color) {
        aimerColor = color;
    }

    public void enableSound(Boolean enable) {
        soundEnabled = enable != null && enable;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public void setOverlayText(String text) {
        // Null becomes the empty string, so getOverlayText never returns null.
        overlayText = text == null ? "" : text;
    }

    public String getOverlayText() {
        return overlayText;
    }

    public void setOverlayTextColor(int color) {
        overlayTextColor = color;
    }

    public Size getCurrentPreviewSize() {
        return CameraManager.getInstance(context).getCurrentPreviewSize();
    }

    public android.util.Size getPreviewSize() {
        return CameraManager.getInstance(context).getPreviewSize();
    }

    /** The last preview frame as a grey bitmap, null if none yet. */
    public Bitmap getLastImage() {
        CameraManager cm = CameraManager.getInstance(context);
        byte[] y = cm.getLastImage();
        int w = cm.getLastImageWidth();
        int h = cm.getLastImageHeight();
        // Rejects a frame smaller than width times height; for example, 640 by 480 needs at least
        // 307200 bytes.
        if (y == null || w <= 0 || h <= 0 || y.length < w * h) return null;
        int[] argb = new int[w * h];
        for (int i = 0; i < argb.length; i++) {
            // The mask turns the signed byte into 0 to 255, so 0x80 gives 128 instead of -128.
            int v = y[i] & 0xFF;
            // Copies the luminance into red, green and blue with full alpha; for example, v = 128
            // gives 0xFF808080.
            argb[i] = 0xFF000000 | (v << 16) | (v << 8) | v;
        }
        return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
    }
}
