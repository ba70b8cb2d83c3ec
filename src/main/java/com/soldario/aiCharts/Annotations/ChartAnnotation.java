package com.soldario.aiCharts.Annotations;

import android.graphics.Canvas;

import com.soldario.aiCharts.Base.ChartEngine;

/**
 * Abstract class that can be used to define annotation.
 * 
 */
public abstract class ChartAnnotation {

    /** The m_annotationposition. */
    private ChartAnnotationPosition m_annotationposition;
    
    /** The m_offset. */
    protected int m_offset;
    
    /** The m_description. */
    protected String m_description;
    
    /**
     * The offset is a distance in pixels between the pin point and the annotation; only subclasses
     * read it when drawing, so changing it takes effect on the next draw.
     */
    public void setOffset(int offset){
        if (m_offset != offset){
            m_offset = offset;
        }
    }
    
    public int getOffset(){
        return  m_offset;
    }
    
    /**
     * Gets the position.
     * 
     * @return the position
     */
    public ChartAnnotationPosition getPosition(){
        return m_annotationposition;
    }
    
    /**
     * Sets the position.
     * 
     * @param annotationposition the new position
     */
    public void setPosition(ChartAnnotationPosition annotationposition){
        // Throws NullPointerException when the argument is null, so a position can be replaced but
        // never cleared through this setter.
        if (!annotationposition.equals(m_annotationposition)) {
            m_annotationposition = annotationposition;
        }
    }
     
    /**
     * Sets the description.
     * 
     * @param description the new description
     */
    public void setDescription(String description){
        // Null-aware comparison, so a null description can be set or replaced without an
        // exception.
        if (m_description == null ? description != null : !m_description.equals(description)) 
        {
            m_description = description;
        }
    }
    
    /**
     * Gets the description.
     * 
     * @return the description
     */
    public String getDescription(){
        return m_description;
    }
    
    /**
     * Method that performs actual annotation drawing.
     * 
     * @param canvas the canvas
     * @param chartEngine the chart engine
     */
    public abstract void draw(Canvas canvas, ChartEngine chartEngine);
}
