/*
 * Base for chart parts placed by the chart layout: measure sets the size the element wants, and
 * layout fits that size into the rect it is given according to the alignment, storing the result
 * in m_bounds. The dock, alignment and visibility setters ask the owning chart to re-layout only
 * when the value changes, and the XML attributes visible, dock and align go through the same
 * setters.
 */
package com.soldario.aiCharts.Base;

import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.soldario.aiCharts.Enums.Alignment;

public abstract class ChartLayoutElement extends ChartElement implements ILayout.IElement {
    /**
     * Result of the last layout call; getBounds returns this same object, so callers see later
     * layouts.
     */
    protected Rect m_bounds = new Rect();

    protected Dock m_dock = Dock.Bottom;

    protected Alignment m_alignment = Alignment.Center;

    /**
     * Set by subclass measure implementations and read by layout; the base measure leaves both at
     * 0.
     */
    protected int m_measuredWidth = 0;

    protected int m_measuredHeight = 0;

    protected ChartEngine m_chart = null;

    protected boolean m_isVisible = true;

    @Override
    protected void inflateAttributes(Resources resources, String attributeName, int attributeIndex, AttributeSet attributes) {
        if ("visible".equalsIgnoreCase(attributeName)) {
            // parseBoolean gives true only for "true" in any case; any other value hides the
            // element.
            setVisible(Boolean.parseBoolean(attributes.getAttributeValue(attributeIndex)));
        } else if ("dock".equalsIgnoreCase(attributeName)) {
            // valueOf needs the exact constant name, such as Left; any other spelling throws
            // IllegalArgumentException and stops inflation.
            setDock(Dock.valueOf(attributes.getAttributeValue(attributeIndex)));
        } else if ("align".equalsIgnoreCase(attributeName)) {
            setAlignment(Alignment.valueOf(attributes.getAttributeValue(attributeIndex)));
        }

        super.inflateAttributes(resources, attributeName, attributeIndex, attributes);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.soldario.aiCharts.Base.ILayout.IElement#layout(android.graphics.Rect)
     */
    @Override
    public void layout(Rect availableRect) {
        switch (m_alignment) {
            case Center:
                // Integer halving: a 41-pixel width in a rect from 0 to 100 gives left 50 - 20 =
                // 30 and right 71.
                m_bounds.left = availableRect.centerX() - m_measuredWidth / 2;
                m_bounds.top = availableRect.centerY() - m_measuredHeight / 2;
                m_bounds.right = m_bounds.left + m_measuredWidth;
                m_bounds.bottom = m_bounds.top + m_measuredHeight;
                break;

            case Near:
                m_bounds.left = availableRect.left;
                m_bounds.top = availableRect.top;
                m_bounds.right = m_bounds.left + m_measuredWidth;
                m_bounds.bottom = m_bounds.top + m_measuredHeight;
                break;

            case Far:
                m_bounds.right = availableRect.right;
                m_bounds.bottom = availableRect.bottom;
                m_bounds.left = m_bounds.right - m_measuredWidth;
                m_bounds.top = m_bounds.bottom - m_measuredHeight;
                break;

            // Takes the whole available rect and ignores the measured size.
            case Stretch:
                m_bounds.set(availableRect);
                break;
        }

        // The caller's rect is overwritten with the space this element used, so the caller can
        // read it back.
        availableRect.set(m_bounds);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.soldario.aiCharts.Base.ILayout.IElement#measure(android.graphics.Point)
     */
    @Override
    public void measure(Point availableSize) {
        // The base element asks for no space; subclasses replace this with their real size.
        availableSize.set(0, 0);
    }

    /**
     * Returns dock value for this element.
     * 
     * @return dock location
     */
    public Dock getDock() {
        return this.m_dock;
    }

    /**
     * Sets dock value for chart element.
     * 
     * @param dock
     *            docking location
     */
    public void setDock(Dock dock) {
        if (this.m_dock != dock) {
            this.m_dock = dock;
            this.invalidateChart(true);
        }
    }

    /**
     * Sets the chart elements visibility
     * 
     * @param visible
     *            the flag
     */
    public void setVisible(boolean visible) {
        if (this.m_isVisible != visible) {
            // The chart is invalidated while the element still counts as visible, because
            // invalidateChart does nothing for hidden elements; when showing, the flag is set
            // first for the same reason.
            if (!visible) {
                this.invalidateChart(true);
            }
            this.m_isVisible = visible;
            if (visible) {
                this.invalidateChart(true);
            }
        }
    }

    /**
     * Gets chart elements visibility
     * 
     * @return the flag
     */
    public boolean isVisible() {
        return this.m_isVisible;
    }

    /**
     * Sets the alignment value.
     * 
     * @param anAlignment
     *            the alignment
     */
    public void setAlignment(Alignment anAlignment) {
        if (this.m_alignment != anAlignment) {
            this.m_alignment = anAlignment;
            this.invalidateChart(true);
        }
    }

    /**
     * Returns the alignment value.
     * 
     * @return see {@link Alignment} enumeration
     */
    public Alignment getAlignment() {
        return this.m_alignment;
    }

    /**
     * Returns measured width of the chart element.
     * 
     * @return The measured width of this chart element.
     */
    public int getMeasureWidth() {
        return this.m_measuredWidth;
    }

    /**
     * Returns measured height of the chart element.
     * 
     * @return The measured height of this chart element.
     */
    public int getMeasuredHeight() {
        return this.m_measuredHeight;
    }

    /**
     * Returns bounds of this element.
     * 
     * @return the bounds
     */
    public Rect getBounds() {
        return this.m_bounds;
    }

    /**
     * Gets the parent chart.
     */
    @Override
    protected ChartEngine getChart() {
        return this.m_chart;
    }

    protected void setChart(ChartEngine Chart) {
        this.m_chart = Chart;
    }

    protected void invalidateChart(boolean willChangeSize) {
        if (this.m_isVisible && this.m_chart != null) {
            // 1 is passed when the size may change and 0 otherwise; nothing is sent before
            // setChart attaches a chart or while the element is hidden.
            this.m_chart.invalidate(willChangeSize ? 1 : 0);
        }
    }

    public static enum Dock {
        Left(true), Right(true), Top(false), Bottom(false);

        /**
         * True for Left and Right, the docks at the chart's sides.
         */
        protected final boolean vertical;

        private Dock(boolean vertical) {
            this.vertical = vertical;
        }
    }
}
