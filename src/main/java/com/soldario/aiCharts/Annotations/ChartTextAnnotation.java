package com.soldario.aiCharts.Annotations;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import com.soldario.aiCharts.Base.ChartEngine;
import com.soldario.aiCharts.Enums.Alignment;

/**
 * Textual annotation.
 * 
 */
public class ChartTextAnnotation extends ChartAnnotation {
    
    /** The Constant ROOT_OF_TWO. */
    private static final double ROOT_OF_TWO = Math.sqrt(2);
    
    /** The m_connector paint. */
    private Paint m_connectorPaint;
    
    /** The m_drawable. */
    private Drawable m_drawable;
    
    /** The m_draw connecting line. */
    private boolean m_drawConnectingLine;
    
    /** The m_vertical alignment. */
    private Alignment m_verticalAlignment;
    
    /** The m_horizontal alignment. */
    private Alignment m_horizontalAlignment;
    
    /** The m_smart position. */
    private boolean m_smartPosition;
    
    /** The m_text. */
    private String m_text;
    
    /** The m_text paint. */
    private TextPaint m_textPaint;

    /**
     * Initializes a new instance of the {@link ChartTextAnnotation} class.
     * 
     * @param background a Drawable object to use as the annotation background
     * @param text a String containing the annotation text
     * @param description the description
     * @param horizontal the horizontal
     * @param vertical the vertical
     */
    public ChartTextAnnotation(Drawable background, String text, String description, Alignment horizontal, Alignment vertical) {
        this.m_textPaint = new TextPaint();
        this.m_connectorPaint = new Paint();
        this.m_drawConnectingLine = true;
        this.m_smartPosition = true;
        this.m_drawable = background;
        this.m_text = text;
        this.m_description = description;
        this.m_verticalAlignment = vertical;
        this.m_horizontalAlignment = horizontal;
        
        m_textPaint.setAntiAlias(true);
        m_textPaint.setTextAlign(Paint.Align.CENTER); 
        m_textPaint.setFakeBoldText(true);
       
        
        m_connectorPaint.setColor(Color.WHITE);
        m_connectorPaint.setStrokeWidth(1);
    }
    

    /**
     * Instantiates a new chart text annotation.
     * 
     * @param background a Drawable object to use as the annotation background
     * @param text a String containing the annotation text
     * @param description a String containing the annotation description
     */
    public ChartTextAnnotation(Drawable background, String text, String description) {
        this(background, text, description, Alignment.Center, Alignment.Center);
    }

    /**
     * Instantiates a new chart text annotation.
     * 
     * @param background a Drawable object to use as the annotation background
     * @param text a String containing the annotation text
     */
    public ChartTextAnnotation(Drawable background, String text) {
        this(background, text, "");
    }

    /**
     * Instantiates a new chart text annotation.
     * 
     * @param text a String containing the annotation text
     * @param description a String containing the annotation description
     */
    public ChartTextAnnotation(String text, String description) {
        this(null, text, description);
    }

    /**
     * Instantiates a new chart text annotation.
     * 
     * @param text a String containing the annotation text
     */
    public ChartTextAnnotation(String text) {
        this(text, "");
    }

    /**
     * Sets both the horizontal and the vertical alignments of the current annotation relative to its anchor point.
     * 
     * @param horizontal an {@link Alignment} value
     * @param vertical an {@link Alignment} value
     */
    public void setAlignment(Alignment horizontal, Alignment vertical) {
        setHorizontalAlignment(horizontal);
        setVerticalAlignment(vertical);
    }

