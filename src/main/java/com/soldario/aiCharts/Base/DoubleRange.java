package com.soldario.aiCharts.Base;

/**
 * A closed range of doubles. An empty range has Minimum greater than Maximum.
 */
public final class DoubleRange {

    /** a range that holds nothing; joining it with another range gives the other range */
    public static final DoubleRange EMPTY = new DoubleRange(Double.MAX_VALUE, -Double.MAX_VALUE);

    public final double Minimum;

    public final double Maximum;

    public DoubleRange(double minimum, double maximum) {
        Minimum = minimum;
        Maximum = maximum;
    }

    public boolean isEmpty() {
        // A single-value range (Minimum equal to Maximum) is not empty.
        return Minimum > Maximum;
    }

    /** this range widened to hold the value */
    public DoubleRange include(double value) {
        // Any empty range, not only EMPTY, restarts at the value instead of being widened from its
        // inverted bounds.
        if (isEmpty()) {
            return new DoubleRange(value, value);
        }
        return new DoubleRange(Math.min(Minimum, value), Math.max(Maximum, value));
    }

    @Override
    public String toString() {
        return "[" + Minimum + ", " + Maximum + "]";
    }
}
