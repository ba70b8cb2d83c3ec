package com.honeywell.barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * STAND-IN for the Honeywell SwiftDecoder native engine (the JNI library behind DecodeManager)
 * and for its licence server.
 * - decode: a luminance frame is decoded with the served zxing core (3.4.1); results carry the
 *   engine's symbology ids (com.honeywell.barcode.Symbology) and corner points.
 * - licence: every activation is refused (no key is ever accepted); isActivated() stays false.
 */
public final class HSMNativeEngine {
    public static final int LICENSE_REFUSED = 4;
    private static String lastError = "";

    private HSMNativeEngine() {
    }

    /** Always refuses: the licence server stand-in accepts no key. */
    public static synchronized int activate(String licenceKey, String deviceId) {
        lastError = "License refused by the activation server (key " + (licenceKey == null ? "none" : "given") + ")";
        return LICENSE_REFUSED;
    }

    public static synchronized boolean isActivated() {
        return false;
    }

    public static synchronized String lastError() {
        return lastError;
    }

    public static String revision() {
        return "HSM stand-in 1.0\r\nzxing 3.4.1\r\n";
    }

    /**
     * Decodes the luminance plane (width x height, rows stride bytes apart). Only symbologies
     * whose engine id is in enabledIds are reported (null = all). Returns an empty array when
     * nothing is found.
     */
    public static HSMDecodeResult[] decode(byte[] luminance, int width, int height, int stride, Set<Integer> enabledIds) {
        if (luminance == null || width <= 0 || height <= 0 || stride < width || luminance.length < stride * (height - 1) + width) {
            return new HSMDecodeResult[0];
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luminance, stride, height, 0, 0, width, height, false);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.allOf(BarcodeFormat.class));
        Result[] results;
        try {
            results = new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(bitmap, hints);
        } catch (NotFoundException e) {
            results = new Result[0];
        }
        ArrayList<HSMDecodeResult> out = new ArrayList<>();
        for (Result r : results) {
            int id = engineId(r.getBarcodeFormat());
            if (enabledIds != null && !enabledIds.contains(id)) continue;
            out.add(new HSMDecodeResult(r.getText().getBytes(StandardCharsets.UTF_8), r.getBarcodeFormat().name(),
                    id, 0, codeId(r.getBarcodeFormat()), bounds(r.getResultPoints(), width, height)));
        }
        return out.toArray(new HSMDecodeResult[0]);
    }

    static int engineId(BarcodeFormat f) {
        switch (f) {
            case UPC_A: return Symbology.UPCA;
            case UPC_E: return Symbology.UPCA;
            case EAN_8: return Symbology.EAN8;
            case EAN_13: return Symbology.EAN13;
            case CODE_128: return Symbology.CODE128;
            case CODE_39: return Symbology.CODE39;
            case CODE_93: return Symbology.CODE93;
            case CODABAR: return Symbology.CODABAR;
            case ITF: return Symbology.INT25;
            case RSS_14: return Symbology.RSS_14;
            case RSS_EXPANDED: return Symbology.RSS_EXP;
            case PDF_417: return Symbology.PDF417;
            case MAXICODE: return Symbology.MAXICODE;
            case DATA_MATRIX: return Symbology.DATAMATRIX;
            case QR_CODE: return Symbology.QR;
            case AZTEC: return 0x1A026001;
            default: return 0;
        }
    }

    private static char codeId(BarcodeFormat f) {
        switch (f) {
            case UPC_A: case UPC_E: return 'c';
            case EAN_8: case EAN_13: return 'd';
            case CODE_128: return 'j';
            case CODE_39: return 'b';
            case CODE_93: return 'i';
            case CODABAR: return 'a';
            case ITF: return 'e';
            case PDF_417: return 'r';
            case DATA_MATRIX: return 'w';
            case QR_CODE: return 's';
            case AZTEC: return 'z';
            default: return '?';
        }
    }

    private static BarcodeBounds bounds(ResultPoint[] pts, int width, int height) {
        if (pts == null || pts.length == 0) return new BarcodeBounds(new int[8], width, height);
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -1, maxY = -1;
        for (ResultPoint p : pts) {
            if (p == null) continue;
            minX = Math.min(minX, p.getX());
            minY = Math.min(minY, p.getY());
            maxX = Math.max(maxX, p.getX());
            maxY = Math.max(maxY, p.getY());
        }
        int l = (int) minX, t = (int) minY, r = (int) maxX, b = (int) maxY;
        return new BarcodeBounds(new int[]{l, t, r, t, r, b, l, b}, width, height);
    }
}
