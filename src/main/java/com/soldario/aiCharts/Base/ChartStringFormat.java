package com.soldario.aiCharts.Base;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.regex.Matcher;

/**
 * Label format of a point or series. The pattern is plain text with fields in braces:
 * {X}, {Y} (the first y value), {Y0}..{Yn}, {LABEL} (the point's label) and {SERIES} (the series
 * name); a number field may carry a {@link DecimalFormat} pattern after a colon, e.g. "{Y:0.0} kg".
 * Unknown fields are kept as they are.
 */
final class ChartStringFormat {

    /**
     * Group 1 is the field name, group 2 an optional index and group 3 the format after the colon.
     * A format therefore can't contain '}'.
     */
    private static final java.util.regex.Pattern c_field = java.util.regex.Pattern.compile("\\{([A-Za-z]+)(\\d*)(?::([^}]*))?\\}");

    public final String Pattern;

    public ChartStringFormat(String pattern) {
        Pattern = pattern;
    }

    /**
     * Formats the pattern for a point (or a series: its number fields stay empty).
     */
    public String toString(ChartPointAttributes attributes) {
        final ChartPoint point = attributes instanceof ChartPoint ? (ChartPoint) attributes : null;
        final ChartSeries series = point != null ? point.getSeries() : (attributes instanceof ChartSeries ? (ChartSeries) attributes : null);

        final Matcher m = c_field.matcher(Pattern);
        final StringBuffer sb = new StringBuffer();

        while (m.find()) {
            // Field names match regardless of case.
            final String field = m.group(1).toUpperCase(Locale.ROOT);
            final String index = m.group(2);
            final String format = m.group(3);
            String value = m.group(0);

            // {X} takes no index. {X2} is not matched here and stays as it is.
            if ("X".equals(field) && index.isEmpty()) {
                value = point != null ? format(point.getX(), format) : "";
            } else if ("Y".equals(field)) {
                // {Y} reads the series' declared y index, and {Y1} reads index 1 directly.
                // "{Y:0.0} kg" with y 3 gives "3.0 kg".
                final int i = index.isEmpty() ? (series != null ? series.getPointDeclaration().YValueIndex : 0) : Integer.parseInt(index);
                value = point != null && i < point.getValuesCount() ? format(point.getY(i), format) : "";
            } else if ("LABEL".equals(field) && index.isEmpty()) {
                value = attributes.getLabel() != null ? attributes.getLabel() : "";
            } else if ("SERIES".equals(field) && index.isEmpty()) {
                value = series != null && series.getName() != null ? series.getName() : "";
            }

            // Labels and names are quoted, so '$' or '\' in them is inserted literally.
            m.appendReplacement(sb, Matcher.quoteReplacement(value));
        }
        m.appendTail(sb);

        return sb.toString();
    }

    /** a number as text: by the pattern when given, else without trailing zeros */
    static String format(double value, String pattern) {
        // The default drops trailing zeros: 3 gives "3" and 2.5 gives "2.5". The decimal separator
        // follows the default locale, e.g. "2,5".
        final DecimalFormat df = new DecimalFormat(pattern == null || pattern.isEmpty() ? "0.##" : pattern,
                DecimalFormatSymbols.getInstance(Locale.getDefault()));
        return df.format(value);
    }
}
