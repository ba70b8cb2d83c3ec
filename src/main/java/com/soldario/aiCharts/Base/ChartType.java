package com.soldario.aiCharts.Base;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.soldario.aiCharts.Enums.CoordinateSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base of the chart types (the Types package): how a series is scaled (its x and y ranges, how it
 * stacks with other series) and drawn.
 */
public abstract class ChartType {

    /**
     * Stack group of a series: stacked series of one type stack together when their groups are
     * equal text (null for all by default); the stacked types publish it as STACK_GROUP.
     */
    public static final ChartCustomAttribute<String> INTERNAL_STACK_GROUP = ChartCustomAttribute.register("StackGroup",
            ChartType.class, String.class, null);

    /** share of the x distance between two points that a group of side-by-side columns takes */
    protected static final double SIDE_BY_SIDE_WIDTH = 0.8d;

    /** paint for the legend icon */
    protected final Paint m_iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** the type's name, as XML and the legend know it */
    public abstract String getName();

    /** draws the series of the render arguments */
    public abstract void draw(ChartRenderArgs args);

    /** the points of series of this type get slots side by side (columns) */
    public boolean isSideBySide() {
        return false;
    }

    /** series of this type stack on each other */
    public boolean isStacked() {
        return false;
    }

    /** stacks are shown as percentages of their total */
    public boolean isStacked100() {
        return false;
    }

    /** the x values run vertically */
    public boolean isRotated() {
        return false;
    }

    /** the series is drawn from the y axis origin, which its y range therefore holds */
    public boolean isOriginDependent() {
        return false;
    }

    public CoordinateSystem getRequiredCoordinateSystem() {
        return CoordinateSystem.Cartesian;
    }

    /** the meaning of each y value of a point */
    public ChartPointDeclaration.Usage[] getRequiredUsages() {
        return new ChartPointDeclaration.Usage[] { ChartPointDeclaration.Usage.YValue };
    }

    /** series of both types can share an area (same coordinate system, same direction) */
    public boolean isCompatible(ChartType type) {
        return type != null && type.getRequiredCoordinateSystem() == getRequiredCoordinateSystem() && type.isRotated() == isRotated();
    }

    /**
     * Range of the x values; side-by-side types add half the smallest x distance on each side so
     * that the outer columns fit.
     */
    public DoubleRange getXRange(ChartSeries series) {
        final ChartPoint[] points = series.getPointsCache();
        if (points.length == 0) {
            return DoubleRange.EMPTY;
        }

        // Takes the first and last x as min and max, so the cache must be sorted by x.
        double min = points[0].m_x;
        double max = points[points.length - 1].m_x;

        if (isSideBySide()) {
            // Example: x values 1, 2, 3 with distance 1 give the range 0.5..3.5.
            final double half = getXDistance(series) / 2d;
            min -= half;
            max += half;
        }

        return new DoubleRange(min, max);
    }

    /**
     * Range of the y values; for stacked types the range of the stacks (in percent for the 100%
     * types).
     */
    public DoubleRange getYRange(ChartSeries series) {
        final int yIndex = series.getPointDeclaration().YValueIndex;

        if (!isStacked()) {
            return computeYRange(this, series, yIndex);
        }

        DoubleRange range = DoubleRange.EMPTY;
        for (final ChartPoint point : series.getPointsCache()) {
            // Both the start and the end of each segment are included, so the range always holds
            // the stack base (0 for the first series).
            range = range.include(getStackedValue(series, point, yIndex, false));
            range = range.include(getStackedValue(series, point, yIndex, true));
        }
        return range;
    }

    /**
     * Range over the given y values of all points of the series.
     */
    protected static DoubleRange computeYRange(ChartType type, ChartSeries series, int... yIndexes) {
        // With no points the result has min above max, that is, empty like DoubleRange.EMPTY. NaN
        // values fail both tests and are skipped.
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;

        for (final ChartPoint point : series.getPointsCache()) {
            for (final int index : yIndexes) {
                final double y = point.getY(index);
                if (y < min) {
                    min = y;
                }
                if (y > max) {
                    max = y;
                }
            }
        }

        return new DoubleRange(min, max);
    }

