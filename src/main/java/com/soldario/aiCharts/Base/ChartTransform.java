package com.soldario.aiCharts.Base;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.soldario.aiCharts.Enums.CoordinateSystem;

/**
 * Maps values of a series (x on its x axis, y on its y axis) to pixels in the series bounds of
 * its area. Cartesian: x runs along the side its axis is on (horizontally for a top/bottom axis,
 * vertically for a left/right one), y across it. Polar: x is the angle, y the distance from the
 * centre.
 */
public class ChartTransform {

    protected final ChartAxis m_xAxis;
    protected final ChartAxis m_yAxis;
    protected final Rect m_bounds;
    protected final boolean m_polar;

    protected ChartTransform(ChartAxis xAxis, ChartAxis yAxis, Rect bounds, boolean polar) {
        m_xAxis = xAxis;
        m_yAxis = yAxis;
        m_bounds = bounds;
        m_polar = polar;
    }

    /**
     * The transform of the series in its area as last laid out.
     */
    public static ChartTransform create(ChartSeries series) {
        final ChartArea area = series.getAreaInst();
        // Without an area the bounds are an empty rectangle, so every Cartesian point lands on (0,
        // 0).
        final Rect bounds = area != null ? area.getSeriesBounds() : new Rect();
        final boolean polar = area != null && area.getCoordinateSystem() == CoordinateSystem.Polar;
        return new ChartTransform(series.getActualXAxis(), series.getActualYAxis(), bounds, polar);
    }

    /**
     * Pixel of the value pair; NaN when the series has no axes (not in an area).
     */
    public void getPoint(double x, double y, PointF result) {
        if (m_xAxis == null || m_yAxis == null) {
            result.set(Float.NaN, Float.NaN);
            return;
        }

        if (m_polar) {
            // toAngle gives degrees, while cos and sin take radians.
            final double angle = Math.toRadians(m_xAxis.toAngle(x));
            double c = m_yAxis.getScale().valueToCoefficient(y);
            if (m_yAxis.isInverted()) {
                // An inverted y axis puts its maximum at the centre and its minimum on the rim.
                c = 1d - c;
            }
            // Coefficient 1 reaches half the shorter side. Example: bounds 400 x 300 and c = 0.5
            // give r = 75.
            final double r = c * Math.min(m_bounds.width(), m_bounds.height()) / 2d;
            // Screen y grows downward, so angle 0 points right and larger angles turn clockwise.
            result.set((float) (m_bounds.exactCenterX() + r * Math.cos(angle)), (float) (m_bounds.exactCenterY() + r * Math.sin(angle)));
            return;
        }

        final float px, py;
        // A vertical x axis (rotated types) swaps the roles: x maps to rows and y to columns.
        if (m_xAxis.getPosition().IsVertical) {
            py = vertical(m_xAxis, x);
            px = horizontal(m_yAxis, y);
        } else {
            px = horizontal(m_xAxis, x);
            py = vertical(m_yAxis, y);
        }
        result.set(px, py);
    }

    public PointF getPoint(double x, double y) {
        final PointF result = new PointF();
        getPoint(x, y, result);
        return result;
    }

    /**
     * Pixel rectangle of the value box x1..x2, y1..y2 (sorted: left <= right, top <= bottom).
     */
    public void getRect(double x1, double y1, double x2, double y2, RectF result) {
        final PointF p1 = getPoint(x1, y1);
        final PointF p2 = getPoint(x2, y2);
        result.set(p1.x, p1.y, p2.x, p2.y);
        // Inverted axes or a reversed value box can put p1 right of or below p2, so the corners
        // are ordered here.
        result.sort();
    }

    private float horizontal(ChartAxis axis, double value) {
        final double c = axis.getScale().valueToCoefficient(value);
        // Example: left 10, width 200, c 0.25 gives 60; inverted gives 210 - 50 = 160.
        return (float) (axis.isInverted() ? m_bounds.right - c * m_bounds.width() : m_bounds.left + c * m_bounds.width());
    }

    private float vertical(ChartAxis axis, double value) {
        final double c = axis.getScale().valueToCoefficient(value);
        // Screen y grows downward, so a non-inverted axis starts at the bottom edge.
        return (float) (axis.isInverted() ? m_bounds.top + c * m_bounds.height() : m_bounds.bottom - c * m_bounds.height());
    }
}
