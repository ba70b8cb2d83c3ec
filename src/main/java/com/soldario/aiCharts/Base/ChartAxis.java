package com.soldario.aiCharts.Base;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * An axis of an area: its scale, where it sits, its ticks, labels, grid lines and strip lines.
 * In a Cartesian area it lies along one side of the series bounds; in a polar area the default x
 * axis is the circle (angles) and the others run from the centre (radius).
 */
public final class ChartAxis extends ChartElement {

    /**
     * IsVertical decides whether label widths or label heights are measured, and the direction in
     * which values grow.
     */
    public enum Position {
        Left(true), Top(false), Right(true), Bottom(false),
        /** across the middle of the series bounds, labels below */
        HorizontalCenter(false),
        /** down the middle of the series bounds, labels to the left */
        VerticalCenter(true);

        /** the axis runs vertically */
        public final boolean IsVertical;

        Position(boolean vertical) {
            IsVertical = vertical;
        }
    }

    /** [internal] thickness (labels and ticks) the axis took in its last measure */
    protected float dimention = 0f;

    private Position m_position;

    private final ChartAxisScale m_scale;

    private ChartArea m_area = null;

    private boolean m_isVisible = true;
    private boolean m_gridVisible = true;
    private boolean m_labelsVisible = true;
    private boolean m_inverted = false;

    /** DecimalFormat pattern of the labels, null for plain numbers */
    private String m_labelFormat = null;

    private int m_tickSize = 5;
    private int m_spacing = 4;

    private final Paint m_linePaint = new Paint();
    private final Paint m_gridPaint = new Paint();
    private final TextPaint m_labelPaint = new TextPaint();

    private final ArrayList<ChartAxisStripLine> m_stripLines = new ArrayList<ChartAxisStripLine>();

    private final Rect m_bounds = new Rect();

    /** polar circle: centre and radius, set by layoutPolar */
    private float m_polarCenterX, m_polarCenterY, m_polarRadius;

    public ChartAxis(Position position) {
        m_position = position;
        m_scale = new ChartAxisScale(this);

        m_linePaint.setColor(Color.rgb(0xb0, 0xb0, 0xb0));
        m_linePaint.setStrokeWidth(1f);
        m_linePaint.setAntiAlias(true);
        m_linePaint.setStyle(Paint.Style.STROKE);

        m_gridPaint.setColor(Color.argb(0x50, 0xff, 0xff, 0xff));
        m_gridPaint.setStrokeWidth(1f);
        m_gridPaint.setStyle(Paint.Style.STROKE);

        m_labelPaint.setColor(Color.rgb(0xd0, 0xd0, 0xd0));
        m_labelPaint.setTextSize(14f);
        m_labelPaint.setAntiAlias(true);
    }

    public ChartAxis() {
        this(Position.Bottom);
    }

    public Position getPosition() {
        return m_position;
    }

    public ChartAxisScale getScale() {
        return m_scale;
    }

    public boolean isVisible() {
        return m_isVisible;
    }

    public boolean getGridVisible() {
        return m_gridVisible;
    }

    /** values grow from right to left (horizontal) or from top to bottom (vertical) */
    public boolean isInverted() {
        return m_inverted;
    }

    /** bounds of the axis (its labels and ticks) after layout */
    public Rect getBounds() {
        return m_bounds;
    }

    public ChartArea getArea() {
        return m_area;
    }

    /** [internal] set by the area's axis collection */
    protected void setArea(ChartArea area) {
        m_area = area;
    }

    /**
     * Where the value's line is: the origin 0 when it is visible, else the nearer end of the
     * visible range.
     */
    public double getOrigin() {
        // Range [5, 20] gives 5, [-10, -2] gives -2 and [-5, 5] gives 0.
        return MathUtils.clamp(0d, m_scale.getVisibleMinimum(), m_scale.getVisibleMaximum());
    }

    /** the label text of a value */
    public String getLabel(double value) {
        return ChartStringFormat.format(value, m_labelFormat);
    }

    // ---------------------------------------------------------------
    // - CARTESIAN
    // ---------------------------------------------------------------

