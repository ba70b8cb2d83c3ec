/*
 * Owns a chart's areas, series, legends, titles and annotations and runs their lifecycle. A
 * listener on each collection detaches the replaced element, attaches the new one to this chart
 * and broadcasts a NOTIFY_* cause; every collection except the series also requests a relayout.
 * invalidate forwards redraw requests to the invalidate listeners. draw lays out again only when
 * bounds or collections have changed, then paints the layers in a fixed order. The XML constructor
 * moves to the root start tag and passes control to inflate, where inflateAttributes and
 * inflateBeginTag supply this chart's attributes and child elements.
 */
package com.soldario.aiCharts.Base;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import com.soldario.aiCharts.Annotations.ChartAnnotation;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The chart: its areas, series, legends, titles and annotations, their layout within the chart's
 * bounds and their drawing. A chart may be built in code or inflated from an XML resource:
 * &lt;chart&gt; with &lt;area&gt; (&lt;area.xaxis&gt;, &lt;area.yaxis&gt;), &lt;series&gt;
 * (&lt;point x=".." y=".."/&gt;), &lt;legend&gt; and &lt;title&gt; children.
 */
public class ChartEngine extends ChartElement {

    /** notification: series were added or removed, or moved to another area; areas were added or removed */
    public static final int NOTIFY_SERIES_COLLECTION = 16;
    /** notification: legends or titles were added or removed */
    public static final int NOTIFY_LAYOUT_COLLECTION = 32;
    /** notification: the points, type, axes or formatting of a series changed */
    public static final int NOTIFY_SERIES_DATA = 64;

    /** invalidate flag: the layout of the chart's elements must be done again */
    public static final int INVALIDATE_LAYOUT = 1;

    /** callback of the drawables the chart's elements use: a drawable that changes redraws the chart */
    public final Drawable.Callback DrawableCallback = new Drawable.Callback() {
        @Override
        public void invalidateDrawable(Drawable who) {
            // A drawable change only redraws; flags 0 keep the current layout.
            invalidate(0);
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
            // Posts on the main-looper handler with the drawable as token, so unscheduleDrawable
            // can remove the same pair later; when is an uptime in milliseconds, as the
            // Drawable.Callback contract requires.
            getHandler().postAtTime(what, who, when);
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
            // Removes only the runnable posted with this drawable as token.
            getHandler().removeCallbacks(what, who);
        }
    };

    /**
     * List order is both the drawing order and the top-to-bottom order of auto-laid-out areas.
     */
    private final ChartNamedCollection<ChartArea> m_areas;
    private final ChartNamedCollection<ChartSeries> m_series;
    private final ChartNamedCollection<ChartLegend> m_legends;
    private final ChartCollection<ChartTitle> m_titles;
    private final ArrayList<ChartAnnotation> m_annotations = new ArrayList<ChartAnnotation>();

    /**
     * Each list holds a listener at most once, and each is copied to an array before a broadcast,
     * so a listener may add or remove listeners during its callback.
     */
    private final ArrayList<IInvalidateListener> m_invalidateListeners = new ArrayList<IInvalidateListener>();
    private final ArrayList<INotificationListener> m_notificationListeners = new ArrayList<INotificationListener>();

    private ChartPalette m_palette = new ChartPalette();
    private Drawable m_background = null;
    private final Rect m_bounds = new Rect();
    /**
     * Pixels used both as the margin inside the bounds and as the gap between elements.
     */
    private int m_spacing = 8;
    private boolean m_hitTestEnabled = false;
    /**
     * Starts true so that the first draw lays the elements out.
     */
    private boolean m_needLayout = true;
    /**
     * Created on first use by getHandler.
     */
    private Handler m_handler = null;

