package com.quadarix.mapssdk;

import java.util.Locale;

/** The device language as a two-letter code. */
final class LocaleHelper {
    private LocaleHelper() {
    }

    static String getDefaultLanguage() {
        String lang = Locale.getDefault().getLanguage();
        // Falls back to "en" when the locale has no language.
        return lang == null || lang.isEmpty() ? "en" : lang;
    }
}
