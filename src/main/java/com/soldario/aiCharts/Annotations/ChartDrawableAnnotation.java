package com.soldario.aiCharts.Annotations;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import com.soldario.aiCharts.Base.ChartEngine;
import com.soldario.aiCharts.Enums.Alignment;

/**
 * Graphical (Drawable) annotation.
 * 
 */
public class ChartDrawableAnnotation extends ChartAnnotation {

    /** The m_vertical alignment. */
    private Alignment m_verticalAlignment = Alignment.Center;
    
    /** The m_horizontal alignment. */
    private Alignment m_horizontalAlignment = Alignment.Center;
    
    /** The m_drawable. */
    private Drawable m_drawable;

    /**
     * Instantiates a new chart drawable annotation.
     * Such kind of the annotation supposed to draw drawable objects.
     * Supposed to use in pair with {@link ChartAnnotationPosition}.
     * 
     * @param drawable the drawable
     * @param description the description
     */
    public ChartDrawableAnnotation(Drawable drawable, String description) {
        // The description is stored before the null check, but the exception still aborts
        // construction.
        m_description = description;
        // Checked at once because draw uses the drawable without a null test.
        if (drawable == null) {
            throw new NullPointerException("Drawable cannot be null");
        }
        m_drawable = drawable;
    }

    /**
     * Instantiates a new chart drawable annotation.
     * 
     * @param drawable the drawable
     */
    public ChartDrawableAnnotation(Drawable drawable) {
        this(drawable, null);
    }

    /**
     * Sets the alignment.
     * 
     * @param horizontal the horizontal
     * @param vertical the vertical
     */
    public void setAlignment(Alignment horizontal, Alignment vertical) {
        setHorizontalAlignment(horizontal);
        setVerticalAlignment(vertical);
    }

    /**
     * Sets the vertical alignment.
     * 
     * @param alignment the new vertical alignment
     */
    public void setVerticalAlignment(Alignment alignment){
        if (m_verticalAlignment != alignment) {
            m_verticalAlignment = alignment;
        }
    }

    /**
     * Gets the vertical alignment.
     * 
     * @return the vertical alignment
     */
    public Alignment getVerticalAlignment() {
        return m_verticalAlignment;
    }

    /**
     * Sets the horizontal alignment.
     * 
     * @param alignment the new horizontal alignment
     */
    public void setHorizontalAlignment(Alignment alignment) {
        if (m_horizontalAlignment != alignment) {
            m_horizontalAlignment = alignment;
        }
    }

    /**
     * Gets the horizontal alignment.
     * 
     * @return the horizontal alignment
     */
    public Alignment getHorizontalAlignment() {
        return m_horizontalAlignment;
    }

    /**
     * Gets the drawable.
     * 
     * @return the drawable
     */
    public Drawable getDrawable() {
        return m_drawable;
    }

    /**
     * Nothing is drawn when the position cannot be resolved; a position must be set before draw,
     * or getPosition returns null and draw throws.
     */
    @Override
    public void draw(Canvas canvas, ChartEngine chartEngine) {
        // calculate coordinates
        PointF point = getPosition().getPin(chartEngine);

        // checks for coordinate presence
        if (point != null) {
            // sets coordinates
            int x = (int) point.x;
            int y = (int) point.y;

            // sets width and height
            int w = m_drawable.getIntrinsicWidth();
            int h = m_drawable.getIntrinsicHeight();

            // sets horizontal alignment
            switch (m_horizontalAlignment) {
                // Near puts the image wholly to the left of the pin; Far matches no case and
                // leaves it on the right.
                case Near:
                    x -= w;
                    break;
                case Center:
                    // Integer halving: with a width of 15 the shift is 7, so the image is one
                    // pixel off centre.
                    x -= w / 2;
                    break;
            }

            // sets vertical alignment
            switch (m_verticalAlignment) {
                case Near:
                    // Near puts the image wholly above the pin; Far leaves it below.
                    y -= h;
                    break;
                case Center:
                    y -= h / 2;
                    break;
            }

            // sets bounds
            m_drawable.setBounds(x, y, x + w, y + h);

            // draws picture
            m_drawable.draw(canvas);
        } // if
    }
}