    /**
     * Measures the thickness the axis needs (ticks, spacing, labels) and returns it.
     */
    protected int measureCartesian(int width, int height) {
        // The tick always takes room, even when the labels are hidden.
        float size = m_tickSize;

        if (m_labelsVisible) {
            if (m_position.IsVertical) {
                float maxWidth = 0f;
                for (final double tick : m_scale.getTicks()) {
                    maxWidth = Math.max(maxWidth, m_labelPaint.measureText(getLabel(tick)));
                }
                // Spacing on both sides of the widest label. With tick 5, spacing 4 and a label
                // 30.2 wide: 5+4+30.2+4 = 43.2, which becomes 44.
                size += m_spacing + maxWidth + m_spacing;
            } else {
                // A horizontal axis takes only one label height.
                size += m_spacing + getTextHeight();
            }
        }

        // Rounded up so a fractional label width is not clipped.
        final int result = (int) Math.ceil(size);
        dimention = result;
        return result;
    }

    protected void layoutCartesian(float left, float top, float right, float bottom) {
        m_bounds.set(Math.round(left), Math.round(top), Math.round(right), Math.round(bottom));
    }

    /** pixel of the value along the axis within the given extent */
    private float toPixel(double value, float start, float end) {
        // c is the value's place in the visible range, 0 at the minimum and 1 at the maximum.
        final double c = m_scale.valueToCoefficient(value);
        if (m_position.IsVertical) {
            // vertical axes grow upwards: start is the top, end the bottom
            return (float) (m_inverted ? start + c * (end - start) : end - c * (end - start));
        }
        // Horizontal, not inverted: start 0, end 200 and c 0.25 give 50. Vertical gives 150.
        return (float) (m_inverted ? end - c * (end - start) : start + c * (end - start));
    }

    /**
     * Draws the axis line, its ticks and labels on the side of the series bounds.
     */
    protected void drawCartesian(Canvas canvas) {
        final Rect b = m_bounds;
        final double[] ticks = m_scale.getTicks();
        final float textHeight = getTextHeight();
        final Paint.FontMetrics fm = m_labelPaint.getFontMetrics();

        switch (m_position) {
            case Bottom:
            case HorizontalCenter:
            case Top: {
                // Bottom and HorizontalCenter share the downward layout: the line is on the
                // bounds' top edge and the ticks point away from the series.
                final boolean below = m_position != Position.Top;
                final float lineY = below ? b.top : b.bottom;
                canvas.drawLine(b.left, lineY, b.right, lineY, m_linePaint);

                // Alignment is set on every draw because the same paint is reused with other
                // alignments.
                m_labelPaint.setTextAlign(Paint.Align.CENTER);
                for (final double tick : ticks) {
                    final float x = toPixel(tick, b.left, b.right);
                    final float tickEnd = below ? lineY + m_tickSize : lineY - m_tickSize;
                    canvas.drawLine(x, lineY, x, tickEnd, m_linePaint);

                    if (m_labelsVisible) {
                        // ascent is negative, so subtracting it moves the baseline a full ascent
                        // below the tick. Above the line, subtracting descent keeps descenders
                        // clear of the tick.
                        final float baseline = below ? tickEnd + m_spacing - fm.ascent : tickEnd - m_spacing - fm.descent;
                        canvas.drawText(getLabel(tick), x, baseline, m_labelPaint);
                    }
                }
                break;
            }
            case Left:
            case VerticalCenter:
            case Right: {
                // VerticalCenter lays out like Left: the line is on the right edge and the labels
                // are right-aligned before the tick.
                final boolean left = m_position != Position.Right;
                final float lineX = left ? b.right : b.left;
                canvas.drawLine(lineX, b.top, lineX, b.bottom, m_linePaint);

                m_labelPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
                for (final double tick : ticks) {
                    final float y = toPixel(tick, b.top, b.bottom);
                    final float tickEnd = left ? lineX - m_tickSize : lineX + m_tickSize;
                    canvas.drawLine(lineX, y, tickEnd, y, m_linePaint);

                    if (m_labelsVisible) {
                        final float x = left ? tickEnd - m_spacing : tickEnd + m_spacing;
                        // Centres the label box vertically on the tick.
                        canvas.drawText(getLabel(tick), x, y + textHeight / 2f - fm.descent, m_labelPaint);
                    }
                }
                break;
            }
        }
    }

