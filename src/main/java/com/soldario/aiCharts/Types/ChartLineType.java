/*
 * Draws a series as one stroked polyline: the cached points in the visible index range, widened by
 * one point on each side, are mapped to pixels with args.getPoint, joined into one Path and
 * stroked by the shared RenderHelper in the series' colour, line width and path effect. When
 * regions are enabled, each drawn point also gets a circular hit area HIT_RADIUS pixels wide.
 */
package com.soldario.aiCharts.Types;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;

import com.soldario.aiCharts.Base.ChartCustomAttribute;
import com.soldario.aiCharts.Base.ChartPoint;
import com.soldario.aiCharts.Base.ChartPointAttributes;
import com.soldario.aiCharts.Base.ChartRenderArgs;
import com.soldario.aiCharts.Base.ChartSeries;
import com.soldario.aiCharts.Base.ChartType;

/**
 * Draws straight line segments through the y values of the visible points.
 */
public class ChartLineType extends ChartType {

    /** Radius in pixels of the circle around each point that counts as a hit on it. */
    public static final ChartCustomAttribute<Integer> HIT_RADIUS = ChartCustomAttribute.register("HitRadius", ChartLineType.class,
            Integer.class, 10);

    /**
     * Reused on every draw; begin, drawPath and finish must run in that order, because drawPath
     * draws on the canvas that begin stores and finish drops.
     */
    private final RenderHelper m_renderHelper = new RenderHelper();

    @Override
    public String getName() {
        return "Line"; //$NON-NLS-1$
    }

    @Override
    protected void drawIcon(Canvas canvas, Rect bounds, ChartPointAttributes attributes) {
        drawIconInternal(canvas, bounds, attributes, m_iconPaint, false);
    }

    @Override
    public void draw(ChartRenderArgs args) {
        final ChartSeries series = args.Series;
        final ChartPoint[] points = series.getPointsCache();

        // With no points nothing is drawn and no region is added, so last below is at least 0.
        if (points.length <= 0) {
            return;
        }

        final int yIndex = series.getPointDeclaration().YValueIndex;
        final int hitRadius = series.getAttribute(HIT_RADIUS);
        final int last = points.length - 1;
        final double min = args.XAxis.getScale().getVisibleMinimum();
        final double max = args.XAxis.getScale().getVisibleMaximum();

        // one point more on each side, so the segments leaving the bounds are drawn
        final int from = Math.max(getVisibleFrom(points, min, max, 0, last) - 1, 0);
        // Example: with 50 points and visible indices 10..20, from is 9 and to is 21; at the edges
        // the clamps keep 0 and 49.
        final int to = Math.min(getVisibleTo(points, min, max, from, last) + 1, last);

        final Path path = new Path();
        final Path hitArea = new Path();
        final PointF p = new PointF();

        for (int i = from; i <= to; i++) {
            args.getPoint(points[i].getX(), points[i].getY(yIndex), p);
            // The first point opens the figure with moveTo, so the line is not joined to the
            // path's origin.
            if (i == from) {
                path.moveTo(p.x, p.y);
            } else {
                path.lineTo(p.x, p.y);
            }

            if (args.IsRegionEnabled) {
                // The circle path is emptied before each point, so each region is given the circle
                // of its own point only.
                hitArea.reset();
                hitArea.addCircle(p.x, p.y, hitRadius, Path.Direction.CW);
                args.addRegion(hitArea, args.Bounds, points[i]);
            }
        }

        m_renderHelper.begin(args);
        m_renderHelper.drawPath(path, series);
        m_renderHelper.finish();
    }
}
