package com.soldario.aiCharts.Base;

import android.content.res.Resources;
import android.util.AttributeSet;

import com.soldario.aiCharts.Types.ChartLineType;

import java.util.Arrays;
import java.util.Comparator;

/**
 * A series of points drawn by its chart type in an area of the chart. Its formatting is the base
 * of its points' formatting; a series without a colour of its own takes the palette's colour for
 * its index.
 */
public class ChartSeries extends ChartPointAttributes implements INamedChartItem {

    /**
     * Arrays.sort on objects is stable, so points with equal x keep their insertion order.
     */
    private static final Comparator<ChartPoint> c_byX = new Comparator<ChartPoint>() {
        @Override
        public int compare(ChartPoint a, ChartPoint b) {
            return Double.compare(a.m_x, b.m_x);
        }
    };

    private String m_name = null;

    private ChartType m_type;

    /** name of the area to draw in; null means the chart's first area */
    private String m_areaName = null;

    /** axes of the area other than its default ones, null for the defaults */
    private ChartAxis m_xAxis = null;
    private ChartAxis m_yAxis = null;

    private ChartEngine m_chart = null;

    private final ChartCollection<ChartPoint> m_points;

    /** the points sorted by x, built on demand */
    private ChartPoint[] m_pointsCache = null;

    private ChartPointDeclaration m_pointDeclaration = null;

    public ChartSeries(String name, ChartType type) {
        m_name = name;
        // A null type falls back to a line type. setType refuses null.
        m_type = type != null ? type : new ChartLineType();

        m_points = new ChartCollection<ChartPoint>(new ChartCollection.IChangeListener<ChartPoint>() {
            @Override
            public void onChanged(ChartPoint item, ChartPoint prevItem, int index) {
                // The old point is detached only while it still belongs to this series. A point
                // already moved elsewhere keeps its new series.
                if (prevItem != null && prevItem.getSeries() == ChartSeries.this) {
                    prevItem.setSeries(null);
                }
                if (item != null) {
                    // The new point takes this series as its formatting base and its chart.
                    item.setSeries(ChartSeries.this);
                }
                // Every add, replace or removal drops the sorted cache.
                onPointsChanged();
            }
        });
    }

    public ChartSeries(ChartType type) {
        this(null, type);
    }

    public ChartSeries() {
        this(null, null);
    }

    @Override
    public String getName() {
        return m_name;
    }

    @Override
    public void setName(String name) {
        // A name is checked only while the series is in a chart and the name really changes, so
        // keeping the same name can't clash with itself.
        if (m_chart != null && !equalNames(name, m_name)) {
            m_chart.getSeries().validateName(name);
        }
        // This is assigned only after validation, so a rejected rename leaves the old name.
        m_name = name;
        notifyChart(ChartEngine.NOTIFY_SERIES_DATA);
    }

    public ChartType getType() {
        return m_type;
    }

    public void setType(ChartType type) {
        if (type == null) {
            throw new NullPointerException("type");
        }
        // Setting the same type does nothing. A new type drops the declaration, because it is
        // built from the type's usages.
        if (m_type != type) {
            m_type = type;
            m_pointDeclaration = null;
            notifyChart(ChartEngine.NOTIFY_SERIES_DATA);
        }
    }

    public void setArea(String areaName) {
        m_areaName = areaName;
        // Moving to another area is reported as a change of the series collection, not of its
        // data.
        notifyChart(ChartEngine.NOTIFY_SERIES_COLLECTION);
    }

    /** The area the series is drawn in, or null when the chart has none (or not the named one). */
    public ChartArea getAreaInst() {
        if (m_chart == null) {
            return null;
        }

        final ChartNamedCollection<ChartArea> areas = m_chart.getAreas();
        if (m_areaName != null) {
            // A named area that doesn't exist gives null, not the first area.
            return areas.get(m_areaName);
        }
        return areas.size() > 0 ? areas.get(0) : null;
    }

