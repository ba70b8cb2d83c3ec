package com.soldario.aiCharts.Base;

import java.util.Arrays;

/**
 * A data point: an x value and one or more y values (see {@link ChartPointDeclaration}), with its
 * own formatting that falls back to the series'.
 */
public class ChartPoint extends ChartPointAttributes {

    /** [internal] the x value, read directly by the area and the chart types */
    protected double m_x;

    /** the y values */
    protected double[] m_y;

    /** the series holding the point */
    private ChartSeries m_series = null;

    public ChartPoint(double x, double... y) {
        m_x = x;
        // With no y values the point gets a single 0, so it always holds at least one value. The
        // values are copied from the caller's array.
        m_y = (y == null || y.length == 0) ? new double[] { 0d } : y.clone();
    }

    public ChartPoint() {
        this(0d, 0d);
    }

    public double getX() {
        return m_x;
    }

    /** the y value at the index; a missing value reads as 0 */
    public double getY(int index) {
        // An index out of range reads as 0 instead of throwing, e.g. a range type reading index 1
        // of a one-value point.
        return index >= 0 && index < m_y.length ? m_y[index] : 0d;
    }

    public int getValuesCount() {
        return m_y.length;
    }

    public ChartSeries getSeries() {
        return m_series;
    }

    protected void setSeries(ChartSeries series) {
        m_series = series;
        // The series becomes the fallback for the point's formatting. A null series detaches both
        // the formatting and the chart.
        setBaseAttributes(series);
        setChart(series != null ? series.getChart() : null);
    }

    @Override
    protected ChartEngine getChart() {
        return m_series != null ? m_series.getChart() : null;
    }

    @Override
    protected void onChanged(int action, Object key, Object value) {
        // formatting of a point only needs a redraw
        final ChartEngine chart = getChart();
        if (chart != null) {
            // A formatting change only repaints. It does not notify the chart of a data change.
            chart.invalidate(0);
        }
    }

    @Override
    protected void inflateAttributes(android.content.res.Resources resources, String attName, int index, android.util.AttributeSet attrs) {
        if ("x".equalsIgnoreCase(attName)) {
            // Text that isn't a number throws NumberFormatException.
            m_x = Double.parseDouble(attrs.getAttributeValue(index).trim());
        } else if ("y".equalsIgnoreCase(attName)) {
            // "y" holds one value or several, separated by commas
            final String[] tokens = attrs.getAttributeValue(index).split(",");
            final double[] values = new double[tokens.length];
            for (int i = 0; i < tokens.length; i++) {
                values[i] = Double.parseDouble(tokens[i].trim());
            }
            m_y = values;
        } else if ("label".equalsIgnoreCase(attName)) {
            setLabel(attrs.getAttributeValue(index));
        } else {
            super.inflateAttributes(resources, attName, index, attrs);
        }
    }

    @Override
    public String toString() {
        return "ChartPoint(" + m_x + ", " + Arrays.toString(m_y) + ")";
    }
}
