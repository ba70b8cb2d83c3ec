package com.honeywell.barcode;

import java.nio.charset.StandardCharsets;

/** One barcode decoded from a frame: its data, symbology ids and where it was in the image. */
public class HSMDecodeResult {
    private final byte[] data;
    private final String symbology;
    private final int symbologyId;
    private final int symbologyIdEx;
    private final char codeId;
    private BarcodeBounds bounds;

    public HSMDecodeResult(byte[] data, String symbology, int symbologyId, int symbologyIdEx,
                           char codeId, BarcodeBounds bounds) {
        // Null data becomes an empty array, so the getters never throw.
        this.data = data != null ? data : new byte[0];
        this.symbology = symbology;
        this.symbologyId = symbologyId;
        this.symbologyIdEx = symbologyIdEx;
        this.codeId = codeId;
        this.bounds = bounds;
    }

    /**
     * Bytes that are not valid UTF-8 come back as replacement characters; getBarcodeDataBytes
     * gives the raw data.
     */
    public String getBarcodeData() { return new String(data, StandardCharsets.UTF_8); }

    /**
     * A copy, so callers cannot change the stored data.
     */
    public byte[] getBarcodeDataBytes() { return data.clone(); }

    public int getBarcodeDataLength() { return data.length; }

    public String getSymbology() { return symbology; }

    public int getSymbologyId() { return symbologyId; }

    public int getSymbologyIdEx() { return symbologyIdEx; }

    public char getCodeId() { return codeId; }

    public BarcodeBounds getBarcodeBounds() { return bounds; }

    public void setBarcodeBounds(BarcodeBounds bounds) { this.bounds = bounds; }
}
