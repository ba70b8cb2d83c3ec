/*
 * Turns one-finger gestures on a ChartView into panning of the default X and Y axes of the
 * Cartesian chart area where the gesture began. A scroll shifts each axis's zoom position in
 * proportion to how far the finger moved across the series bounds. A fling hands its velocity to
 * an inner Runnable, which drives an Android Scroller, posts itself on the view each frame and
 * writes the scroller position back into the axis scales. A bit mask of flags picks which axes
 * move and whether flings animate, and each new scroll or fling first stops any fling still
 * running.
 */
package com.soldario.aiCharts;

import android.content.Context;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Scroller;

import com.soldario.aiCharts.Base.ChartArea;
import com.soldario.aiCharts.Base.ChartAxis;
import com.soldario.aiCharts.Base.ChartAxisScale;
import com.soldario.aiCharts.Base.MathUtils;
import com.soldario.aiCharts.Enums.CoordinateSystem;

class ChartGestureListener implements GestureDetector.OnGestureListener {

	/**
	 * This flag says that all panning is disabled.
	 */
	public static final int NONE_FLAG = 0;

	/**
	 * Used to enable panning alow vertical Y axis.
	 */
	public static final int VERTICAL_PANNING_FLAG = 1;

	/**
	 * Used to enable panning alow horizontal X axis.
	 */
	public static final int HORIZONTAL_PANNING_FLAG = 2;

	/**
	 * Used to enable fling gestures.
	 */
	public static final int ANIMATED_PANNING_FLAG = 4;
	/**
	 * Panning on both axes and flings start enabled; ChartView.setPanning overwrites this right
	 * after creating the listener.
	 */
	private int m_flags = VERTICAL_PANNING_FLAG | HORIZONTAL_PANNING_FLAG | ANIMATED_PANNING_FLAG;
	private final ChartView m_chart;
	private final AxisFlingRunnable m_flingRunnable;

	public ChartGestureListener(final ChartView view) {
		m_chart = view;
		m_flingRunnable = new AxisFlingRunnable(view.getContext());
	}

	/**
	 * Sets panning flags.
	 * 
	 * <param name="flags">A {@link #VERTICAL_PANNING_FLAG |
	 * #HORIZONTAL_PANNING_FLAG | #ANIMATED_PANNING_FLAG | #NONE_FLAG} flags
	 * value.</param>
	 */
	public void setFlags(final int flags) {
		m_flags = flags;
	}

	public int getFlags() {
		return m_flags;
	}

	/*
	 * Gets area touched by finger.
	 */
	private static ChartArea getTochedArea(final ChartView chart, final MotionEvent event) {
		ChartArea touchedArea = null;

		// Returns the first Cartesian area whose bounds contain the touch point, or null, so
		// touches on other kinds of area never pan.
		for (final ChartArea chartArea : chart.getAreas()) {
			if (chartArea.getCoordinateSystem() == CoordinateSystem.Cartesian &&
			chartArea.getBounds().contains((int) event.getX(), (int) event.getY())) {

				touchedArea = chartArea;
				break;
			}
		}

		return touchedArea;
	}

	@Override
	public boolean onDown(final MotionEvent event) {
		// Returning true on the down event is what keeps the GestureDetector delivering the later
		// scroll and fling events through ChartView.onTouchEvent; with no flags set, the touch is
		// left unconsumed.
		return m_flags != NONE_FLAG;
	}

	@Override
	public boolean onFling(final MotionEvent downEvent, final MotionEvent moveEvent, final float velocityX, final float velocityY) {
		boolean handled = false;

		final boolean useAnimation = (m_flags & ANIMATED_PANNING_FLAG) != 0;
		final boolean useXPanning = (m_flags & HORIZONTAL_PANNING_FLAG) != 0;
		final boolean useYPanning = (m_flags & VERTICAL_PANNING_FLAG) != 0;

		if (useAnimation && (useXPanning || useYPanning)) {
			// The area comes from the down event, so the whole gesture pans the area where it
			// started even if the finger later leaves it.
			final ChartArea chartArea = getTochedArea(m_chart, downEvent);

			if (chartArea != null) {
				final ChartAxis xAxis = useXPanning ? chartArea.getDefaultXAxis() : null;
				final ChartAxis yAxis = useYPanning ? chartArea.getDefaultYAxis() : null;

				// finish resets the scales and limits left over from an earlier fling, so an axis
				// not chosen now keeps a scroll range of 0 to 0 and stays still.
				m_flingRunnable.finish();

				// X velocity is negated because the scroll value grows with the axis position, so
				// a rightward flick must move toward lower X values; a downward flick already
				// moves Y toward higher positions.
				m_flingRunnable.start(xAxis, yAxis, -velocityX, velocityY);

				handled = true;
			}
		}

		return handled;
	}

	@Override
	public void onLongPress(final MotionEvent e) {
	}

	@Override
	public boolean onScroll(final MotionEvent downEvent, final MotionEvent moveEvent, final float distanceX, final float distanceY) {
		boolean handled = false;

		final boolean useXPanning = (m_flags & HORIZONTAL_PANNING_FLAG) != 0;
		final boolean useYPanning = (m_flags & VERTICAL_PANNING_FLAG) != 0;

		// A fling that is still running stops as soon as the finger drags again.
		m_flingRunnable.finish();

		if (useXPanning || useYPanning) {
			final ChartArea chartArea = getTochedArea(m_chart, downEvent);

			if (chartArea != null) {
				final Rect bounds = chartArea.getSeriesBounds();

				if (useXPanning) {
					// Dividing by the series width turns pixels into a fraction of the visible
					// range; distanceX is positive when the finger moves left, and the two
					// negations make that pan to higher X values.
					moveAxis(chartArea.getDefaultXAxis(), -distanceX / bounds.width());
				}

				if (useYPanning) {
					moveAxis(chartArea.getDefaultYAxis(), distanceY / bounds.height());
				}

				handled = true;
			}
		}

		return handled;
	}

