package com.belsaro.mdc.android.util;

import java.security.SecureRandom;

/**
 * Makes the one-time PINs sent by SMS.
 */
public final class PinGeneratorUtil {

    private static final SecureRandom RANDOM = new SecureRandom();

    private PinGeneratorUtil() {
    }

    /**
     * @param digits number of digits (at least 1)
     * @return a random PIN of that many decimal digits, leading zeros included (e.g. "042917")
     */
    public static String numericPIN(int digits) {
        StringBuilder pin = new StringBuilder();
        // A zero or negative count still gives one digit. Each digit is drawn on its own, so
        // leading zeros are kept.
        for (int i = 0; i < Math.max(1, digits); i++) {
            pin.append(RANDOM.nextInt(10));
        }
        return pin.toString();
    }
}