    /**
     * Draws a grid line across the series bounds at each tick.
     */
    protected void drawCartesianGrid(Canvas canvas, Rect bounds) {
        for (final double tick : m_scale.getTicks()) {
            if (m_position.IsVertical) {
                // Uses the series bounds, not the axis bounds, so grid lines span the plot.
                final float y = toPixel(tick, bounds.top, bounds.bottom);
                canvas.drawLine(bounds.left, y, bounds.right, y, m_gridPaint);
            } else {
                final float x = toPixel(tick, bounds.left, bounds.right);
                canvas.drawLine(x, bounds.top, x, bounds.bottom, m_gridPaint);
            }
        }
    }

    /** Draws the strip lines across the series bounds. */
    protected void drawStriplines(Canvas canvas, Rect bounds) {
        for (int i = 0, n = m_stripLines.size(); i < n; i++) {
            m_stripLines.get(i).draw(canvas, bounds, this);
        }
    }

    // ---------------------------------------------------------------
    // - POLAR
    // ---------------------------------------------------------------

    /**
     * Radius of the polar circle that leaves room for the labels around it.
     */
    protected float measurePolar(int width, int height) {
        float labelWidth = 0f;
        if (m_labelsVisible) {
            for (final double tick : m_scale.getTicks()) {
                labelWidth = Math.max(labelWidth, m_labelPaint.measureText(getLabel(tick)));
            }
        }
        final float labelHeight = m_labelsVisible ? getTextHeight() : 0f;

        // Width 400, height 300, label 40×17, spacing 4 and tick 5 give min(200-49, 150-26) = 124.
        final float radius = Math.min(width / 2f - labelWidth - m_spacing - m_tickSize, height / 2f - labelHeight - m_spacing - m_tickSize);
        dimention = Math.max(labelWidth, labelHeight) + m_spacing + m_tickSize;
        // A view too small for the labels gets radius 0, never a negative one.
        return Math.max(radius, 0f);
    }

    protected void layoutPolar(float left, float top, float right, float bottom) {
        m_bounds.set(Math.round(left), Math.round(top), Math.round(right), Math.round(bottom));
        m_polarCenterX = (left + right) / 2f;
        m_polarCenterY = (top + bottom) / 2f;
        // Half the smaller side, so the circle fits inside a non-square box.
        m_polarRadius = Math.min(right - left, bottom - top) / 2f;
    }

    /** the angle (degrees, clockwise from 3 o'clock) of a value on the angular axis */
    float toAngle(double value) {
        final double c = m_scale.valueToCoefficient(value);
        // Canvas y grows downward, so increasing angles turn clockwise.
        return (float) (360d * (m_inverted ? 1d - c : c));
    }

    /** ticks of the angular axis without the one that falls on the first again after a full turn */
    private double[] angularTicks() {
        final double[] ticks = m_scale.getTicks();
        // On the range [0, 360] with ticks every 90, the tick at 360 is dropped so that no two
        // labels are drawn at 0. The tolerance absorbs float rounding.
        if (ticks.length > 1 && Math.abs(toAngle(ticks[ticks.length - 1]) - toAngle(ticks[0]) - 360f) < 0.01f) {
            final double[] result = new double[ticks.length - 1];
            // A copy is returned only when a tick is dropped; otherwise it is the scale's own
            // array.
            System.arraycopy(ticks, 0, result, 0, result.length);
            return result;
        }
        return ticks;
    }

    /**
     * Draws the circle, its ticks and the labels around it.
     */
    protected void drawPolar(Canvas canvas) {
        final float cx = m_polarCenterX, cy = m_polarCenterY, r = m_polarRadius;
        final float textHeight = getTextHeight();
        final Paint.FontMetrics fm = m_labelPaint.getFontMetrics();

        canvas.drawCircle(cx, cy, r, m_linePaint);
        m_labelPaint.setTextAlign(Paint.Align.CENTER);

        for (final double tick : angularTicks()) {
            final double a = Math.toRadians(toAngle(tick));
            final float cos = (float) Math.cos(a), sin = (float) Math.sin(a);
            canvas.drawLine(cx + r * cos, cy + r * sin, cx + (r + m_tickSize) * cos, cy + (r + m_tickSize) * sin, m_linePaint);

            if (m_labelsVisible) {
                final String label = getLabel(tick);
                final float half = m_labelPaint.measureText(label) / 2f;
                final float distance = r + m_tickSize + m_spacing;
                // the label's centre lies beyond the tick, far enough that its box clears the circle
                final float lx = cx + (distance + half) * cos;
                final float ly = cy + (distance + textHeight / 2f) * sin;
                canvas.drawText(label, lx, ly + textHeight / 2f - fm.descent, m_labelPaint);
            }
        }
    }

