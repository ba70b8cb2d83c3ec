package com.soldario.aiCharts.Types;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.soldario.aiCharts.Base.ChartPointAttributes;
import com.soldario.aiCharts.Base.ChartRenderArgs;
import com.soldario.aiCharts.Base.ChartSeries;

/**
 * Draws the shapes of the chart types with the formatting of a point or series: fill with its
 * colour (or its background drawable, clipped to the shape), border with its border colour and
 * line width, lines with its colour, line width and path effect. With the back filter on, fills
 * get a light-to-dark shade.
 */
class RenderHelper {

    private final Paint m_fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint m_strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect m_tmpRect = new Rect();

    private Canvas m_canvas = null;

    /** starts drawing for the render arguments */
    public void begin(ChartRenderArgs args) {
        // Must come before any draw call; until then the canvas is null.
        m_canvas = args.Graphics;
    }

    /** ends drawing (drops the canvas) */
    public void finish() {
        // Drops the canvas so the helper holds no reference to it between draws.
        m_canvas = null;
    }

    /** fills the path and draws its border */
    public void drawFilledPath(Path path, ChartPointAttributes attributes) {
        final Drawable background = attributes.getBackDrawable();

        if (background != null) {
            final RectF bounds = new RectF();
            path.computeBounds(bounds, true);
            // Rounded outward so the drawable covers every pixel the path touches; the clip trims
            // the rest.
            bounds.roundOut(m_tmpRect);

            // save and restore keep the clip from affecting later drawing.
            m_canvas.save();
            m_canvas.clipPath(path);
            background.setBounds(m_tmpRect);
            background.draw(m_canvas);
            m_canvas.restore();
        } else {
            // The gradient needs the shape's bounds.
            setFill(attributes, pathBounds(path));
            m_canvas.drawPath(path, m_fillPaint);
        }

        if (setBorder(attributes)) {
            m_canvas.drawPath(path, m_strokePaint);
        }
    }

    /** draws the path as a line in the series' colour */
    public void drawPath(Path path, ChartSeries series) {
        // The reset clears whatever setBorder left on the shared stroke paint.
        m_strokePaint.reset();
        m_strokePaint.setAntiAlias(true);
        m_strokePaint.setStyle(Paint.Style.STROKE);
        // Round joins and caps keep thick lines free of spikes at sharp turns.
        m_strokePaint.setStrokeJoin(Paint.Join.ROUND);
        m_strokePaint.setStrokeCap(Paint.Cap.ROUND);
        m_strokePaint.setColor(series.getBackColor());
        m_strokePaint.setStrokeWidth(series.getLineWidth());
        m_strokePaint.setPathEffect(series.getPathEffect());

        m_canvas.drawPath(path, m_strokePaint);
    }

    /** fills the rectangle and draws its border */
    public void drawRect(RectF rect, ChartPointAttributes attributes) {
        final Drawable background = attributes.getBackDrawable();

        if (background != null) {
            // Rounded to the nearest pixel and not clipped: the drawable fills the rectangle
            // itself.
            rect.round(m_tmpRect);
            background.setBounds(m_tmpRect);
            background.draw(m_canvas);
        } else {
            setFill(attributes, rect);
            m_canvas.drawRect(rect, m_fillPaint);
        }

        if (setBorder(attributes)) {
            m_canvas.drawRect(rect, m_strokePaint);
        }
    }

    private static RectF pathBounds(Path path) {
        final RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        return bounds;
    }

    private void setFill(ChartPointAttributes attributes, RectF bounds) {
        final int color = attributes.getBackColor();

        m_fillPaint.reset();
        m_fillPaint.setAntiAlias(true);
        m_fillPaint.setStyle(Paint.Style.FILL);
        m_fillPaint.setColor(color);

        // A shape with no height would give a gradient with equal start and end points, so it
        // keeps the plain colour.
        if (attributes.isBackFilterEnabled() && bounds.height() > 0) {
            // Each channel is cut to 60% and alpha is kept. Example: (200, 100, 50) becomes (120,
            // 60, 30).
            final int dark = Color.argb(Color.alpha(color), Color.red(color) * 3 / 5, Color.green(color) * 3 / 5, Color.blue(color) * 3 / 5);
            // The gradient runs vertically, light at the top and dark at the bottom; CLAMP keeps
            // the end colours beyond it.
            m_fillPaint.setShader(new LinearGradient(bounds.left, bounds.top, bounds.left, bounds.bottom, color, dark, Shader.TileMode.CLAMP));
        }
    }

    /** sets up the border paint; false when there is no border to draw */
    private boolean setBorder(ChartPointAttributes attributes) {
        final int border = attributes.getBorderColor();
        // A transparent border leaves the stroke paint untouched and draws nothing.
        if (Color.alpha(border) == 0) {
            return false;
        }

        m_strokePaint.reset();
        m_strokePaint.setAntiAlias(true);
        m_strokePaint.setStyle(Paint.Style.STROKE);
        m_strokePaint.setColor(border);
        // The border is half the line width but never under 1, so a line width of 1 still gives 1.
        m_strokePaint.setStrokeWidth(Math.max(1, attributes.getLineWidth() / 2));
        m_strokePaint.setPathEffect(attributes.getPathEffect());
        return true;
    }
}
