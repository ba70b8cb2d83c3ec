/*
 * Keeps one plotting region of a chart. It picks the series that belong to it, scales and places
 * its axes around a series rectangle, paints backgrounds, grid, series, axes and markers in that
 * order, and answers hit tests. Setters and chart notifications call invalidate, which ORs refresh
 * or relayout bits into m_flags and asks the owning chart to redraw. draw and getSeriesBounds then
 * call ensureLayout, which runs ensureRefresh first; refresh rebuilds the visible series and the
 * auto axis ranges. doMeasure then shrinks the content rectangle by axis thickness, and doLayout
 * places each axis against m_seriesBounds. refresh also clears the cached minimum X distance and
 * side-by-side slot list, and setChart must attach the area before refresh can find any series.
 */
package com.soldario.aiCharts.Base;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.soldario.aiCharts.Enums.CoordinateSystem;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The ChartArea class renders on the chart for plotting series.
 * 
 * @see ChartSeries
 */
public final class ChartArea extends ChartElement implements INamedChartItem, ILayout.IElement {

    /**
     * Groups visible side-by-side series into slots: a non-stacked series is its own slot, while
     * stacked series share one slot per chart type class and stack group; getSbsItems builds a
     * deduplicated list of these.
     */
    static class SideBySideItem {
        public final ChartSeries series;
        public final Class<? extends ChartType> type;
        public final String group;

        public SideBySideItem(ChartSeries s) {
            final ChartType t = s.getType();

            // Leaving series null for stacked series makes equals fall back to comparing type and
            // group, so two stacked series of the same type class, both in group "a", count as one
            // item.
            series = (t.isStacked() ? null : s);
            type = t.getClass();
            // The group comes from a series attribute and may be null; a null group matches only
            // another null group.
            group = s.getAttribute(ChartType.INTERNAL_STACK_GROUP);
        }

        /**
         * This also matches a bare ChartSeries by the same rules, so a list of items can be
         * searched with a series. Groups are compared by String.equals.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof SideBySideItem) {
                SideBySideItem o = (SideBySideItem) obj;

                // When this item holds a series, only identity with the other item's series
                // counts, so a non-stacked item never equals a stacked one whose series is null.
                if (series != null) {
                    return series == o.series;
                } else if (type != o.type) {
                    return false;
                } else if (group == null ? o.group != null : !group.equals(o.group)) {
                    return false;
                }

                return true;
            } else if (obj instanceof ChartSeries) {
                final ChartSeries s = (ChartSeries) obj;

                if (series != null) {
                    return series == s;
                }
                // Types match by exact runtime class, so a subclass of a chart type forms a
                // separate slot.
                if (type != s.getType().getClass()) {
                    return false;
                }
                // Same comparison of the group as for two items above.
                if (group == null ? s.getAttribute(ChartType.INTERNAL_STACK_GROUP) != null
                        : !group.equals(s.getAttribute(ChartType.INTERNAL_STACK_GROUP))) {
                    return false;
                }

                return true;
            }

            return false;
        }
    }

    /**
     * Bits of m_flags: FLAG_RELAYOUT makes ensureLayout measure and place the axes again,
     * FLAG_REFRESH makes ensureRefresh reselect series and rescale axes, and FLAG_ALL sets both.
     */
    @SuppressWarnings("MagicNumber")
    protected static final int FLAG_NONE = 0x0000;
    @SuppressWarnings("MagicNumber")
    protected static final int FLAG_RELAYOUT = 0x0001;
    @SuppressWarnings("MagicNumber")
    protected static final int FLAG_REFRESH = 0x0002;
    @SuppressWarnings("MagicNumber")
    protected static final int FLAG_ALL = FLAG_RELAYOUT | FLAG_REFRESH;

    /** the area's unique name */
    private String m_name = null;

    /** the default X axis */
    private ChartAxis m_defaultXAxis = null;
    /** the default Y axis */
    private ChartAxis m_defaultYAxis = null;

    /** the list of axes */
    private ChartCollection<ChartAxis> m_allAxes = null;

    /** the chart area background */
    private Drawable m_background = null;
    /** the grid background */
    private Drawable m_gridBackground = null;

    // [internal] - so they can be easely used by ChartSeries
    /** The series */
    protected ChartSeries m_primarySeries = null;
    /**
     * Series drawn in this area, primary first, rebuilt by refresh; list order is drawing order,
     * so later series paint over earlier ones.
     */
    protected final ArrayList<ChartSeries> m_visibleSeries = new ArrayList<ChartSeries>();

