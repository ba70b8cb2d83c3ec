/*
 * Maps the decoder's integer activation codes to named outcomes, and any code not listed becomes
 * FAILED_UNKNOWN.
 */
package com.honeywell.license;

/** Outcome of a decoder licence activation (DecodeManager's result codes). */
public enum ActivationResult {
    SUCCESS(0),
    FAILED_NETWORK(1),
    FAILED_INVALID_KEY(2),
    FAILED_EXPIRED(3),
    FAILED_REFUSED(4),
    FAILED_UNKNOWN(-1);

    private final int code;

    ActivationResult(int code) {
        this.code = code;
    }

    /**
     * Searches values() in order, so for example 5 matches no constant and falls through to
     * FAILED_UNKNOWN.
     */
    public static ActivationResult fromInt(int code) {
        for (ActivationResult r : values()) {
            if (r.code == code) return r;
        }
        return FAILED_UNKNOWN;
    }
}
