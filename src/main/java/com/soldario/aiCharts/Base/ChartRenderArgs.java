package com.soldario.aiCharts.Base;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

import com.soldario.aiCharts.Enums.CoordinateSystem;

import java.util.ArrayList;

/**
 * What a chart type needs to draw one series: the canvas, the series, its axes, the series bounds
 * of the area, the mapping of values to pixels, stacking and side-by-side slots, and the hit
 * regions it records.
 */
public final class ChartRenderArgs extends ChartTransform {

    public final Canvas Graphics;
    public final ChartSeries Series;
    public final ChartArea Area;
    public final Rect Bounds;

    /** the axes the series' values are on */
    public final ChartAxis XAxis;
    public final ChartAxis YAxis;

    /** the axes the values are drawn along (the same axes; named for the types that read them) */
    public final ChartAxis ActualXAxis;
    public final ChartAxis ActualYAxis;

    /** hit regions are recorded (hit testing is on) */
    public final boolean IsRegionEnabled;

    private ChartRenderArgs(Canvas canvas, ChartSeries series, ChartArea area, Rect bounds, boolean polar) {
        // Both axes come from the series and may be null when it has no area. drawMarkers then
        // does nothing.
        super(series.getActualXAxis(), series.getActualYAxis(), bounds, polar);
        Graphics = canvas;
        Series = series;
        Area = area;
        Bounds = bounds;
        XAxis = ActualXAxis = m_xAxis;
        YAxis = ActualYAxis = m_yAxis;

        final ChartEngine chart = series.getChart();
        // Hit regions are recorded only when the series is in a chart that has hit testing on.
        IsRegionEnabled = chart != null && chart.isHitTestEnabled();
    }

    public static ChartRenderArgs create(Canvas canvas, ChartSeries series, Rect bounds) {
        final ChartArea area = series.getAreaInst();
        // A series without an area is drawn with the cartesian mapping.
        final boolean polar = area != null && area.getCoordinateSystem() == CoordinateSystem.Polar;
        return new ChartRenderArgs(canvas, series, area, bounds, polar);
    }

    /** draws the series with its type */
    public void draw() {
        Series.getType().draw(this);
    }

    /**
     * Slot of the series among the side-by-side series of its area, as an x offset range around a
     * point's x: the slots share SIDE_BY_SIDE_WIDTH of the smallest x distance, in series order;
     * stacked series of one stack share a slot.
     */
    public DoubleRange getSideBySideOffset() {
        // The total width is a fraction of the smallest x distance between points.
        final double width = ChartType.getXDistance(Series) * ChartType.SIDE_BY_SIDE_WIDTH;
        int count = 1, index = 0;

        if (Area != null) {
            final ArrayList<ChartArea.SideBySideItem> items = Area.getSbsItems();
            for (int i = 0; i < items.size(); i++) {
                // A series not among the items keeps slot 0.
                if (items.get(i).equals(Series)) {
                    index = i;
                    break;
                }
            }
            // With no items there is still one slot, so the division below never divides by zero.
            count = Math.max(1, items.size());
        }

        final double slot = width / count;
        // With a width of 0.8 and 2 slots, the slot is 0.4. Index 0 gets [-0.4, 0] and index 1
        // gets [0, 0.4].
        final double min = -width / 2d + index * slot;
        return new DoubleRange(min, min + slot);
    }

    /** see {@link ChartType#getStackedValue(ChartSeries, ChartPoint, int, boolean)} */
    public double getStackedValue(ChartPoint point, int yIndex, boolean previous) {
        return ChartType.getStackedValue(Series, point, yIndex, previous);
    }

    /** the pixel box overlaps the series bounds */
    public boolean isVisible(float left, float top, float right, float bottom) {
        // The edges are inclusive, so a box touching the bounds counts as visible.
        return left <= Bounds.right && right >= Bounds.left && top <= Bounds.bottom && bottom >= Bounds.top;
    }

    /** records the path (limited to clip) as the hit region of the item (a point or the series) */
    public void addRegion(Path path, Rect clip, Object item) {
        if (Area == null) {
            return;
        }
        final Region region = new Region();
        // The region is cut to clip. An empty result is not stored, so nothing unreachable is hit.
        region.setPath(path, new Region(clip));
        if (!region.isEmpty()) {
            Area.Regions.put(region, item);
        }
    }