    /**
     * Cached result of getMinXDistance; NaN means not computed yet, and refresh resets it to NaN.
     */
    private double m_minXDistance = Double.NaN;
    /**
     * Cached result of getSbsItems; null means not built yet, and refresh resets it to null.
     */
    private ArrayList<SideBySideItem> m_sbsItems;

    /** flag indicating that chart has been automatically laid out */
    private boolean m_autoLayout = true;
    /** the area's padding */
    private final Rect m_padding = new Rect();
    /** the area's bounds */
    private final Rect m_bounds = new Rect();
    /** the series bounds */
    private final Rect m_seriesBounds = new Rect(0, 0, 0, 0);

    /** prevent recursive layout */
    private boolean m_updating = false;

    /**
     * Owning chart, set through setChart; while it is null, refresh finds no series and invalidate
     * only sets flags.
     */
    private ChartEngine m_chart = null;

    /**
     * Starts with both bits set so the first draw or getSeriesBounds both refreshes and lays out.
     */
    private int m_flags = FLAG_ALL;

    /** [internal] regions of ChartArea */
    protected final Hashtable<Region, Object> Regions = new Hashtable<Region, Object>();

    /**
     * Registered on the owning chart in setChart; the two cause codes tested here mark both
     * refresh and relayout as needed, and every other cause is ignored.
     */
    private final INotificationListener m_notificationListener = new INotificationListener() {

        @Override
        public void onNotify(int cause) {
            if ((16 == cause) || (64 == cause)) {
                ChartArea.this.invalidate(FLAG_ALL);
            }
        }
    };

    /**
     * Initializes a new instance of the {@link ChartArea}.
     * 
     * @param defaultXAxis the default x axis.
     * @param defaultYAxis the default y axis.
     */
    public ChartArea(ChartAxis defaultXAxis, ChartAxis defaultYAxis) {
        // The collection callback attaches its first argument to this area and detaches its
        // second, keeping each axis's area reference in step with the list.
        m_allAxes = new ChartCollection<ChartAxis>(new ChartCollection.IChangeListener<ChartAxis>() {
            @Override
            public void onChanged(ChartAxis item1, ChartAxis item2, int index) {
                if (item1 != null) {
                    item1.setArea(ChartArea.this);
                }
                if (item2 != null) {
                    item2.setArea(null);
                }
            }
        });

        m_defaultXAxis = defaultXAxis;
        m_defaultYAxis = defaultYAxis;

        // Both defaults go into the axes list here, so measuring, drawing and hit testing walk
        // them along with any added axes.
        m_allAxes.add(m_defaultXAxis);
        m_allAxes.add(m_defaultYAxis);
    }

    public ChartArea() {
        // The parameterless form supplies a bottom X axis and a left Y axis.
        this(new ChartAxis(ChartAxis.Position.Bottom), new ChartAxis(ChartAxis.Position.Left));
    }

    /**
     * Initializes a new instance of the {@link ChartArea} with a predefined name.
     * 
     * @param name the area name.
     */
    public ChartArea(String name) {
        this();

        setName(name);
    }

    @Override
    public String getName() {
        return m_name;
    }

    @Override
    public void setName(String value) {
        // Reading the field once into a local keeps the null check and the call on the same
        // object.
        final ChartEngine chart = m_chart;

        if (null != chart) {
            // Validation against the chart's areas runs before the name is stored; without a chart
            // no check is made.
            chart.getAreas().validateName(value);
        }

        m_name = value;
        invalidate(FLAG_ALL);
    }

    /**
     * Sets the grid background.
     * 
     * @param value the grid background.
     */
    public void setGridBackground(Drawable value) {
        // No invalidation is requested; the new drawable is used from the next draw.
        m_gridBackground = value;
    }

    /**
     * Gets the grid background.
     * 
     * @return grid background.
     */
    public Drawable getGridBackground() {
        return m_gridBackground;
    }

    /**
     * Sets the area background (includes labels and axes).
     * 
     * @param value the background.
     */
    public void setBackground(Drawable value) {
        m_background = value;
    }

    /**
     * Gets the area background.
     * 
     * @return background.
     */
    public Drawable getBackground() {
        return m_background;
    }

    /**
     * Gets the default X axis.
     * 
     * @return default X axis.
     */
    public ChartAxis getDefaultXAxis() {
        return m_defaultXAxis;
    }