    /** The x axis the series is scaled on: its own, else the area's default x axis. */
    public ChartAxis getActualXAxis() {
        if (m_xAxis != null) {
            return m_xAxis;
        }
        final ChartArea area = getAreaInst();
        return area != null ? area.getDefaultXAxis() : null;
    }

    /** The y axis the series is scaled on: its own, else the area's default y axis. */
    public ChartAxis getActualYAxis() {
        if (m_yAxis != null) {
            return m_yAxis;
        }
        final ChartArea area = getAreaInst();
        return area != null ? area.getDefaultYAxis() : null;
    }

    /** The points in the order they were added. */
    public ChartCollection<ChartPoint> getPoints() {
        return m_points;
    }

    /** The points sorted by x (a cached copy; don't change it). */
    public ChartPoint[] getPointsCache() {
        if (m_pointsCache == null) {
            // The sorted copy lives until onPointsChanged clears it.
            final ChartPoint[] cache = m_points.toArray(new ChartPoint[m_points.size()]);
            Arrays.sort(cache, c_byX);
            m_pointsCache = cache;
        }
        return m_pointsCache;
    }

    public ChartPointDeclaration getPointDeclaration() {
        if (m_pointDeclaration == null) {
            // Built on first use and rebuilt only after setType clears it.
            m_pointDeclaration = new ChartPointDeclaration(m_type.getRequiredUsages());
        }
        return m_pointDeclaration;
    }

    /** Range of the x values, as the chart type extends it (e.g. room for columns). */
    public DoubleRange getXRange() {
        return m_type.getXRange(this);
    }

    /** Range of the y values as drawn; types drawn from the origin always hold 0. */
    public DoubleRange getYRange() {
        DoubleRange range = m_type.getYRange(this);
        if (m_type.isOriginDependent()) {
            // A column type with values 5..9 gets the range 0..9.
            range = range.include(0d);
        }
        return range;
    }

    @Override
    protected Integer getLocalBackColor() {
        final Integer color = super.getLocalBackColor();
        // The palette colour follows the series' index in the chart. Removing an earlier series
        // shifts the colours of the later ones.
        if (color == null && m_chart != null && m_chart.getPalette() != null) {
            return m_chart.getPalette().getColor(m_chart.getSeries().indexOf(this));
        }
        return color;
    }

    @Override
    protected ChartEngine getChart() {
        return m_chart;
    }

    @Override
    protected void setChart(ChartEngine chart) {
        m_chart = chart;
        super.setChart(chart);
        // Points get the chart too, so their formatting changes reach it.
        for (int i = 0, n = m_points.size(); i < n; i++) {
            m_points.get(i).setChart(chart);
        }
    }

    @Override
    protected void onChanged(int action, Object key, Object value) {
        notifyChart(ChartEngine.NOTIFY_SERIES_DATA);
    }

    /** [internal] the points or their values changed */
    protected void onPointsChanged() {
        m_pointsCache = null;
        notifyChart(ChartEngine.NOTIFY_SERIES_DATA);
    }

    private void notifyChart(int cause) {
        if (m_chart != null) {
            m_chart.notify(cause);
        }
    }

    private static boolean equalNames(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    protected void inflateAttributes(Resources resources, String attName, int index, AttributeSet attrs) {
        if ("name".equalsIgnoreCase(attName)) {
            setName(attrs.getAttributeValue(index));
        } else if ("type".equalsIgnoreCase(attName)) {
            setType(ChartType.fromName(attrs.getAttributeValue(index)));
        } else if ("area".equalsIgnoreCase(attName)) {
            setArea(attrs.getAttributeValue(index));
        } else {
            super.inflateAttributes(resources, attName, index, attrs);
        }
    }

    @Override
    protected ChartElement inflateBeginTag(String tagName) {
        if ("point".equalsIgnoreCase(tagName)) {
            final ChartPoint point = new ChartPoint();
            // The point is added before its own attributes are read, so it already belongs to the
            // series while they are inflated.
            m_points.add(point);
            return point;
        }
        return null;
    }

    @Override
    public String toString() {
        return "ChartSeries(" + m_name + ", " + m_type.getName() + ", " + m_points.size() + " points)";
    }
}
