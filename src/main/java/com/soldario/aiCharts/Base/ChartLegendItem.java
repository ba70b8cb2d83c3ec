package com.soldario.aiCharts.Base;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One entry of a legend: a row of cells (e.g. the series' icon and its name). The legend lines the
 * cells of all items up in columns.
 */
public class ChartLegendItem {

    /** [internal] the cells, read by the legend; a null cell leaves its column empty */
    protected final ArrayList<Cell> m_cells = new ArrayList<Cell>();

    public ChartLegendItem(Cell... cells) {
        // Null cells are kept, so every cell stays at its column index and a null leaves that
        // column empty.
        Collections.addAll(m_cells, cells);
    }

    /**
     * A cell of a legend item.
     */
    public abstract static class Cell {
        /** writes the size the cell needs into size */
        public abstract void measure(Point size);

        /** draws the cell into bounds (its column width, the row height) */
        public abstract void draw(Canvas canvas, Rect bounds);
    }

    /**
     * A text, drawn left-aligned and centred vertically.
     */
    public static class TextCell extends Cell {
        private final String m_text;
        private final Paint m_paint;
        private final int m_padding;

        public TextCell(String text, Paint paint, int padding) {
            m_text = text != null ? text : "";
            m_paint = paint;
            m_padding = padding;
        }

        @Override
        public void measure(Point size) {
            final Paint.FontMetrics fm = m_paint.getFontMetrics();
            // Width is the text plus padding on both sides. Height runs from ascent to descent:
            // ascent -14 and descent 4 give 18. The height carries no padding.
            size.set((int) Math.ceil(m_paint.measureText(m_text)) + 2 * m_padding, (int) Math.ceil(fm.descent - fm.ascent));
        }

        @Override
        public void draw(Canvas canvas, Rect bounds) {
            final Paint.FontMetrics fm = m_paint.getFontMetrics();
            final Paint.Align align = m_paint.getTextAlign();
            // The x passed below is the left edge, so the paint must be left-aligned. Its
            // alignment is restored afterwards because the paint is the caller's.
            m_paint.setTextAlign(Paint.Align.LEFT);
            // This baseline centres the glyph box vertically. With centre 100, ascent -14 and
            // descent 4, the baseline is 100 + 5 = 105.
            final float baseline = bounds.exactCenterY() - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(m_text, bounds.left + m_padding, baseline, m_paint);
            m_paint.setTextAlign(align);
        }
    }

    /**
     * The icon of a series, drawn by its chart type.
     */
    public static class IconCell extends Cell {
        private final ChartSeries m_series;
        private final int m_size;

        public IconCell(ChartSeries series, int size) {
            m_series = series;
            m_size = size;
        }

        @Override
        public void measure(Point size) {
            size.set(m_size, m_size);
        }

        @Override
        public void draw(Canvas canvas, Rect bounds) {
            // The icon sits at the left of the column and is centred vertically. m_size / 2 uses
            // integer division.
            final int left = bounds.left, top = bounds.centerY() - m_size / 2;
            m_series.getType().drawIcon(canvas, new Rect(left, top, left + m_size, top + m_size), m_series);
        }
    }
}
