package com.honeywell.barcode;

/** Symbology ids of the decoder (values for HSMDecoder.enableSymbology). */
public final class Symbology {
    private Symbology() {
    }

    public static final int UPCA = 0x1A010011;
    public static final int EAN8 = 0x1A012001;
    public static final int EAN13 = 0x1A013001;
    public static final int CODE128 = 0x1A014001;
    public static final int CODE39 = 0x1A016001;
    public static final int TRIOPTIC = 0x1A018001;
    public static final int INT25 = 0x1A019001;
    public static final int STRT25 = 0x1A01A001;
    public static final int IATA25 = 0x1A01B001;
    public static final int MATRIX25 = 0x1A01C001;
    public static final int CODE93 = 0x1A01D001;
    public static final int CODE11 = 0x1A01E001;
    public static final int CODABAR = 0x1A01F001;
    public static final int TELEPEN = 0x1A020001;
    public static final int RSS_14 = 0x1A022001;
    public static final int RSS_LIM = 0x1A022002;
    public static final int RSS_EXP = 0x1A022003;
    public static final int CODABLOCK_F = 0x1A023001;
    public static final int PDF417 = 0x1A024001;
    public static final int MICROPDF = 0x1A025001;
    public static final int MAXICODE = 0x1A028001;
    public static final int DATAMATRIX = 0x1A029001;
    public static final int QR = 0x1A02A001;
    /**
     * SYMS below lists these 24; DecodeManager.KNOWN_IDS lists the same ids plus one more, so a
     * new symbology goes in both, and existing values must not change.
     */
    public static final int HANXIN = 0x1A02B001;

    /** Every symbology the decoder knows. */
    public static final int[] SYMS = {UPCA, EAN8, EAN13, CODE128, CODE39, TRIOPTIC, INT25, STRT25, IATA25,
            MATRIX25, CODE93, CODE11, CODABAR, TELEPEN, RSS_14, RSS_LIM, RSS_EXP, CODABLOCK_F, PDF417,
            MICROPDF, MAXICODE, DATAMATRIX, QR, HANXIN};
}
