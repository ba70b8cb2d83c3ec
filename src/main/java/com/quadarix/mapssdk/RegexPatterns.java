package com.quadarix.mapssdk;

import java.util.regex.Pattern;

/** Shared compiled patterns. */
enum RegexPatterns {
    INTEGER_PATTERN("^-?\\d+$");

    final Pattern pattern;

    RegexPatterns(String regex) {
        pattern = Pattern.compile(regex);
    }

    boolean matches(CharSequence s) {
        return s != null && pattern.matcher(s).matches();
    }
}
