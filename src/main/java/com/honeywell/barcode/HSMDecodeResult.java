package com.honeywell.barcode;

import java.nio.charset.StandardCharsets;

/** One barcode decoded from a frame: its data, symbology ids and where it was in the image. */
public class HSMDecodeResult {
    private final byte[] data;
    private final String symbology;
    private final int symbologyId;
    private final int symbologyIdEx;
    private final char codeId;
    private final char aimId;
    private final long decodeTime;
    private BarcodeBounds bounds;

    public HSMDecodeResult(byte[] data, String symbology, int symbologyId, int symbologyIdEx,
                           char codeId, char aimId, BarcodeBounds bounds, long decodeTime) {
        this.data = data != null ? data : new byte[0];
        this.symbology = symbology;
        this.symbologyId = symbologyId;
        this.symbologyIdEx = symbologyIdEx;
        this.codeId = codeId;
        this.aimId = aimId;
        this.bounds = bounds;
        this.decodeTime = decodeTime;
    }

    public String getBarcodeData() { return new String(data, StandardCharsets.UTF_8); }

    public byte[] getBarcodeDataBytes() { return data.clone(); }

    public int getBarcodeDataLength() { return data.length; }

    public String getSymbology() { return symbology; }

    public int getSymbologyId() { return symbologyId; }

    public int getSymbologyIdEx() { return symbologyIdEx; }

    public char getCodeId() { return codeId; }

    public char getAimId() { return aimId; }

    public long getDecodeTime() { return decodeTime; }

    public BarcodeBounds getBarcodeBounds() { return bounds; }

    public void setBarcodeBounds(BarcodeBounds bounds) { this.bounds = bounds; }
}