    public ChartEngine() {
        m_areas = new ChartNamedCollection<ChartArea>(new ChartCollection.IChangeListener<ChartArea>() {
            @Override
            public void onChanged(ChartArea item, ChartArea prevItem, int index) {
                // Either argument may be null; the old element is detached before the new one is
                // attached, so the old one no longer points at this chart.
                if (prevItem != null) {
                    prevItem.setChart(null);
                }
                if (item != null) {
                    item.setChart(ChartEngine.this);
                }
                // Areas affect both where series are drawn and the layout, so both a notification
                // and a relayout are issued.
                ChartEngine.this.notify(NOTIFY_SERIES_COLLECTION);
                invalidate(INVALIDATE_LAYOUT);
            }
        });

        m_series = new ChartNamedCollection<ChartSeries>(new ChartCollection.IChangeListener<ChartSeries>() {
            @Override
            public void onChanged(ChartSeries item, ChartSeries prevItem, int index) {
                if (prevItem != null) {
                    prevItem.setChart(null);
                }
                if (item != null) {
                    item.setChart(ChartEngine.this);
                }
                // Only notifies: a series change requests no relayout and no redraw from here.
                ChartEngine.this.notify(NOTIFY_SERIES_COLLECTION);
            }
        });

        m_legends = new ChartNamedCollection<ChartLegend>(new ChartCollection.IChangeListener<ChartLegend>() {
            @Override
            public void onChanged(ChartLegend item, ChartLegend prevItem, int index) {
                if (prevItem != null) {
                    prevItem.setChart(null);
                }
                if (item != null) {
                    item.setChart(ChartEngine.this);
                }
                // Legends take docked space in layout, so their change forces a relayout.
                ChartEngine.this.notify(NOTIFY_LAYOUT_COLLECTION);
                invalidate(INVALIDATE_LAYOUT);
            }
        });

        m_titles = new ChartCollection<ChartTitle>(new ChartCollection.IChangeListener<ChartTitle>() {
            @Override
            public void onChanged(ChartTitle item, ChartTitle prevItem, int index) {
                if (prevItem != null) {
                    prevItem.setChart(null);
                }
                if (item != null) {
                    item.setChart(ChartEngine.this);
                }
                // Titles also take docked space, handled the same way as legends.
                ChartEngine.this.notify(NOTIFY_LAYOUT_COLLECTION);
                invalidate(INVALIDATE_LAYOUT);
            }
        });
    }