    /**
     * Sets the default X axis.
     * 
     * @param value the default x axis.
     */
    public void setDefaultXAxis(ChartAxis value) {
        // Only the reference changes: the axes list keeps its old entries and no invalidation is
        // requested, so in Cartesian mode the new axis is measured, laid out and drawn only if it
        // is also in getAxes().
        m_defaultXAxis = value;
    }

    /**
     * Gets the default Y axis.
     * 
     * @return the default y axis.
     */
    public ChartAxis getDefaultYAxis() {
        return m_defaultYAxis;
    }

    /**
     * Sets the default Y axis.
     * 
     * @param value to set.
     */
    public void setDefaultYAxis(ChartAxis value) {
        m_defaultYAxis = value;
    }

    /**
     * Returns a rectangle that represents the area bound.
     * 
     * @return area bounds.
     */
    public Rect getBounds() {
        // Returns the live rectangle rather than a copy, so a caller that edits it moves the area
        // without setting the relayout flag.
        return m_bounds;
    }

    /**
     * Gets the area series bounds.
     * 
     * @return series bounds.
     */
    public Rect getSeriesBounds() {
        // Layout runs first so the returned rectangle reflects any pending refresh or relayout;
        // the field itself is returned.
        ensureLayout();

        return m_seriesBounds;
    }

    /**
     * Sets the area bounds, preventing recalculation.
     * 
     * @param bounds the area bounds (or null for auto-layout).
     */
    public void setBounds(Rect bounds) {
        // A null argument only re-enables auto layout; the previous bounds stay in m_bounds until
        // the next layout call.
        if (null == bounds) {
            m_autoLayout = true;
        } else {
            // layout stores the rectangle and sets the relayout flag; auto layout is switched off
            // afterwards, so isAutoLayout reports false from then on.
            layout(bounds);
            m_autoLayout = false; // turn-off auto-layout
        }

        if (null != m_chart) {
            m_chart.invalidate(1);
        }
    }

    /** Sets the padding values for all sides of the area */
    public void setPadding(int all) {
        m_padding.set(all, all, all, all);

        // Padding changes only the space given to axes and series, so a relayout is requested but
        // no series refresh.
        invalidate(FLAG_RELAYOUT);
    }

    /** Sets the padding values for all sides of the area */
    public void setPadding(int left, int top, int right, int bottom) {
        m_padding.set(left, top, right, bottom);

        invalidate(FLAG_RELAYOUT);
    }

    /**
     * Copies the padding into the caller's rectangle; a null argument is ignored.
     */
    public void getPadding(Rect res) {
        if (null != res) {
            res.set(m_padding);
        }
    }

    /**
     * Gets the list of axes.
     * 
     * @return the axes.
     */
    public List<ChartAxis> getAxes() {
        return m_allAxes;
    }

    public CoordinateSystem getCoordinateSystem() {
        // With no primary series the area reports no coordinate system; otherwise the primary
        // series' chart type decides it.
        return m_primarySeries == null ? CoordinateSystem.None : m_primarySeries.getType().getRequiredCoordinateSystem();
    }

    /**
     * The area takes no size request; its rectangle arrives through layout or setBounds.
     */
    @Override
    public void measure(android.graphics.Point availableSpace) {
        // ignore it
    }

    @Override
    public void layout(android.graphics.Rect position) {
        // Copies the position and marks a relayout; the chart is not notified here.
        m_bounds.set(position);

        m_flags |= FLAG_RELAYOUT;
    }

    protected boolean isAutoLayout() {
        return m_autoLayout;
    }

