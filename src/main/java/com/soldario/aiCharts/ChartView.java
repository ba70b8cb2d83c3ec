/*
 * Android View that hosts a ChartEngine. It loads the engine from the XML resource named by the
 * layout's chart attribute, or creates an empty one, and redraws whenever the engine signals
 * invalidation. On each layout it passes the padded bounds to the engine, and on each draw it has
 * the engine paint. Most public members forward to the engine. Touch panning stays off until
 * setPanning creates a GestureDetector with a ChartGestureListener, after which every touch event
 * goes through that detector.
 */
package com.soldario.aiCharts;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.soldario.aiCharts.Base.ChartArea;
import com.soldario.aiCharts.Base.ChartCollection;
import com.soldario.aiCharts.Base.ChartEngine;
import com.soldario.aiCharts.Base.ChartLegend;
import com.soldario.aiCharts.Base.ChartNamedCollection;
import com.soldario.aiCharts.Base.ChartPalette;
import com.soldario.aiCharts.Base.ChartSeries;
import com.soldario.aiCharts.Base.ChartTitle;
import com.soldario.aiCharts.Base.IInvalidateListener;

import java.util.List;

public class ChartView extends View {

	public static final int PANNING_NONE = 0;
	/**
	 * Every panning mode except PANNING_NONE includes the fling flag, so the chosen axes can both
	 * be dragged and flung.
	 */
	public static final int PANNING_VERTICAL = ChartGestureListener.ANIMATED_PANNING_FLAG | ChartGestureListener.VERTICAL_PANNING_FLAG;
	public static final int PANNING_HORIZONTAL = ChartGestureListener.ANIMATED_PANNING_FLAG | ChartGestureListener.HORIZONTAL_PANNING_FLAG;
	public static final int PANNING_BOTH = ChartGestureListener.ANIMATED_PANNING_FLAG | ChartGestureListener.VERTICAL_PANNING_FLAG | ChartGestureListener.HORIZONTAL_PANNING_FLAG;

	private ChartEngine m_chart;
	private ChartGestureListener m_gestureListener;
	private GestureDetector m_gestureDetector;
	/**
	 * A single instance for the view's lifetime, so the listener added to one engine is the same
	 * one removed from it.
	 */
	private final IInvalidateListener m_invalidateListener;

	private ChartView(final Context context, final AttributeSet attrs, final int defStyle, final int defChartId) {
		super(context, attrs, defStyle);

		m_chart = null;

		// Created before the setChart call below, because setChart registers it with the engine.
		m_invalidateListener = new IInvalidateListener() {
			@Override
			public void onInvalidate() {
				ChartView.this.invalidate();
			}
		};

		int chartId = defChartId;

		if (attrs != null) {
			// The chart attribute is read without a namespace; a resource id found there overrides
			// defChartId.
			chartId = attrs.getAttributeResourceValue(null, "chart", defChartId);
		}

		// -1 means no chart resource was given, so an empty engine is used instead.
		if (chartId != -1) {
			setChart(chartId);
		} else {
			setChart(new ChartEngine());
		}
	}