    /**
     * Builds the chart from an XML resource (the parser is closed afterwards).
     */
    public ChartEngine(Resources resources, XmlResourceParser parser) {
        this();

        try {
            int type;
            do {
                // Skips the prolog, comments and whitespace up to the root start tag; a document
                // with no tags leaves the chart empty.
                type = parser.next();
            } while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT);

            if (type == XmlPullParser.START_TAG) {
                // The root tag's name is not checked here.
                inflate(this, resources, parser);
            }
        } catch (XmlPullParserException e) {
            // Parse and read errors both become an unchecked IllegalArgumentException that keeps
            // the cause.
            throw new IllegalArgumentException("Cannot read the chart definition", e);
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot read the chart definition", e);
        } finally {
            // In finally, so the parser is closed on success and on failure alike.
            parser.close();
        }
    }

    public ChartNamedCollection<ChartArea> getAreas() {
        return m_areas;
    }

    public ChartNamedCollection<ChartSeries> getSeries() {
        return m_series;
    }

    public ChartNamedCollection<ChartLegend> getLegends() {
        return m_legends;
    }

    public ChartCollection<ChartTitle> getTitles() {
        return m_titles;
    }

    /** annotations, drawn over everything else in list order */
    public List<ChartAnnotation> getAnnotations() {
        // The live list is returned; adding to it requests no redraw, so the caller must
        // invalidate.
        return m_annotations;
    }

    public ChartPalette getPalette() {
        return m_palette;
    }

    public void setPalette(ChartPalette palette) {
        m_palette = palette;
        // Elements that take colours from the palette are notified; the redraw keeps the current
        // layout.
        notify(NOTIFY_SERIES_DATA);
        invalidate(0);
    }

    /** space in pixels between the chart's elements and around them */
    public int getSpacing() {
        return m_spacing;
    }

    public boolean isHitTestEnabled() {
        return m_hitTestEnabled;
    }

    /** records the regions of what is drawn, so that {@link #hitTest(int, int)} finds it */
    public void setHitTestEnabled(boolean value) {
        // Only a real change triggers a redraw.
        if (m_hitTestEnabled != value) {
            m_hitTestEnabled = value;
            invalidate(0);
        }
    }

    public Rect getBounds() {
        return m_bounds;
    }

    public void setBounds(int left, int top, int right, int bottom) {
        // Setting the same bounds keeps the cached layout. A change only marks the layout and
        // calls no listener, so the new size shows on the next draw.
        if (m_bounds.left != left || m_bounds.top != top || m_bounds.right != right || m_bounds.bottom != bottom) {
            m_bounds.set(left, top, right, bottom);
            m_needLayout = true;
        }
    }

    public void addInvalidateListener(IInvalidateListener listener) {
        // contains compares with equals, so adding an equal listener twice keeps one entry.
        if (!m_invalidateListeners.contains(listener)) {
            m_invalidateListeners.add(listener);
        }
    }

    public void removeInvalidateListener(IInvalidateListener listener) {
        m_invalidateListeners.remove(listener);
    }

    void addNotificationListener(INotificationListener listener) {
        if (!m_notificationListeners.contains(listener)) {
            m_notificationListeners.add(listener);
        }
    }

    void removeNotificationListener(INotificationListener listener) {
        m_notificationListeners.remove(listener);
    }

    /** tells the chart's elements what changed (one of the NOTIFY_* values) */
    void notify(int cause) {
        // The snapshot lets a listener register or remove listeners while being notified.
        final INotificationListener[] listeners = m_notificationListeners.toArray(new INotificationListener[m_notificationListeners.size()]);
        for (final INotificationListener listener : listeners) {
            listener.onNotify(cause);
        }
    }

    /**
     * Asks for a redraw; with {@link #INVALIDATE_LAYOUT} the elements are laid out again first.
     */
    public void invalidate(int flags) {
        // Flags without INVALIDATE_LAYOUT, such as 0, redraw with the old layout; a layout already
        // pending stays pending until the next layout.
        if ((flags & INVALIDATE_LAYOUT) != 0) {
            m_needLayout = true;
        }

        final IInvalidateListener[] listeners = m_invalidateListeners.toArray(new IInvalidateListener[m_invalidateListeners.size()]);
        for (final IInvalidateListener listener : listeners) {
            listener.onInvalidate();
        }
    }

    /**
     * Lays the elements out in the bounds: titles, then legends take a strip of the remaining
     * space on their dock side (in the order they were added); the areas that lay themselves out
     * share what is left, one below the other.
     */
    protected void layout() {
        final Rect available = new Rect(m_bounds);
        // Example: bounds (0,0,400,300) with spacing 8 leave (8,8,392,292).
        available.inset(m_spacing, m_spacing);

        final ArrayList<ChartLayoutElement> docked = new ArrayList<ChartLayoutElement>();
        // Titles are added first, so they claim the outermost strips before any legend.
        docked.addAll(m_titles);
        docked.addAll(m_legends);

        final Point size = new Point();
        final Rect slot = new Rect();

        for (final ChartLayoutElement element : docked) {
            if (!element.isVisible()) {
                continue;
            }

            // Each element is measured against the space that is still free, so later elements get
            // less.
            size.set(available.width(), available.height());
            element.measure(size);
            final int w = element.getMeasureWidth();
            final int h = element.getMeasuredHeight();

            switch (element.getDock()) {
                case Top:
                    slot.set(available.left, available.top, available.right, available.top + h);
                    // Example: a 30-pixel top title moves the free top from 8 to 46, which
                    // includes the gap of 8.
                    available.top += h + m_spacing;
                    break;
                case Bottom:
                    slot.set(available.left, available.bottom - h, available.right, available.bottom);
                    available.bottom -= h + m_spacing;
                    break;
                case Left:
                    slot.set(available.left, available.top, available.left + w, available.bottom);
                    available.left += w + m_spacing;
                    break;
                case Right:
                    slot.set(available.right - w, available.top, available.right, available.bottom);
                    available.right -= w + m_spacing;
                    break;
            }
            element.layout(slot);
        }

        // Areas whose isAutoLayout is false are not positioned here.
        int autoAreas = 0;
        for (final ChartArea area : m_areas) {
            if (area.isAutoLayout()) {
                autoAreas++;
            }
        }

        if (autoAreas > 0) {
            // Example: free height 246 (46 to 292), two areas, spacing 8: (246 - 8) / 2 = 119,
            // giving 46 to 165 and 173 to 292. Integer division leaves any remainder unused at the
            // bottom.
            final int height = (available.height() - (autoAreas - 1) * m_spacing) / autoAreas;
            int top = available.top;

            for (final ChartArea area : m_areas) {
                if (area.isAutoLayout()) {
                    area.layout(new Rect(available.left, top, available.right, top + height));
                    top += height + m_spacing;
                }
            }
        }

        // Cleared only after a complete pass, so an exception in layout leaves it set for the next
        // draw.
        m_needLayout = false;
    }

    /**
     * Draws the chart: background, areas (with their series), titles, legends, annotations.
     */
    public void draw(Canvas canvas) {
        if (m_needLayout) {
            // Layout runs lazily, at most once per change that asked for it.
            layout();
        }

        if (m_background != null) {
            // The background fills the whole bounds, not the spacing-inset area.
            m_background.setBounds(m_bounds);
            m_background.draw(canvas);
        }

        for (int i = 0, n = m_areas.size(); i < n; i++) {
            // Painter's order: areas first, so titles, legends and annotations are drawn over
            // them.
            m_areas.get(i).draw(canvas);
        }

        for (int i = 0, n = m_titles.size(); i < n; i++) {
            final ChartTitle title = m_titles.get(i);
            if (title.isVisible()) {
                title.draw(canvas);
            }
        }

        for (int i = 0, n = m_legends.size(); i < n; i++) {
            final ChartLegend legend = m_legends.get(i);
            if (legend.isVisible()) {
                legend.draw(canvas);
            }
        }

        for (int i = 0, n = m_annotations.size(); i < n; i++) {
            // Annotations come last and get the chart itself as context.
            m_annotations.get(i).draw(canvas, this);
        }
    }

    /**
     * What lies at the point: axes and drawn points or series of the areas (recorded while
     * drawing with hit testing on), then legends and titles.
     */
    public List<Object> hitTest(int x, int y) {
        // Results keep a fixed order: area hits first, then legends, then titles, each in
        // collection order.
        final ArrayList<Object> result = new ArrayList<Object>();

        for (int i = 0, n = m_areas.size(); i < n; i++) {
            result.addAll(m_areas.get(i).hitTest(x, y));
        }
        for (final ChartLegend legend : m_legends) {
            // Uses the bounds from the last layout; hidden legends are skipped.
            if (legend.isVisible() && legend.getBounds().contains(x, y)) {
                result.add(legend);
            }
        }
        for (final ChartTitle title : m_titles) {
            if (title.isVisible() && title.getBounds().contains(x, y)) {
                result.add(title);
            }
        }

        return result;
    }

    private Handler getHandler() {
        if (m_handler == null) {
            // Bound to the main looper, so scheduled drawable runnables run on the UI thread
            // whichever thread scheduled them.
            m_handler = new Handler(Looper.getMainLooper());
        }
        return m_handler;
    }

    @Override
    protected ChartEngine getChart() {
        // The chart is its own root, ending the getChart chain that its elements follow.
        return this;
    }

    @Override
    protected void inflateAttributes(Resources resources, String attributeName, int attributeIndex, AttributeSet attributes) {
        if ("spacing".equalsIgnoreCase(attributeName)) {
            // A value that cannot be read as an int keeps the current spacing.
            m_spacing = attributes.getAttributeIntValue(attributeIndex, m_spacing);
        } else if ("hittest".equalsIgnoreCase(attributeName)) {
            // A missing or unreadable value turns hit testing off.
            m_hitTestEnabled = attributes.getAttributeBooleanValue(attributeIndex, false);
        } else if ("background".equalsIgnoreCase(attributeName)) {
            // Only a resource reference sets a background; -1 means the value was not one. Without
            // resources nothing is loaded.
            final int resourceId = attributes.getAttributeResourceValue(attributeIndex, -1);
            if (resourceId != -1 && resources != null) {
                m_background = resources.getDrawable(resourceId);
            }
        }
    }

    @Override
    protected ChartElement inflateBeginTag(String tagName) {
        // Each recognised tag creates its element and adds it at once, so the collection listener
        // attaches it to this chart. The element is then returned so that inflation can continue
        // into it.
        if ("area".equalsIgnoreCase(tagName)) {
            final ChartArea area = new ChartArea();
            m_areas.add(area);
            return area;
        } else if ("series".equalsIgnoreCase(tagName)) {
            final ChartSeries series = new ChartSeries();
            m_series.add(series);
            return series;
        } else if ("legend".equalsIgnoreCase(tagName)) {
            final ChartLegend legend = new ChartLegend();
            m_legends.add(legend);
            return legend;
        } else if ("title".equalsIgnoreCase(tagName)) {
            final ChartTitle title = new ChartTitle();
            m_titles.add(title);
            return title;
        }
        // Tag names other than these four yield null.
        return null;
    }
}