    /**
     * Draws the polar grid: spokes at the ticks of the angular axis, circles at the ticks of a
     * radius axis.
     */
    protected void drawPolarGrid(Canvas canvas, Rect bounds, boolean angular) {
        // The centre and radius come from the given bounds, not from the ones stored by
        // layoutPolar.
        final float cx = bounds.exactCenterX(), cy = bounds.exactCenterY();
        final float r = Math.min(bounds.width(), bounds.height()) / 2f;

        if (angular) {
            for (final double tick : angularTicks()) {
                final double a = Math.toRadians(toAngle(tick));
                canvas.drawLine(cx, cy, cx + r * (float) Math.cos(a), cy + r * (float) Math.sin(a), m_gridPaint);
            }
        } else {
            for (final double tick : m_scale.getTicks()) {
                final double c = m_scale.valueToCoefficient(tick);
                // Values at or below the minimum would give no circle or a negative radius.
                if (c > 0d) {
                    canvas.drawCircle(cx, cy, (float) (r * c), m_gridPaint);
                }
            }
        }
    }

    private float getTextHeight() {
        final Paint.FontMetrics fm = m_labelPaint.getFontMetrics();
        // Rounded up: ascent -13.2 and descent 3.5 give 17.
        return (float) Math.ceil(fm.descent - fm.ascent);
    }

    /** [internal] the scale's range or window changed */
    void onScaleChanged(boolean rangeChanged) {
        // A range change asks for a full redo, since label widths may change. A window change asks
        // only for a relayout.
        invalidateArea(rangeChanged ? ChartArea.FLAG_ALL : ChartArea.FLAG_RELAYOUT);
    }

    private void invalidateArea(int flags) {
        if (m_area != null) {
            m_area.invalidate(flags);
        }
    }

    @Override
    protected ChartEngine getChart() {
        // Null until the axis is added to an area.
        return m_area != null ? m_area.getChart() : null;
    }

    @Override
    protected void inflateAttributes(Resources resources, String attributeName, int attributeIndex, AttributeSet attributes) {
        // Attribute names match case-insensitively, and unknown names are ignored.
        final String value = attributes.getAttributeValue(attributeIndex);

        if ("visible".equalsIgnoreCase(attributeName)) {
            // Anything other than "true", in any case, gives false.
            m_isVisible = Boolean.parseBoolean(value);
        } else if ("grid".equalsIgnoreCase(attributeName)) {
            m_gridVisible = Boolean.parseBoolean(value);
        } else if ("labels".equalsIgnoreCase(attributeName)) {
            m_labelsVisible = Boolean.parseBoolean(value);
        } else if ("inverted".equalsIgnoreCase(attributeName)) {
            m_inverted = Boolean.parseBoolean(value);
        } else if ("position".equalsIgnoreCase(attributeName)) {
            // valueOf is case-sensitive: "bottom" throws IllegalArgumentException, while "Bottom"
            // works.
            m_position = Position.valueOf(value);
        } else if ("labelformat".equalsIgnoreCase(attributeName)) {
            m_labelFormat = value;
        } else if ("min".equalsIgnoreCase(attributeName)) {
            // A non-numeric value throws NumberFormatException.
            m_scale.setMinimum(Double.parseDouble(value));
        } else if ("max".equalsIgnoreCase(attributeName)) {
            m_scale.setMaximum(Double.parseDouble(value));
        } else if ("interval".equalsIgnoreCase(attributeName)) {
            m_scale.setInterval(Double.parseDouble(value));
        }
    }
}