    /**
     * Stacked value of the point: the sum of the values of the same sign at the same x of the
     * series stacked before it (previous = true: where its segment starts), plus its own value
     * (previous = false: where it ends). Series stack when they are in the same area, of the same
     * type and of the same stack group. 100% types give the sum as a percentage of the stack's
     * total of that sign.
     */
    public static double getStackedValue(ChartSeries series, ChartPoint point, int yIndex, boolean previous) {
        final double value = point.getY(yIndex);
        // Zero counts as positive, so it stacks with the positive values.
        final boolean positive = value >= 0d;

        double before = 0d;
        // The total starts with the point's own value and gains only values of the same sign.
        double total = value;
        boolean reached = false;

        // Only series before this one in chart order add to before; all of them add to total.
        for (final ChartSeries s : getStack(series)) {
            if (s == series) {
                reached = true;
                continue;
            }

            // Only the first point at this exact x in the other series counts.
            final ChartPoint other = findPoint(s.getPointsCache(), point.m_x);
            if (other == null) {
                continue;
            }

            final double v = other.getY(yIndex);
            // Values of the other sign are skipped, so negative values stack downward on their
            // own.
            if ((v >= 0d) != positive) {
                continue;
            }

            total += v;
            if (!reached) {
                before += v;
            }
        }

        double result = previous ? before : before + value;

        if (series.getType().isStacked100()) {
            // Example: values 20, 30 and 50 give the third series 50..100. The total's magnitude
            // keeps the sign: -20 of a total of -80 gives -25. A zero total gives 0 instead of a
            // division by zero.
            result = total == 0d ? 0d : result / Math.abs(total) * 100d;
        }

        return result;
    }

    /** the series the given one stacks with (itself included), in chart order */
    static List<ChartSeries> getStack(ChartSeries series) {
        final ChartArea area = series.getAreaInst();
        // A series that is not visible in an area stacks alone.
        if (area == null || !area.m_visibleSeries.contains(series)) {
            return Collections.singletonList(series);
        }

        // The classes must match exactly, so a subclass never stacks with its base type.
        final Class<?> type = series.getType().getClass();
        final String group = series.getAttribute(INTERNAL_STACK_GROUP);
        final List<ChartSeries> result = new ArrayList<ChartSeries>();

        for (final ChartSeries s : area.m_visibleSeries) {
            // A null group matches only series whose group is also null.
            if (s.getType().getClass() == type && (group == null ? s.getAttribute(INTERNAL_STACK_GROUP) == null : group.equals(s.getAttribute(INTERNAL_STACK_GROUP)))) {
                result.add(s);
            }
        }
        return result;
    }

    /** the point with exactly that x in points sorted by x, or null */
    static ChartPoint findPoint(ChartPoint[] points, double x) {
        int lo = 0, hi = points.length - 1;
        while (lo <= hi) {
            // The unsigned shift keeps lo + hi from turning negative on overflow.
            final int mid = (lo + hi) >>> 1;
            final double mx = points[mid].m_x;
            if (mx < x) {
                lo = mid + 1;
            } else if (mx > x) {
                hi = mid - 1;
            } else {
                // the first of equal x values
                int first = mid;
                // Walks back to the first of equal x values, so the same point is found wherever
                // the search landed.
                while (first > 0 && points[first - 1].m_x == x) {
                    first--;
                }
                return points[first];
            }
        }
        return null;
    }

