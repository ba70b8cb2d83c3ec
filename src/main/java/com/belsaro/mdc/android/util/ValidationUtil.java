package com.belsaro.mdc.android.util;

import java.util.regex.Pattern;

/**
 * Checks on values typed or received by the app.
 */
public final class ValidationUtil {

    private static final Pattern EMAIL = Pattern.compile(
            "^[_A-Za-z0-9-+]+(\\.[_A-Za-z0-9-+]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$");

    private ValidationUtil() {
    }

    /** @return true if the value (trimmed) looks like an e-mail address; false for null */
    public static boolean isEmail(String value) {
        return value != null && EMAIL.matcher(value.trim()).matches();
    }
}
