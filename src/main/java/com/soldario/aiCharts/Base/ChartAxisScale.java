package com.soldario.aiCharts.Base;

/**
 * Scale of an axis: the real range (from the series, rounded out to whole intervals, or set by
 * the user), the interval between ticks, and the visible window when zoomed.
 */
public final class ChartAxisScale {

    /** wanted number of intervals when the interval is computed */
    private static final int c_desiredIntervals = 5;

    /** tolerance for rounding to whole intervals */
    private static final double c_epsilon = 1e-9;

    /** the most ticks an axis draws */
    private static final int c_maxTicks = 500;

    private final ChartAxis m_axis;

    /** user minimum / maximum / interval, NaN for automatic */
    private double m_minimum = Double.NaN;
    private double m_maximum = Double.NaN;
    private double m_interval = Double.NaN;

    private double m_realMinimum = 0d;
    private double m_realMaximum = 1d;
    private double m_actualInterval = 0.2d;

    /** visible window: start and size; a null size means not zoomed */
    private double m_zoomPosition = 0d;
    private Double m_zoomSize = null;

    ChartAxisScale(ChartAxis axis) {
        m_axis = axis;
    }

    /** true when minimum or maximum comes from the series */
    public boolean isAuto() {
        return Double.isNaN(m_minimum) || Double.isNaN(m_maximum);
    }

    /** Sets the minimum; NaN for automatic. */
    public void setMinimum(double value) {
        m_minimum = value;
        onRangeSet();
    }

    /** Sets the maximum; NaN for automatic. */
    public void setMaximum(double value) {
        m_maximum = value;
        onRangeSet();
    }

    /** Sets the interval between ticks; NaN for automatic. */
    public void setInterval(double value) {
        if (value <= 0d) {
            throw new IllegalArgumentException("interval");
        }
        m_interval = value;
        onRangeSet();
    }

    public double getRealMinimum() {
        return m_realMinimum;
    }

    public double getRealMaximum() {
        return m_realMaximum;
    }

    public double getRealSize() {
        return m_realMaximum - m_realMinimum;
    }

    public double getVisibleMinimum() {
        return m_zoomSize == null ? m_realMinimum : m_zoomPosition;
    }

    public double getVisibleMaximum() {
        return m_zoomSize == null ? m_realMaximum : m_zoomPosition + m_zoomSize.doubleValue();
    }

    /** start of the visible window */
    public double getZoomPosition() {
        return m_zoomSize == null ? m_realMinimum : m_zoomPosition;
    }

    public void setZoomPosition(double position) {
        m_zoomPosition = position;
        onZoomChanged();
    }

    /** size of the visible window; null when not zoomed */
    public Double getZoomSize() {
        return m_zoomSize;
    }

    /** Sets the size of the visible window; null shows the whole range. */
    public void setZoomSize(Double size) {
        m_zoomSize = size;
        onZoomChanged();
    }

    /** Fraction of the visible window at which the value lies (0 at its start, 1 at its end). */
    public double valueToCoefficient(double value) {
        final double min = getVisibleMinimum();
        final double size = getVisibleMaximum() - min;
        return size == 0d ? 0d : (value - min) / size;
    }

    /**
     * Takes the range of the series: the interval becomes a round number (1, 2, 2.5 or 5 times a
     * power of ten) giving about five intervals, and on a value axis each end that the user did not
     * set is rounded out to a whole interval. The area's x axis keeps the series' range as it is
     * (the chart types already leave room for their columns).
     */
    public void computeRange(double minimum, double maximum) {
        final double min = Double.isNaN(m_minimum) ? minimum : m_minimum;
        final double max = Double.isNaN(m_maximum) ? maximum : m_maximum;
        final boolean round = !isCategoryAxis();

        double interval = Double.isNaN(m_interval) ? niceInterval((max - min) / c_desiredIntervals) : m_interval;
        if (!(interval > 0d) || Double.isInfinite(interval)) {
            interval = 1d;
        }

        double realMin = Double.isNaN(m_minimum) && round ? Math.floor(min / interval + c_epsilon) * interval : min;
        double realMax = Double.isNaN(m_maximum) && round ? Math.ceil(max / interval - c_epsilon) * interval : max;

        if (realMax <= realMin) {
            realMax = realMin + interval;
        }

        m_realMinimum = realMin;
        m_realMaximum = realMax;
        m_actualInterval = interval;
    }

    /** the axis is its area's default x axis */
    private boolean isCategoryAxis() {
        final ChartArea area = m_axis.getArea();
        return area != null && area.getDefaultXAxis() == m_axis;
    }

    /**
     * The tick values within the visible window: whole multiples of the interval.
     */
    public double[] getTicks() {
        final double min = getVisibleMinimum();
        final double max = getVisibleMaximum();
        final double interval = m_actualInterval;

        final double first = Math.ceil(min / interval - c_epsilon) * interval;
        int count = (int) Math.floor((max - first) / interval + c_epsilon) + 1;
        count = MathUtils.clamp(count, 0, c_maxTicks);

        final double[] ticks = new double[count];
        for (int i = 0; i < count; i++) {
            // computed from the index, so errors don't add up; -0 shows as 0
            ticks[i] = first + i * interval + 0d;
            if (Math.abs(ticks[i]) < interval * c_epsilon) {
                ticks[i] = 0d;
            }
        }
        return ticks;
    }

    /** a round interval near the raw one: 1, 2, 2.5, 5 or 10 times a power of ten */
    static double niceInterval(double raw) {
        if (!(raw > 0d) || Double.isInfinite(raw)) {
            return 1d;
        }

        final double magnitude = Math.pow(10d, Math.floor(Math.log10(raw)));
        final double fraction = raw / magnitude;
        final double nice;

        if (fraction <= 1d) {
            nice = 1d;
        } else if (fraction <= 2d) {
            nice = 2d;
        } else if (fraction <= 2.5d) {
            nice = 2.5d;
        } else if (fraction <= 5d) {
            nice = 5d;
        } else {
            nice = 10d;
        }
        return nice * magnitude;
    }

    private void onRangeSet() {
        if (!isAuto()) {
            computeRange(m_minimum, m_maximum);
        }
        m_axis.onScaleChanged(true);
    }

    private void onZoomChanged() {
        m_axis.onScaleChanged(false);
    }
}