	@Override
	public void onShowPress(final MotionEvent e) {
		// N/A 
	}

	@Override
	public boolean onSingleTapUp(final MotionEvent e) {
		// N/A 
		return false;
	}

	/**
	 * Shifts the zoom position by delta times the zoom size. Example: zoom size 10, width 200 px,
	 * finger 20 px left gives delta -0.1 and a shift of +1, so position 5 becomes 6, bounded by
	 * RealMinimum and RealMaximum minus the zoom size.
	 */
	private static void moveAxis(final ChartAxis axis, final float delta) {
		final ChartAxisScale v_axisScale = axis.getScale();

		final Double v_axisScaleViewSize = v_axisScale.getZoomSize();
		// An axis without a zoom size is left unchanged.
		if (v_axisScaleViewSize != null) {
			final double v_pos = -delta * v_axisScaleViewSize;
			v_axisScale.setZoomPosition(MathUtils.clamp(
				v_axisScale.getZoomPosition() + v_pos,
				v_axisScale.getRealMinimum(),
				v_axisScale.getRealMaximum() - v_axisScaleViewSize));
		}
	}

	/**
	 * The fields hold the scales and pixel limits of the current fling between start and finish.
	 */
	class AxisFlingRunnable implements Runnable {

		private Scroller m_scroller;
		private ChartAxisScale m_xScale;
		private ChartAxisScale m_yScale;
		private int m_xMax;
		private int m_yMax;

		public AxisFlingRunnable(final Context context) {
			m_scroller = new Scroller(context);

			m_xScale = null;
			m_yScale = null;

			m_xMax = 0;
			m_yMax = 0;
		}

		public void start(final ChartAxis xAxis, final ChartAxis yAxis, final float velocityX, final float velocityY) {
			int startX = 0;
			int startY = 0;

			if (xAxis != null) {
				m_xScale = xAxis.getScale();
				// The limit is in pixels; for example, a 200 px axis showing 10 of 100 units gets
				// a scroll range of 2000.
				m_xMax = getScrollMax((float) xAxis.getBounds().width(), m_xScale);
				// The start value places the current zoom position inside that range; position 45
				// of 90 possible units maps to 1000 of 2000.
				startX = getScrollCoeficient(m_xScale, m_xMax);
			}

			if (yAxis != null) {
				m_yScale = yAxis.getScale();
				m_yMax = getScrollMax((float) yAxis.getBounds().height(), m_yScale);
				startY = getScrollCoeficient(m_yScale, m_yMax);
			}

			// A null axis keeps a maximum of 0, which pins that coordinate during the fling.
			m_scroller.fling(startX, startY, (int) velocityX, (int) velocityY, 0, m_xMax, 0, m_yMax);
			// Runs the first step on the view's UI thread; run posts itself again until the
			// scroller stops.
			m_chart.post(this);
		}

		public boolean isFinised() {
			return m_scroller.isFinished();
		}

		public void finish() {
			if (!m_scroller.isFinished()) {
				m_scroller.abortAnimation();
			}

			m_xScale = null;
			m_yScale = null;

			m_xMax = 0;
			m_yMax = 0;
		}

		private int getScrollMax(final float windowSize, final ChartAxisScale scale) {
			int maxScroll = 0;

			if (scale != null) {
				final Double viewSize = scale.getZoomSize();
				if (viewSize != null) {
					maxScroll = (int) (windowSize * scale.getRealSize() / viewSize.doubleValue());
				}
			}

			return maxScroll;
		}

		private int getScrollCoeficient(final ChartAxisScale scale, final int maxScroll) {
			int coeficient = 0;

			if (scale != null) {
				final Double viewSize = scale.getZoomSize();
				if (viewSize != null) {
					coeficient = (int) (maxScroll
						* (scale.getZoomPosition() - scale.getRealMinimum()) / (scale.getRealSize() - viewSize.doubleValue()));
				}
			}

			return coeficient;
		}

		private void setScrollCoeficient(final ChartAxisScale scale, final int coeficient, final int maxScroll) {
			if (scale != null) {
				final Double viewSize = scale.getZoomSize();
				if (viewSize != null) {
					// Inverts getScrollCoeficient: with a travel of 90 units, coefficient 1000 of
					// 2000 sets the position to the minimum plus 45.
					final double maxPos = scale.getRealMaximum() - scale.getRealMinimum() - viewSize;
					scale.setZoomPosition(scale.getRealMinimum() + (coeficient * maxPos / maxScroll));
				}
			}
		}

		@Override
		public void run() {
			// computeScrollOffset moves the animation forward and returns false once it is done,
			// which ends the chain of posts.
			if (m_scroller.computeScrollOffset()) {
				final int x = m_scroller.getCurrX();
				final int y = m_scroller.getCurrY();

				if (m_xScale != null) {
					setScrollCoeficient(m_xScale, x, m_xMax);
				}

				if (m_yScale != null) {
					setScrollCoeficient(m_yScale, y, m_yMax);
				}

				m_chart.post(this);
			}
		}
	} // class
}
