package com.honeywell.barcode;

/**
 * How the decode window is used: OFF whole image, WINDOWING only the window, CENTERING the
 * barcode nearest the centre. Same order as pelvatia KDCSWConstants.KDCSWDecoderWindowMode
 * (KDCConnectionSWDecodeAgent maps them by ordinal).
 */
public enum WindowMode { OFF, WINDOWING, CENTERING }