    /** smallest distance between x values in the series' area (1 when there is none) */
    static double getXDistance(ChartSeries series) {
        final ChartArea area = series.getAreaInst();
        double distance = Double.MAX_VALUE;

        if (area != null && area.m_visibleSeries.contains(series)) {
            distance = area.getMinXDistance();
        } else {
            final ChartPoint[] points = series.getPointsCache();
            for (int i = 1; i < points.length; i++) {
                // Equal x values are skipped, so duplicates never give a distance of 0. This
                // relies on x being sorted.
                if (points[i].m_x != points[i - 1].m_x) {
                    distance = Math.min(distance, points[i].m_x - points[i - 1].m_x);
                }
            }
        }

        // With fewer than two distinct x values nothing is found, and 1 is used.
        return distance == Double.MAX_VALUE ? 1d : distance;
    }

    /**
     * Index of the first point (sorted by x) within min..max, searched between from and to; when
     * none is, the index where one would be (limited to from..to).
     */
    protected static int getVisibleFrom(ChartPoint[] points, double min, double max, int from, int to) {
        int lo = from, hi = to;
        while (lo <= hi) {
            final int mid = (lo + hi) >>> 1;
            // Lower bound. Example: x 1, 2, 3, 4 and min 2.5 end with lo = 2.
            if (points[mid].m_x < min) {
                lo = mid + 1;
            } else {
                hi = mid - 1;
            }
        }
        // When every point lies below min, lo is to + 1, which is limited back to to.
        return Math.max(from, Math.min(lo, to));
    }

    /**
     * Index of the last point (sorted by x) within min..max, searched between from and to; when
     * none is, from - 1 at the least.
     */
    protected static int getVisibleTo(ChartPoint[] points, double min, double max, int from, int to) {
        int lo = from, hi = to;
        while (lo <= hi) {
            final int mid = (lo + hi) >>> 1;
            // Upper bound. Example: x 1, 2, 3, 4 and max 2.5 end with hi = 1.
            if (points[mid].m_x <= max) {
                lo = mid + 1;
            } else {
                hi = mid - 1;
            }
        }
        // When every point lies above max, hi ends at from - 1.
        return Math.max(from - 1, Math.min(hi, to));
    }

    /** draws the legend icon of a series of this type: a filled box by default */
    protected void drawIcon(Canvas canvas, Rect bounds, ChartPointAttributes attributes) {
        drawIconInternal(canvas, bounds, attributes, m_iconPaint, true);
    }

    /**
     * Draws a legend icon: a filled box with the series' colour and border, or (filled = false) a
     * line through the middle with the series' line width.
     */
    protected void drawIconInternal(Canvas canvas, Rect bounds, ChartPointAttributes attributes, Paint paint, boolean filled) {
        // The paint is shared between calls, so styles and shaders of an earlier icon must not
        // carry over.
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(attributes.getBackColor());
        paint.setPathEffect(attributes.getPathEffect());

        if (filled) {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(bounds, paint);

            final int border = attributes.getBorderColor();
            // A fully transparent border colour draws no border.
            if (Color.alpha(border) != 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(border);
                paint.setStrokeWidth(1f);
                canvas.drawRect(bounds, paint);
            }
        } else {
            paint.setStyle(Paint.Style.STROKE);
            // At least one pixel wide.
            paint.setStrokeWidth(Math.max(1, attributes.getLineWidth()));
            canvas.drawLine(bounds.left, bounds.exactCenterY(), bounds.right, bounds.exactCenterY(), paint);
        }
    }

    /**
     * The type of that name ("Spline", "StackedColumn", ...) from the Types package.
     */
    public static ChartType fromName(String name) {
        try {
            // "Spline" becomes com.soldario.aiCharts.Types.ChartSplineType, which needs a public
            // no-argument constructor. An unknown class, a non-ChartType class or a null name all
            // end as IllegalArgumentException.
            return (ChartType) Class.forName("com.soldario.aiCharts.Types.Chart" + name.trim() + "Type").newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("Unknown chart type: " + name, e);
        }
    }

    @Override
    public String toString() {
        return getName();
    }
}