	public ChartView(final Context context, final AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public ChartView(final Context context, final AttributeSet attrs, final int defStyle) {
		this(context, attrs, defStyle, -1);
	}

	public ChartView(final Context context) {
		this(context, null);
	}

	public ChartView(final Context context, final int defChartId) {
		// No attributes and no style, so only defChartId chooses the chart.
		this(context, null, -1, defChartId);
	}

	/**
	 * Sets panning mode.
	 * 
	 * <p>Panning is disabled by default.</p>
	 * 
	 * <param name="flags">A {@link #PANNING_NONE | #PANNING_VERTICAL |
	 * #PANNING_HORIZONTAL | #PANNING_BOTH} flags value.</param>
	 */
	public void setPanning(final int flags) {
		// The detector and listener are made on the first call only; later calls just change the
		// flags. Long press is disabled so that pressing and holding can still be followed by
		// scroll events.
		if (m_gestureDetector == null) {
			m_gestureListener = new ChartGestureListener(this);

			m_gestureDetector = new GestureDetector(getContext(), m_gestureListener);
			m_gestureDetector.setIsLongpressEnabled(false);
		}

		// With PANNING_NONE the listener refuses the down event, so touches go unconsumed.
		m_gestureListener.setFlags(flags);
	}

	public ChartEngine getChart() {
		return m_chart;
	}

	public void setChart(final ChartEngine chart) {
		if (chart == null) {
			throw new NullPointerException("chart");
		}

		// Moving the listener from the old engine to the new one stops the old engine from
		// invalidating this view; passing the same engine again does nothing.
		if (m_chart != chart) {
			if (m_chart != null) {
				m_chart.removeInvalidateListener(m_invalidateListener);
			}

			m_chart = chart;

			if (m_chart != null) {
				m_chart.addInvalidateListener(m_invalidateListener);
			}

			// A layout pass is requested so that onLayout gives the new engine its bounds.
			requestLayout();
		}
	}

	public void setChart(final int resourceId) {
		final Resources resources = getResources();
		// Resources.getXml throws if the id does not name an XML resource, so construction with a
		// bad chart attribute fails.
		final XmlResourceParser xml = resources.getXml(resourceId);
		final ChartEngine engine = new ChartEngine(resources, xml);
		setChart(engine);
	}

	public ChartPalette getPalette() {
		return m_chart != null ? m_chart.getPalette() : null;
	}

	public void setPalette(final ChartPalette palette) {
		if (m_chart != null) {
			m_chart.setPalette(palette);
		}
	}

	// ---------------------------------------------------------------
	// - HIT TEST CODE
	// ---------------------------------------------------------------
	public void setHitTestEnabled(final boolean value) {
		if (m_chart != null) {
			m_chart.setHitTestEnabled(value);
		}
	}

	public boolean isHitTestEnabled() {
		return m_chart != null ? m_chart.isHitTestEnabled() : false;
	}

	public List<Object> hitTest(final int x, final int y) {
		return m_chart != null ? m_chart.hitTest(x, y) : null;
	}

	// ---------------------------------------------------------------
	// ---------------------------------------------------------------

	/**
	 * Adds new area to chart definition.
	 * 
	 * @return The new area, or null if no chart is set.
	 */
	public ChartArea addArea() {
		ChartArea newArea = null;

		if (m_chart != null) {
			// The new area goes straight into the engine's collection, and the same instance is
			// returned for the caller to configure.
			newArea = new ChartArea();
			m_chart.getAreas().add(newArea);
		}

		return newArea;
	}

	public ChartCollection<ChartArea> getAreas() {
		return m_chart != null ? m_chart.getAreas() : null;
	}

	public ChartNamedCollection<ChartSeries> getSeries() {
		return m_chart != null ? m_chart.getSeries() : null;
	}

	public ChartCollection<ChartLegend> getLegends() {
		return m_chart != null ? m_chart.getLegends() : null;
	}

	public ChartCollection<ChartTitle> getTitles() {
		return m_chart != null ? m_chart.getTitles() : null;
	}

	// ---------------------------------------------------------------
	// - TOUCH CODE
	// ---------------------------------------------------------------

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// Before setPanning there is no detector, so the base View handles the touch.
		if (m_gestureDetector != null) {
			return m_gestureDetector.onTouchEvent(event);
		}

		return super.onTouchEvent(event);
	}

	// ---------------------------------------------------------------
	// - DRAWING CODE
	// ---------------------------------------------------------------

	@Override
	protected void onDraw(final Canvas canvas) {
		if (m_chart != null) {
			// The engine paints first, then the base View's drawing runs.
			m_chart.draw(canvas);
		}

		super.onDraw(canvas);
	}

	// ---------------------------------------------------------------
	// - LAYOUT CODE
	// ---------------------------------------------------------------

	@Override
	protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
		if (m_chart != null) {
			final int paddingLeft = getPaddingLeft();
			final int paddingTop = getPaddingTop();
			// The arguments are in the parent's coordinates, so the right edge in the view's own
			// coordinates is right - left minus padding; for example, left 10, right 310 and right
			// padding 5 give 295.
			final int paddedRight = right - left - getPaddingRight();
			final int paddedBottom = bottom - top - getPaddingBottom();

			m_chart.setBounds(paddingLeft, paddingTop, paddedRight, paddedBottom);
		}

		super.onLayout(changed, left, top, right, bottom);
	}
}