    protected void draw(Canvas canvas) {
        // Refresh and layout run before painting so the series bounds and axis positions used
        // below are current.
        ensureLayout();

        // clears hit-test data before each draw operation
        Regions.clear();

        // The area background covers the whole area bounds, including axes and labels, and is
        // painted even when no series is attached.
        if (null != m_background) {
            m_background.setBounds(m_bounds);
            m_background.draw(canvas);
        }

        final CoordinateSystem chartType = (null == m_primarySeries) ? CoordinateSystem.None : m_primarySeries.getType()
                .getRequiredCoordinateSystem();
        final ChartCollection<ChartAxis> axisCollection = m_allAxes;
        final int totalAxes = axisCollection.size();

        // Without a primary series, drawing stops after the background: no grid, series or axes.
        if (null == m_primarySeries) {
            return;
        }

        if (chartType == CoordinateSystem.Cartesian) {
            // 1. DRAW THE GRID

            // Whole Graph Grid Background ONCE (UNDER ALL AXIS & ~OVER AREA BACKGROUND)
            if (null != m_gridBackground) {
                m_gridBackground.setBounds(m_seriesBounds);
                m_gridBackground.draw(canvas);
            }

            // Draw Cartesian Grid
            for (int i = 0; i < totalAxes; i++) {
                final ChartAxis axis = axisCollection.get(i);
                if (axis.getGridVisible()) {
                    axis.drawCartesianGrid(canvas, m_seriesBounds);
                }
            }

            // Draw Striplines
            for (int i = 0; i < totalAxes; i++) {
                // Striplines are painted for every axis, whatever its grid visibility, after all
                // grids.
                axisCollection.get(i).drawStriplines(canvas, m_seriesBounds);
            }

        } else if (chartType == CoordinateSystem.Polar) {
            // Whole Polar Graph Grid Background ONCE (only across circle area)
            if (null != m_gridBackground) {
                // The circle is centred on the series bounds with radius half the shorter side:
                // bounds of 300x200 give a radius of 100, so the grid background fills only that
                // disc.
                final Path path = new Path();
                final float radius = 0.5f * Math.min(m_seriesBounds.width(), m_seriesBounds.height());

                path.addCircle(m_seriesBounds.centerX(), m_seriesBounds.centerY(), radius, Path.Direction.CW);

                // Now clip the outer circle
                canvas.save(Canvas.CLIP_SAVE_FLAG);
                canvas.clipPath(path);

                m_gridBackground.setBounds(m_seriesBounds);
                m_gridBackground.draw(canvas);

                // Restoring removes the circular clip so the series and axes below are not limited
                // to the disc.
                canvas.restore();
            }

            for (int i = 0; i < totalAxes; i++) {
                final ChartAxis axis = axisCollection.get(i);
                if (axis.getGridVisible()) {
                    // The last argument is true only for the default X axis, the same axis that
                    // step 3 draws with drawPolar.
                    axis.drawPolarGrid(canvas, m_seriesBounds, axis == m_defaultXAxis);
                }
            }
        }

        // 2. DRAW THE SERIES
        final ChartRenderArgs[] commands = new ChartRenderArgs[m_visibleSeries.size()];

        // prepare the drawing commands
        for (int i = 0, end = m_visibleSeries.size(); i < end; i++) {
            final ChartSeries s = m_visibleSeries.get(i);

            // Render arguments are built once per series before clipping and reused for markers in
            // step 4.
            commands[i] = ChartRenderArgs.create(canvas, s, m_seriesBounds);
        }

        // prepare area with bounds for rendering
        canvas.save(Canvas.CLIP_SAVE_FLAG);
        // Series drawing is clipped to the series bounds, so points outside the axis range do not
        // spill over the axes.
        canvas.clipRect(m_seriesBounds);

        for (int i = 0, end = commands.length; i < end; i++) {
            commands[i].draw();
        }

        // cleanup rendering
        canvas.restore();

        // 3. DRAW AXES HELPERS
        if (chartType == CoordinateSystem.Cartesian) {
            for (int i = 0; i < totalAxes; i++) {
                final ChartAxis axis = axisCollection.get(i);
                if (axis.isVisible()) {
                    axis.drawCartesian(canvas);
                }
            }
        } else if (chartType == CoordinateSystem.Polar) {
            for (int i = 0; i < totalAxes; i++) {
                final ChartAxis axis = axisCollection.get(i);

                // In polar mode only the default X axis is drawn as a polar axis; every other
                // visible axis is drawn as a straight axis, placed from the centre by doLayout.
                if (axis == m_defaultXAxis) {
                    if (axis.isVisible()) {
                        axis.drawPolar(canvas);
                    }
                } else {
                    if (axis.isVisible()) {
                        axis.drawCartesian(canvas);
                    }
                }
            }
        }

        // 4. DRAW MARKS & MARKERS
        for (int i = 0, end = commands.length; i < end; i++) {
            // Markers are drawn last and outside the clip, so they sit above the axes and may
            // extend past the series bounds.
            commands[i].drawMarkers();
        }
    }

