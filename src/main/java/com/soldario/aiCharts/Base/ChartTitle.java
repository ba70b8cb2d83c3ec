/*
 * Measures and draws one line of text docked to a chart side, the top by default. The size is the
 * text's extent plus padding on each side, and measure reports it back through the point it
 * receives. draw centres the text in m_bounds. Null or empty text measures to zero and draws
 * nothing. XML can set the text either as a string resource or as a literal.
 */
package com.soldario.aiCharts.Base;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.text.TextPaint;
import android.util.AttributeSet;

/**
 * A line of text docked to a side of the chart (the top by default).
 */
public class ChartTitle extends ChartLayoutElement {

    private String m_text;

    private final TextPaint m_textPaint = new TextPaint();

    /** space around the text */
    private int m_padding = 4;

    public ChartTitle(String text) {
        m_text = text;
        m_dock = Dock.Top;
        m_textPaint.setColor(Color.WHITE);
        m_textPaint.setAntiAlias(true);
        m_textPaint.setTextSize(18f);
    }

    public ChartTitle() {
        this(null);
    }

    @Override
    public void measure(Point availableSize) {
        if (m_text == null || m_text.isEmpty()) {
            m_measuredWidth = m_measuredHeight = 0;
        } else {
            final Paint.FontMetrics fm = m_textPaint.getFontMetrics();
            // Widths are rounded up before the padding is added: text 100.3 px wide with padding 4
            // gives 101 + 8 = 109.
            m_measuredWidth = (int) Math.ceil(m_textPaint.measureText(m_text)) + 2 * m_padding;
            m_measuredHeight = (int) Math.ceil(fm.descent - fm.ascent) + 2 * m_padding;
        }
        availableSize.set(m_measuredWidth, m_measuredHeight);
    }

    /** draws the text centred in the title's bounds */
    public void draw(Canvas canvas) {
        if (m_text == null || m_text.isEmpty()) {
            return;
        }
        final Paint.FontMetrics fm = m_textPaint.getFontMetrics();
        final Paint.Align align = m_textPaint.getTextAlign();
        m_textPaint.setTextAlign(Paint.Align.CENTER);
        // Ascent is negative, so subtracting half of ascent plus descent moves the baseline down
        // until the glyphs' middle sits on the centre.
        canvas.drawText(m_text, m_bounds.exactCenterX(), m_bounds.exactCenterY() - (fm.ascent + fm.descent) / 2f, m_textPaint);
        m_textPaint.setTextAlign(align);
    }

    @Override
    protected void inflateAttributes(Resources resources, String attributeName, int attributeIndex, AttributeSet attributes) {
        if ("text".equalsIgnoreCase(attributeName)) {
            // -1 means the attribute is no resource reference; the literal value is then used, and
            // also when resources is null.
            final int res = attributes.getAttributeResourceValue(attributeIndex, -1);
            m_text = (res != -1 && resources != null) ? resources.getString(res) : attributes.getAttributeValue(attributeIndex);
        }
        super.inflateAttributes(resources, attributeName, attributeIndex, attributes);
    }
}
