package com.soldario.aiCharts.Annotations;

import android.graphics.PointF;
import android.graphics.Rect;

import com.soldario.aiCharts.Base.ChartArea;
import com.soldario.aiCharts.Base.ChartEngine;
import com.soldario.aiCharts.Base.ChartLegend;
import com.soldario.aiCharts.Base.ChartPoint;
import com.soldario.aiCharts.Base.ChartSeries;
import com.soldario.aiCharts.Base.ChartTransform;

/**
 * Abstract class defining the position of the ChartAnnotation.
 * Here we defined two basic types of the positioning: 1st by {@link #absolute(PointF)} and 2nd by {@link #relativeToSeries(String, int)}.
 * 
 */
public abstract class ChartAnnotationPosition {

    /** The Constant ABSOLUTE_BY_CHART. */
    private static final int ABSOLUTE_BY_CHART = 0;
    
    /** The Constant ABSOLUTE_BY_AREA. */
    private static final int ABSOLUTE_BY_AREA = 1;
    
    /** The Constant ABSOLUTE_BY_LEGEND. */
    private static final int ABSOLUTE_BY_LEGEND = 2;

    /**
     * Gets the pin.
     * 
     * @param oEngine the o engine
     * @return the pin
     */
    protected abstract PointF getPin(ChartEngine oEngine);
    
    /**
     * Defines {@link AbsoluteAnnotationPosition}.
     * 
     * @param point the point value
     * @return result object
     */
    public static ChartAnnotationPosition absolute(PointF point) {
        // Coordinates are relative to the whole chart image and are returned unchanged by getPin.
        return new ChartAnnotationPosition.AbsoluteAnnotationPosition(point);
    }

    /**
     * Defines annotation position related to the Chart Area.
     * 
     * @param point the point
     * @param areaName the area name
     * @return the chart annotation position
     */
    public static ChartAnnotationPosition absoluteByArea(PointF point, String areaName) {
        // The point is added to the top-left corner of the named area's bounds, e.g. area at
        // (40,20) plus point (10,5) gives a pin of (50,25).
        return new ChartAnnotationPosition.AbsoluteAnnotationPosition(point, areaName, ABSOLUTE_BY_AREA);
    }

    /**
     * Defines annotation position related to the Legend.
     * 
     * @param point the point
     * @param legendName the legend name
     * @return the chart annotation position
     */
    public static ChartAnnotationPosition absoluteByLegend(PointF point, String legendName) {
        // The point is added to the top-left corner of the named legend's bounds, in the same way
        // as for an area.
        return new ChartAnnotationPosition.AbsoluteAnnotationPosition(point, legendName, ABSOLUTE_BY_LEGEND);
    }
    
    /**
     * Defines {@link SeriesAnnotationPosition}.
     * 
     * @param seriesName the series name
     * @param pointIndex the point index
     * @return result object
     */
    public static ChartAnnotationPosition relativeToSeries(String seriesName, int pointIndex) {
        // A negative or out-of-range index, or an unknown series name, makes getPin return null,
        // and the annotation is then not drawn.
        return new ChartAnnotationPosition.SeriesAnnotationPosition(seriesName, pointIndex);
    }

    /**
     * Static class for the definition of the absolute position.
     *
     * The Point coordinates depends on the m_ownerType value:<br> 
     *     
     *     1. ABSOLUTE_BY_CHART - Position is calculated using Chart Image relative coordinates.<br>
     *     2. ABSOLUTE_BY_AREA  - Position is calculated using Area Bounds relative coordinates.<br>
     *     3. ABSOLUTE_BY_LEGEND- Position is calculated using Legend Bounds relative coordinates. 
     *     
     */
    static class AbsoluteAnnotationPosition extends ChartAnnotationPosition {
        
        /** The m_pin point. */
        private PointF m_pinPoint;
        
        /** The m_ownerName. */
        private String m_ownerName;
        
        /** The m_owner type. */
        private int m_ownerType;