    /** records the rectangle as the hit region of the item */
    public void addRegion(RectF rect, Object item) {
        if (Area == null) {
            return;
        }
        final Rect r = new Rect();
        // roundOut grows the box to whole pixels, so a fractional edge is never cut off.
        rect.roundOut(r);
        // A box with top 50 and bottom 50 becomes 50..51, and at least one pixel wide.
        if (r.isEmpty()) {
            // a column of zero height can still be hit
            r.bottom = r.top + 1;
            r.right = Math.max(r.right, r.left + 1);
        }
        Area.Regions.put(new Region(r), item);
    }

    /**
     * Draws the markers and labels of the visible points (after all series, outside the clip).
     */
    public void drawMarkers() {
        // Without both axes, values can't be mapped to pixels.
        if (XAxis == null || YAxis == null) {
            return;
        }

        final ChartType type = Series.getType();
        final ChartPoint[] points = Series.getPointsCache();
        final int yIndex = Series.getPointDeclaration().YValueIndex;
        final int last = points.length - 1;
        final double min = XAxis.getScale().getVisibleMinimum();
        final double max = XAxis.getScale().getVisibleMaximum();
        // The cache is sorted by x, so the visible points form one index run, from..to inclusive.
        final int from = ChartType.getVisibleFrom(points, min, max, 0, last);
        final int to = ChartType.getVisibleTo(points, min, max, from, last);

        double xShift = 0d;
        if (type.isSideBySide()) {
            final DoubleRange offset = getSideBySideOffset();
            // The marker goes at the centre of the series' slot, so it sits over its column.
            xShift = (offset.Minimum + offset.Maximum) / 2d;
        }

        final PointF p = new PointF();
        final Rect box = new Rect();

        for (int i = from; i <= to; i++) {
            final ChartPoint point = points[i];
            final Drawable marker = point.getMarkerDrawable();
            final boolean showLabel = point.getShowLabel();

            if (marker == null && !showLabel) {
                continue;
            }

            // Stacked types place the marker at the stacked value, not at the point's own y.
            final double y = type.isStacked() ? getStackedValue(point, yIndex, false) : point.getY(yIndex);
            getPoint(point.getX() + xShift, y, p);

            if (marker != null) {
                final Point size = point.getMarkerSize();
                // The marker is centred on the mapped point.
                marker.setBounds((int) (p.x - size.x / 2f), (int) (p.y - size.y / 2f), (int) (p.x + size.x / 2f), (int) (p.y + size.y / 2f));
                marker.draw(Graphics);
            }

            if (showLabel) {
                String text = point.getFormatedLabel();
                if (text == null) {
                    // Without a label format, the text shows the point's own y value, even when
                    // the marker sits at the stacked height.
                    text = ChartStringFormat.format(point.getY(yIndex), null);
                }
                drawLabel(point, text, p, box);
            }
        }
    }

    /** the label box beside the pin by the point's alignments, its background, then the text */
    private void drawLabel(ChartPoint point, String text, PointF pin, Rect box) {
        final Paint paint = point.getTextPaint();
        final Paint.FontMetrics fm = paint.getFontMetrics();
        final int padding = point.getLabelPadding();
        final int width = (int) Math.ceil(paint.measureText(text)) + 2 * padding;
        final int height = (int) Math.ceil(fm.descent - fm.ascent) + 2 * padding;

        int left, top;
        // Near puts the box left of the pin (above it for the vertical case), with a gap of
        // padding. Far puts it right (below). Any other alignment centres it.
        switch (point.getHLabelAlignment()) {
            case Near:
                left = (int) pin.x - padding - width;
                break;
            case Far:
                left = (int) pin.x + padding;
                break;
            default:
                left = (int) pin.x - width / 2;
                break;
        }
        switch (point.getVLabelAlignment()) {
            case Near:
                top = (int) pin.y - padding - height;
                break;
            case Far:
                top = (int) pin.y + padding;
                break;
            default:
                top = (int) pin.y - height / 2;
                break;
        }
        box.set(left, top, left + width, top + height);

        final Drawable background = point.getLabelBackground();
        if (background != null) {
            background.setBounds(box);
            background.draw(Graphics);
        }

        final Paint.Align align = paint.getTextAlign();
        // box.left + padding is the left edge of the text, so the paint is left-aligned. The
        // point's alignment is restored afterwards.
        paint.setTextAlign(Paint.Align.LEFT);
        // Ascent is negative, so subtracting it puts the baseline one ascent below the padded top.
        Graphics.drawText(text, box.left + padding, box.top + padding - fm.ascent, paint);
        paint.setTextAlign(align);
    }
}