    /**
     * Processes collected data.
     */
    public void refresh() {
        // The caches are cleared first so getMinXDistance and getSbsItems are recomputed from the
        // new series list; this happens even when no chart is attached.
        m_primarySeries = null;
        m_visibleSeries.clear();
        m_minXDistance = Double.NaN;
        m_sbsItems = null;

        if (null == m_chart) {
            return;
        }

        final ChartNamedCollection<ChartSeries> serieses = m_chart.getSeries();
        final int totalSeries = serieses.size();

        // получим все серии, которые привязаны к данной Области
        for (int i = 0; i < totalSeries; i++) {
            final ChartSeries s = serieses.get(i);
            if (s.getAreaInst() == this) {
                // The first series in chart order that targets this area becomes the primary
                // series and fixes the coordinate system.
                if (m_primarySeries == null) {
                    m_primarySeries = s;
                    m_visibleSeries.add(s);
                } else {
                    // A later series is kept only when compatibility holds both ways, so a series
                    // whose type accepts the primary's type but not the reverse is left out.
                    if (m_primarySeries.getType().isCompatible(s.getType()) && s.getType().isCompatible(m_primarySeries.getType())) {
                        m_visibleSeries.add(s);
                    }
                }
            }
        }

        // наладим для серий их оси
        if ((null != m_primarySeries) && (m_primarySeries.getType().getRequiredCoordinateSystem() != CoordinateSystem.None)) {
            final ChartCollection<ChartAxis> axisCollection = m_allAxes;
            final int totalAxes = axisCollection.size();

            for (int i = 0; i < totalAxes; i++) {
                final ChartAxis axis = axisCollection.get(i);
                // Only auto-scaled axes get a new range; other axes keep theirs, and nothing is
                // computed when the primary type needs no coordinate system.
                if (axis.getScale().isAuto()) {
                    computeAxisRange(axis);
                }
            }
        }
    }

    /**
     * Axes are tested only when a coordinate system is in use, then every region recorded during
     * the last draw; axes come first and regions follow in Hashtable order, which is unspecified.
     */
    protected List<Object> hitTest(int clientX, int clientY) {
        final ArrayList<Object> result = new ArrayList<Object>();

        if (getCoordinateSystem() != CoordinateSystem.None) {
            for (final ChartAxis a : m_allAxes) {
                if (a.getBounds().contains(clientX, clientY)) {
                    result.add(a);
                }
            }
        }

        // now lookup each area region
        for (final Region region : Regions.keySet()) {
            if (region.contains(clientX, clientY)) {
                result.add(Regions.get(region));
            }
        }

        return result;
    }

    protected void setChart(ChartEngine value) {
        // Only an actual change moves the listener from the old chart to the new one; flags reset
        // to FLAG_ALL so the next draw refreshes against the new chart's series.
        if (m_chart != value) {
            if (null != m_chart) {
                m_chart.removeNotificationListener(m_notificationListener);
            }

            m_chart = value;
            m_flags = FLAG_ALL;

            if (null != value) {
                value.addNotificationListener(m_notificationListener);
            }
        }
    }

    @Override
    protected ChartEngine getChart() {
        return m_chart;
    }

    protected void invalidate(int mode) {
        // While ensureLayout runs, m_updating is true and calls here are dropped entirely, so
        // changes made while measuring or laying out axes neither set flags nor ask the chart to
        // redraw.
        if (!m_updating) {
            // OR keeps bits from earlier calls pending until ensureRefresh or ensureLayout clears
            // them.
            m_flags |= mode;

            if (m_chart != null) {
                m_chart.invalidate(0);
            }
        }
    }

    /**
     * Lays out axes around a series rectangle given by the caller, skipping doMeasure, padding and
     * the relayout bit; the refresh first supplies the primary series that doLayout() reads, so
     * the area needs at least one series.
     */
    protected void doLayout(Rect bounds) {
        ensureRefresh();

        m_seriesBounds.set(bounds);

        doLayout();
    }

    /**
     * Takes, for each visible series' point cache, the difference between each pair of consecutive
     * points with distinct X (next minus previous), and keeps the smallest; points at x = 0, 2, 3
     * give 1. With no such pair the result stays Double.MAX_VALUE, and it is cached until refresh.
     */
    double getMinXDistance() {
        if (Double.isNaN(m_minXDistance)) {
            double result = Double.MAX_VALUE;
            final int total = m_visibleSeries.size();

            for (int i = 0; i < total; i++) {
                final ChartSeries s = m_visibleSeries.get(i);
                final ChartPoint[] points = s.getPointsCache();

                ChartPoint last = null;

                for (final ChartPoint p : points) {
                    // Neighbours with the same X are skipped so duplicate X values never produce a
                    // zero distance.
                    if (null != last && last.m_x != p.m_x) {
                        result = Math.min(p.m_x - last.m_x, result);
                    }
                    last = p;
                }
            }

            m_minXDistance = result;
        }

        return m_minXDistance;
    }