        /**
         * Instantiates a new absolute annotation position.
         * 
         * @param pinPoint the pin point
         * @param ownerName the m_ownerName
         * @param ownerType the m_ownerType
         */
        public AbsoluteAnnotationPosition(PointF pinPoint, String ownerName, int ownerType) {
            m_pinPoint = pinPoint;
            m_ownerName = ownerName;
            m_ownerType = ownerType;
        }

        /**
         * Instantiates a new absolute annotation position.
         * 
         * @param pinPoint the pin point
         */
        public AbsoluteAnnotationPosition(PointF pinPoint) {
            // No owner name is needed, since ABSOLUTE_BY_CHART never looks up an owner.
            this(pinPoint, null, ChartAnnotationPosition.ABSOLUTE_BY_CHART);
        }

        /**
         * Returns null when the named area or legend is missing, or when the owner type matches no
         * case; callers must skip drawing in that case.
         */
        @Override
        protected PointF getPin(ChartEngine chartEngine) {
            // pin point stays null when the owner can't be found
            PointF oPin = null;

            // check the owner type and update pin point
            switch (m_ownerType) {
                case ABSOLUTE_BY_CHART:
                    // The stored point object itself is returned, not a copy, so changes made by
                    // the caller show through.
                    oPin = m_pinPoint;
                    break;

                case ABSOLUTE_BY_AREA:
                    // The lookup happens on every draw, so an area added or renamed later is
                    // picked up without rebuilding this position.
                    ChartArea foundArea = chartEngine.getAreas().get(m_ownerName);

                    // check is area found and update pin coordinated 
                    if (foundArea != null) {
                        Rect oAreaRect = foundArea.getBounds();
                        // A new point is built each time so the stored relative point is never
                        // moved.
                        oPin = new PointF(oAreaRect.left + m_pinPoint.x, oAreaRect.top + m_pinPoint.y);
                    }
                    break;

                case ABSOLUTE_BY_LEGEND:
                    ChartLegend chartLegend = chartEngine.getLegends().get(m_ownerName);

                    // check is legend found and update pin coordinated 
                    if (chartLegend != null) {
                        Rect rect = chartLegend.getBounds();
                        oPin = new PointF(rect.left + m_pinPoint.x, rect.top + m_pinPoint.y);
                    }
                    break;
            }

            return oPin;
        }
    }
    
    /**
     * Relative to series position class.
     * Pin point can be calculated according to the ChartAnnotation related Series point,
     * that's been identified by unique series name and DataPoint index number in the {@link #m_seriesName} series.
     *
     */
    static class SeriesAnnotationPosition extends ChartAnnotationPosition {

        /** The m_point index. */
        private int m_pointIndex = -1;
        
        /** The m_series name. */
        private String m_seriesName;

        /**
         * Instantiates a new series annotation position.
         * 
         * @param seriesName the m_series name
         * @param pointIndex the m_point index
         */
        public SeriesAnnotationPosition(String seriesName, int pointIndex) {
            m_seriesName = seriesName;
            m_pointIndex = pointIndex;
        }

        /**
         * Maps a data point to canvas coordinates using the series' own transform, so the pin
         * follows the series when the axes or the area change.
         */
        @Override
        protected PointF getPin(ChartEngine oEngine) {
            PointF oPointF = null;
            ChartSeries oSeries = oEngine.getSeries().get(m_seriesName);

            // check m_points count and update pin coordinated 
            if (m_pointIndex >= 0 && (oSeries != null && oSeries.getPoints().size() > m_pointIndex)) {
                PointF oDestPoint = new PointF();
                ChartPoint oPoint = oSeries.getPoints().get(m_pointIndex);
                // Uses the Y value chosen by the series' point declaration, since a point may
                // carry several Y values.
                int v = oSeries.getPointDeclaration().YValueIndex; 
                ChartTransform chartTransform = ChartTransform.create(oSeries);
                chartTransform.getPoint(oPoint.getX(), oPoint.getY(v), oDestPoint);
                oPointF = oDestPoint;
            }

            return oPointF;
        }

    }

}
