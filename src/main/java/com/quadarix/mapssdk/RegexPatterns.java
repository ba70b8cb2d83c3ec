/*
 * Holds regular expressions compiled once, so callers reuse them instead of recompiling on each
 * check.
 */
package com.quadarix.mapssdk;

import java.util.regex.Pattern;

/** Shared compiled patterns. */
enum RegexPatterns {
    /**
     * An optional minus followed by one or more digits: "-12" matches, but "+3" and "" do not.
     */
    INTEGER_PATTERN("^-?\\d+$");

    final Pattern pattern;

    RegexPatterns(String regex) {
        pattern = Pattern.compile(regex);
    }

    java.util.regex.Matcher matcher(CharSequence s) {
        return pattern.matcher(s);
    }

    boolean matches(CharSequence s) {
        // A null input gives false rather than an exception.
        return s != null && pattern.matcher(s).matches();
    }
}