    /**
     * Builds, once per refresh, the distinct slots among visible series whose type is
     * side-by-side, in visible-series order; contains uses SideBySideItem.equals to merge stacked
     * series of one type class and group.
     */
    ArrayList<SideBySideItem> getSbsItems() {

        if (null == m_sbsItems) {
            m_sbsItems = new ArrayList<ChartArea.SideBySideItem>();

            for (final ChartSeries s : m_visibleSeries) {
                if (s.getType().isSideBySide()) {
                    final SideBySideItem item = new SideBySideItem(s);

                    if (!m_sbsItems.contains(item)) {
                        m_sbsItems.add(item);
                    }
                }
            }
        }

        return m_sbsItems;
    }

    protected void ensureRefresh() {
        // Runs only when the refresh bit is set; the XOR then clears that bit alone, leaving a
        // pending relayout in place.
        if ((m_flags & FLAG_REFRESH) == FLAG_REFRESH) {
            refresh();

            m_flags ^= FLAG_REFRESH;
        }
    }

    /** ensure area layout */
    protected void ensureLayout() {
        ensureRefresh();

        // Set before the relayout check so invalidate calls triggered while measuring and laying
        // out are ignored.
        m_updating = true;

        if ((m_flags & FLAG_RELAYOUT) == FLAG_RELAYOUT) {

            // With no primary series there are no axes to place, but the relayout bit is still
            // cleared below.
            if (null != m_primarySeries) {
                // HACK: drawable may have padding (from bitmaps with 9-patch, for example)
                // we need to take into account those paddings.
                Rect bounds = m_bounds;

                if (null != m_background) {
                    final Rect pdd = new Rect();

                    m_background.getPadding(pdd);

                    bounds = new Rect();
                    bounds.left = m_bounds.left + pdd.left;
                    bounds.top = m_bounds.top + pdd.top;
                    bounds.right = m_bounds.right - pdd.right;
                    bounds.bottom = m_bounds.bottom - pdd.bottom;
                }

                // Background padding is removed first, then area padding: bounds 0,0,400,300 with
                // drawable padding 10 on each side and area padding 5 leave 15,15,385,285 for
                // doMeasure.
                doMeasure(bounds.left + m_padding.left, bounds.top + m_padding.top, bounds.right - m_padding.right,
                        bounds.bottom - m_padding.bottom);

                doLayout();
            }

            // XOR clears only the relayout bit, which is known to be set here.
            m_flags ^= FLAG_RELAYOUT;
        }

        m_updating = false;
    }

    /**
     * Turns the content rectangle into m_seriesBounds by reserving room for visible axes; doLayout
     * later places each axis in the room reserved here.
     */
    private void doMeasure(final int boundsLeft, final int boundsTop, final int boundsRight, final int boundsBottom) {
        final CoordinateSystem chartType = m_primarySeries.getType().getRequiredCoordinateSystem();

        int left = boundsLeft, top = boundsTop, right = boundsRight, bottom = boundsBottom;

        // w/h of remaining space
        final int remainingWidth = right - left;
        final int remainingHeight = bottom - top;

        if (chartType == CoordinateSystem.Cartesian) {
            final int totalAxes = m_allAxes.size();

            for (int i = 0; i < totalAxes; i++) {
                final ChartAxis axis = m_allAxes.get(i);

                if (axis.isVisible()) {
                    // Each visible edge axis is measured against the full content size, not the
                    // space left by earlier axes, and its returned thickness shrinks the series
                    // rectangle from its side; a Left axis measuring 40 moves left from 10 to 50,
                    // and a second measuring 30 moves it to 80.
                    switch (axis.getPosition()) {
                        case Left:
                            left += axis.measureCartesian(remainingWidth, remainingHeight);
                            break;
                        case Top:
                            top += axis.measureCartesian(remainingWidth, remainingHeight);
                            break;
                        case Right:
                            right -= axis.measureCartesian(remainingWidth, remainingHeight);
                            break;
                        case Bottom:
                            bottom -= axis.measureCartesian(remainingWidth, remainingHeight);
                            break;
                        case HorizontalCenter:
                        // Centre axes are measured but reserve no room, since they lie inside the
                        // series rectangle.
                        case VerticalCenter:
                            axis.measureCartesian(remainingWidth, remainingHeight);
                            break;
                    }
                }
            }

            m_seriesBounds.set(left, top, right, bottom);
        } else if (chartType == CoordinateSystem.Polar) {
            final int polarDiameter;
            // Centre of the content rectangle; the series square is built around it.
            final int horizontalCentralizingSpacing = left + (remainingWidth >> 1); // /2

            final int verticalCentralizingSpacing = top + (remainingHeight >> 1); // /2

            // Now how much space the circle will cover
            polarDiameter = Math.min(remainingWidth >> 1, remainingHeight >> 1);

            // Starts as half the shorter side: a 400x300 rectangle at 0,0 gives centre 200,150 and
            // 150, so the series bounds become 50,0 to 350,300. A visible default X axis replaces
            // this half-extent with its measurePolar result.
            int calculatedDiameter = polarDiameter;

            // Now if default x axis is enabled, lets calculate axis sizing and its circle, ASAP!
            if (m_defaultXAxis.isVisible()) {
                calculatedDiameter = (int) m_defaultXAxis.measurePolar(remainingWidth, remainingHeight);
            }

            for (final ChartAxis axis : m_allAxes) {
                if (axis.isVisible() && axis != m_defaultXAxis) {
                    // Other visible axes are measured against half the space, since doLayout runs
                    // them from the centre outward.
                    axis.measureCartesian(remainingWidth >> 1, remainingHeight >> 1);
                }
            }

            left = horizontalCentralizingSpacing - calculatedDiameter;
            right = horizontalCentralizingSpacing + calculatedDiameter;

            top = verticalCentralizingSpacing - calculatedDiameter;
            bottom = verticalCentralizingSpacing + calculatedDiameter;

            m_seriesBounds.set(left, top, right, bottom);
        } else {
            // [MS NOTE: Ignore for Non-Axis-Based Series Bounds Manipulation]
            m_seriesBounds.set(left, top, right, bottom);
        }
    }

