/*
 * Regular expressions and integer ranges shared as constants, compiled once when the class loads
 * so callers don't compile them again.
 */
package com.quadarix.mapssdk;

import android.util.Range;

import java.util.regex.Pattern;

final class Patterns
{
    // Pre-compiled patterns for regular expressions used in QuadaRix.

    public static final Pattern objectIdPattern = Pattern.compile("[0-9a-fA-F]{24}");
    public static final Pattern imageExtensionPattern = Pattern.compile("webp+|png+|jpg+|jpeg+");
    /**
     * Only the first letter is case-insensitive: {{name}} and {{Name}} match.
     */
    public static final Pattern namePlaceholderPattern = Pattern.compile("\\{\\{[nN]ame\\}\\}");
    /**
     * Matches {{roomId}} or {{externalId}}, each word allowing either case for its capitalized
     * letters.
     */
    public static final Pattern roomIdPlaceholderPattern = Pattern.compile("\\{\\{[rR]oom[iI]d\\}\\}|\\{\\{[eE]xternal[iI]d\\}\\}");
    public static final Pattern scaleParamPattern = Pattern.compile("[\\?\\&]{1}scale=");
    public static final Pattern integerPattern = Pattern.compile("[-]?[0-9]+");
    public static final Pattern commaPattern = Pattern.compile(",", Pattern.LITERAL);
    /**
     * A single space is not matched; only runs of two or more whitespace characters, or tabs.
     */
    public static final Pattern whitespacePattern = Pattern.compile("\\s{2,}|\\t+");
    public static final Pattern verticalTransportPattern = Pattern.compile("steps|elevator|escalator");
    public static final Pattern baseUrlPattern = Pattern.compile("(http[s]?://[\\w-.]+[/])");


    /**
     * android.util.Range includes both bounds.
     */
    public static final Range<Integer> locationIdRange = new Range<>(1000000, 1499999);


    public static final Range<Integer> zoomRange = new Range<>(0,10 );


    public static final Range<Integer> locationIdSubsetRange = new Range<>(1000000,1199999);


}