    /**
     * Sets the vertical alignment of the current annotation relative to its anchor point.
     *  
     * @param value a {@link Alignment} value
     */
    public void setVerticalAlignment(Alignment value){
        if (m_verticalAlignment != value) {
            m_verticalAlignment = value;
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
     * Sets the horizontal alignment of the current annotation relative to its anchor point.
     *  
     * @param value an {@link Alignment} value
     */
    public void setHorizontalAlignment(Alignment value) {
        if (m_horizontalAlignment != value) {
            m_horizontalAlignment = value;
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
     * Gets the text paint object.
     * 
     * @return the text paint
     */
    public TextPaint getTextPaint() {
        return m_textPaint;
    }

    /**
     * Gets the color of the annotation text.
     * 
     * @return the color of the text
     */
    public int getTextColor() {
        return m_textPaint.getColor();
    }
    
    public void setTextColor(int textColor){
        if (m_textPaint.getColor() != textColor) {
            m_textPaint.setColor(textColor);
        }
    }

    /**
     * Gets connector paint object for further styling.
     * 
     * @return the connector paint
     */
    public Paint getConnectorPaint() {
        return m_connectorPaint;
    }
    
    /**
     * Sets whether to show or hide the connecting line of the current annotation.
     * 
     * @param value true to draw the connecting line
     */
    public void setDrawConnector(boolean value){
        if (m_drawConnectingLine != value) {
            m_drawConnectingLine = value;
        }
    }
   
    /**
     * Gets whether the connecting line of the current annotation is drawn.
     * 
     * @return true if the connecting line is drawn, otherwise false
     */
    public boolean getDrawConnector() {
        return m_drawConnectingLine;
    }

    /**
     * Gets the text to show on the annotation.
     */
    public String getText() {
        return m_text;
    }

    /**
     * Gets the annotation background.<br>The background can be any drawable.
     * 
     * @return the annotation background image
     */
    public Drawable getBackground() {
        return m_drawable;
    }

    /**
     * Sets whether to use smart positioning (avoid rolling out of the boundaries).
     * 
     * @param value true to turn smart positioning on
     */
    public void setSmartPositioning(boolean value){
        if (m_smartPosition != value) {
            m_smartPosition = value;
        }
    }
    
    /**
     * Checks if annotation is in smart positioning mode.
     * 
     * @return true - if smart positioning is on, false - otherwise
     */
    public boolean getSmartPositioning() {
        return m_smartPosition;
    }

    /**
     * Sets the background image.
     * 
     * @param value a Drawable object to use for the background
     */
    public void setBackground(Drawable value) {
        if (m_drawable != value) {
            m_drawable = value;
        }
    }

    /**
     * Lays the text out in a square box offset from the pin, optionally flipping it back inside
     * the chart bounds, then draws connector, background and text in that order so the text stays
     * on top.
     */
    @Override
    public void draw(Canvas canvas, ChartEngine chartEngine) {
        // calculate coordinates
        PointF point = getPosition().getPin(chartEngine);

        // checks for coordinate presence
        if (point != null) {
            // calculate offset 
            int offset = (m_horizontalAlignment == Alignment.Center || m_verticalAlignment == Alignment.Center) ? m_offset : (int) (m_offset / ROOT_OF_TWO);

            // sets bounds
            Rect bounds = chartEngine.getBounds();
            
            Rect rect = new Rect();
            // Throws NullPointerException when the text is null; only empty text is tolerated.
            m_textPaint.getTextBounds(m_text, 0, m_text.length(), rect);

            // declare size of the text block within the box or the circle encompassing the text
            int textBoxSize = (Math.max(rect.width(), rect.height()) + chartEngine.getSpacing()) / 2;
            // oLocation becomes the box centre; starting at pin plus half a box lets the cases
            // below place the box by its edge.
            Point oLocation = new Point((int) point.x + textBoxSize, (int) point.y + textBoxSize);

            // calculate the position based on the horizontal alignment
            switch (m_horizontalAlignment) {
                case Near:
                    // Net move is one box half plus the offset to the left, so the box's right
                    // edge lies the offset away from the pin.
                    oLocation.x -= textBoxSize * 2 + offset;
                    break;
                case Center:
                    oLocation.x -= textBoxSize;
                    break;
                case Far:
                    // The box's left edge lies the offset away to the right of the pin.
                    oLocation.x += offset;
                    break;
            }

            switch (m_verticalAlignment) {

                // calculate the position based on the vertical alignment
                case Near:
                    oLocation.y -= textBoxSize * 2 + offset;
                    break;
                case Center:
                    oLocation.y -= textBoxSize;
                    break;
                case Far:
                    oLocation.y += offset;
                    break;
            }

            // check if annotation should automatically prevent the position from moving outside the chart boundaries
            if (m_smartPosition) {
                // Flipping by twice (offset + half box) mirrors the centre to the opposite side of
                // the pin; e.g. offset 14 and half box 35 move it by 98 pixels.
                int iOffsetDouble = (offset + textBoxSize) * 2;

                // toggle X axis
                if (oLocation.x < bounds.left) {
                    // Only the centre is tested, so a box whose edge alone crosses the boundary is
                    // not moved, and one flip may still leave it outside.
                    oLocation.x += iOffsetDouble;
                } else if (oLocation.x > bounds.right) {
                    oLocation.x -= iOffsetDouble;
                }

                // toggle Y axis
                if (oLocation.y < bounds.top) {
                    oLocation.y += iOffsetDouble;
                } else if (oLocation.y > bounds.bottom) {
                    oLocation.y -= iOffsetDouble;
                }
            }

            // check if connecting lines between the point and the box should be drawn
            if (m_drawConnectingLine) {
                // Drawn before the background so the box covers the end of the line at its centre.
                canvas.drawLine(point.x, point.y, oLocation.x, oLocation.y, m_connectorPaint);
            }

            // checks that the background of the annotation has been defined
            if (m_drawable != null) {
                // draw the background
                m_drawable.setBounds(oLocation.x - textBoxSize, oLocation.y - textBoxSize, oLocation.x + textBoxSize, oLocation.y + textBoxSize);
                m_drawable.draw(canvas);
            }

            // draw the text
            canvas.drawText(m_text, oLocation.x, oLocation.y + (rect.height() / 2), m_textPaint);
        }
    }

}