    /** do layout */
    private void doLayout() {

        // Cursors start at the series edges; each edge axis is placed just outside its side's
        // cursor, which then moves outward by the axis's dimention.
        float lastAvailableLeft = m_seriesBounds.left;
        float lastAvailableTop = m_seriesBounds.top;
        float lastAvailableRight = m_seriesBounds.right;
        float lastAvailableBottom = m_seriesBounds.bottom;

        // Reads the primary series' type, so a primary series must exist when this runs.
        final CoordinateSystem chartType = m_primarySeries.getType().getRequiredCoordinateSystem();

        if (chartType == CoordinateSystem.Cartesian) {
            // User can supply more than 4 axes, so lets check which are intended, and which are not.
            final int totalAxes = m_allAxes.size();

            for (int i = 0; i < totalAxes; i++) {
                final ChartAxis axis = m_allAxes.get(i);

                if (axis.isVisible()) {
                    switch (axis.getPosition()) {
                        case Left:
                            axis.layoutCartesian(lastAvailableLeft - axis.dimention, m_seriesBounds.top, lastAvailableLeft,
                                    m_seriesBounds.bottom);
                            // Several axes on one side stack outward: Left axes of thickness 30
                            // then 20 occupy left-30 to left and left-50 to left-30.
                            lastAvailableLeft -= axis.dimention;
                            break;
                        case Top:
                            axis.layoutCartesian(m_seriesBounds.left, lastAvailableTop - axis.dimention, m_seriesBounds.right,
                                    lastAvailableTop);
                            lastAvailableTop -= axis.dimention;
                            break;
                        case Right:
                            axis.layoutCartesian(lastAvailableRight, m_seriesBounds.top, lastAvailableRight + axis.dimention,
                                    m_seriesBounds.bottom);
                            lastAvailableRight += axis.dimention;
                            break;
                        case Bottom:
                            axis.layoutCartesian(m_seriesBounds.left, lastAvailableBottom, m_seriesBounds.right, lastAvailableBottom
                                    + axis.dimention);
                            lastAvailableBottom += axis.dimention;
                            break;
                        // Centre axes lie along the middle of the series rectangle and do not move
                        // any cursor.
                        case HorizontalCenter:
                            axis.layoutCartesian(m_seriesBounds.left, m_seriesBounds.centerY(), m_seriesBounds.right, m_seriesBounds.centerY()
                                    + axis.dimention);
                            break;
                        case VerticalCenter:
                            axis.layoutCartesian(m_seriesBounds.centerX() - axis.dimention, m_seriesBounds.top, m_seriesBounds.centerX(),
                                    m_seriesBounds.bottom);
                            break;
                    }
                }
            }
        } else if (chartType == CoordinateSystem.Polar) {
            // In polar mode the cursors are still the series edges, so these give the centre and
            // the half-sizes of the series rectangle.
            final float horizontalCentralizingSpacing = (lastAvailableRight - lastAvailableLeft) / 2F;
            final float verticalCentralizingSpacing = (lastAvailableBottom - lastAvailableTop) / 2F;
            final float centralX = lastAvailableLeft + horizontalCentralizingSpacing, centralY = lastAvailableTop + verticalCentralizingSpacing;

            if (m_defaultXAxis.isVisible()) {
                // Now if default x axis is enabled, lay out its circle
                m_defaultXAxis.layoutPolar(lastAvailableLeft, lastAvailableTop, lastAvailableRight, lastAvailableBottom);
            }

            for (final ChartAxis axis : m_allAxes) {
                if (axis.isVisible() && axis != m_defaultXAxis) {
                    final ChartAxis.Position position = axis.getPosition();

                    switch (position) {
                        case Left:
                            // Each non-default visible axis runs from the centre toward its side
                            // over half the rectangle: Left and Right run upward from the centre,
                            // Top and Bottom run rightward, and centre positions are not placed.
                            axis.layoutCartesian(centralX - axis.dimention, centralY - verticalCentralizingSpacing, centralX, centralY);
                            break;
                        case Top:
                            axis.layoutCartesian(centralX, centralY - axis.dimention, centralX + horizontalCentralizingSpacing, centralY);
                            break;
                        case Right:
                            axis.layoutCartesian(centralX, centralY - verticalCentralizingSpacing, centralX + axis.dimention, centralY);
                            break;
                        case Bottom:
                            axis.layoutCartesian(centralX, centralY, centralX + horizontalCentralizingSpacing, centralY + axis.dimention);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Sets the range of the axis with series.
     * 
     * @param axis to set range.
     */
    private void computeAxisRange(ChartAxis axis) {
        // Merges the X or Y ranges of visible series bound to this axis; each series is tested
        // against its X axis first, then its Y axis.
        final ArrayList<ChartSeries> serieses = m_visibleSeries;
        final int total = serieses.size();
        double maximum = -Double.MAX_VALUE;
        double minimum = Double.MAX_VALUE;

        // поиск крайних значений для оси из всех серий
        DoubleRange range = null;

        for (int i = 0; i < total; i++) {
            final ChartSeries s = serieses.get(i);

            if (s.getActualXAxis() == axis) {
                range = s.getXRange();
            } else if (s.getActualYAxis() == axis) {
                range = s.getYRange();
            }

            if (null != range) {
                if (maximum < range.Maximum) {
                    maximum = range.Maximum;
                }
                if (minimum > range.Minimum) {
                    minimum = range.Minimum;
                }
            }
        }

        // No range moved the starting extremes, so minimum stays above maximum and a 0 to 1
        // default is used.
        if (minimum > maximum) {
            // Set default Range, but we got error
            minimum = 0D;
            maximum = 1D;
        } else if (minimum == maximum) {
            // Make a hair range in-order to avoid illegal computation
            minimum -= 0.5;
            // Every value equal to 5 gives the range 4.5 to 5.5.
            maximum += 0.5;
        }

        // The scale receives the merged extremes and derives its own range from them.
        axis.getScale().computeRange(minimum, maximum);
    }

    @Override
    protected ChartElement inflateBeginTag(String tagName) {
        // Child tags named area.xaxis and area.yaxis inflate into the existing default axes; any
        // other tag yields null.
        if ("area.xaxis".equalsIgnoreCase(tagName)) {
            return m_defaultXAxis;
        }
        if ("area.yaxis".equalsIgnoreCase(tagName)) {
            return m_defaultYAxis;
        }

        return null;
    }

    @Override
    protected void inflateAttributes(Resources resources, String attributeName, int attributeIndex, AttributeSet attrs) {
        if ("name".equalsIgnoreCase(attributeName)) {
            // The name is stored directly, so unlike setName no validation or invalidation happens
            // while inflating.
            m_name = attrs.getAttributeValue(attributeIndex);
        } else if ("grid".equalsIgnoreCase(attributeName)) {
            // -1 is the fallback when the attribute holds no resource reference; without Resources
            // the drawable cannot be loaded and the field is left unchanged.
            final int resourceId = attrs.getAttributeResourceValue(attributeIndex, -1);

            if (-1 != resourceId && null != resources) {
                m_gridBackground = resources.getDrawable(resourceId);
            }
        } else if ("background".equalsIgnoreCase(attributeName)) {
            final int resourceId = attrs.getAttributeResourceValue(attributeIndex, -1);

            if (-1 != resourceId && null != resources) {
                m_background = resources.getDrawable(resourceId);
            }
        }
    }
}
