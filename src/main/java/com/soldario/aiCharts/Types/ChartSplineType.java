package com.soldario.aiCharts.Types;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;

import com.soldario.aiCharts.Base.ChartCustomAttribute;
import com.soldario.aiCharts.Base.ChartPoint;
import com.soldario.aiCharts.Base.ChartPointAttributes;
import com.soldario.aiCharts.Base.ChartPointDeclaration;
import com.soldario.aiCharts.Base.ChartRenderArgs;
import com.soldario.aiCharts.Base.ChartSeries;
import com.soldario.aiCharts.Base.ChartType;

/**
 * Draws a smooth curve through the y values of the visible points.
 */
public class ChartSplineType extends ChartType {
	
	/** Hit radius attribute, shared with the line chart type. */
	public static final ChartCustomAttribute<Integer> HIT_RADIUS = ChartLineType.HIT_RADIUS;
	
	protected RenderHelper m_renderHelper = new RenderHelper();
	
	@Override
	public String getName() {
		return "Spline"; //$NON-NLS-1$
	}

	@Override
	protected void drawIcon(Canvas canvas, Rect bounds, ChartPointAttributes attributes) {
		drawIconInternal(canvas, bounds, attributes, m_iconPaint, false);
	}
	
	@Override
	public void draw(ChartRenderArgs args) {
		final ChartSeries series = args.Series;
		final ChartPointDeclaration pointDeclaration = series.getPointDeclaration();

		final ChartPoint[] cachedPoints = series.getPointsCache();
		
		if(cachedPoints.length <= 0) {
			return;
		}
		
		// Each point gets a circular hit region of this radius, centred on its screen position.
		final int hitRadius = series.getAttribute(HIT_RADIUS);
		final Path hitAreaPath = new Path();
		
		final int last = cachedPoints.length - 1;
		double min = args.XAxis.getScale().getVisibleMinimum();
		double max = args.XAxis.getScale().getVisibleMaximum();

		//find the index of first point, that visible on the chart
		int minIndex = getVisibleFrom(cachedPoints, min, max, 0, last);
		//find the index of last point, that visible on the chart
		int maxIndex = getVisibleTo(cachedPoints, min, max, minIndex, last);
		
		// The range is widened by one point on each side so the curve leaving the screen keeps its
		// shape.
		final int from = Math.max(minIndex - 1, 0);
		final int to = Math.min(maxIndex + 1, cachedPoints.length - 1);
		final PointF[] lineCache = new PointF[to - from + 1];
		
		for (int i = from; i <= to; i++) {
			final ChartPoint point = cachedPoints[i];
			lineCache[i - from] = args.getPoint(point.getX(), point.getY(pointDeclaration.YValueIndex));
			
			// save the path to the region hits stack
			if (args.IsRegionEnabled) {
				// One hit path is reset and reused for every point.
				hitAreaPath.reset();
				hitAreaPath.addCircle(lineCache[i - from].x, lineCache[i - from].y, hitRadius, Path.Direction.CW);
				hitAreaPath.close();
				
				args.addRegion(hitAreaPath, args.Bounds, point);
			}
		}
		
		// create the spline
		final Path path = createSpline(lineCache);
		
		m_renderHelper.begin(args);
		m_renderHelper.drawPath(path, series);
		m_renderHelper.finish();
	}

	
	/**
	 * Creates the spline.
	 * 
	 * @param points
	 *            the points.
	 * @return the path representing a spline.
	 */
	protected static Path createSpline(final PointF[] points) {
		// Builds a cubic Bezier through every point, with control points taken from the
		// neighbouring points, one sixth of the way along. Needs at least one point.
		final Path spline = new Path();
		PointF p1, p2, p3, p4, c1, c2;
		
		p2 = points[0]; // Current point
		spline.moveTo(p2.x, p2.y);
		final int lastPointIndex = points.length - 1;

		for (int i = 1; i <= lastPointIndex; i++) {
			p1 = points[i - 1]; // Previous point (previous)
			p2 = points[i];
			// For the first segment there is no point two back, so the previous point is used.
			p3 = points[i == 1 ? i - 1 : i - 2]; // Two points back else previous
			// For the last segment the current point stands in for the next one.
			p4 = points[i == lastPointIndex ? i : i + 1]; // Next point

			// Moves out from the previous point by one sixth of the span from two points back to
			// the current point.
			c1 = new PointF(((p1.x * 6.0f) + ((p2.x - p3.x) * 1.0f)) / 6.0f, 
					        ((p1.y * 6.0f) + ((p2.y - p3.y) * 1.0f)) / 6.0f);
			// Moves back from the current point by one sixth of the span from the previous point
			// to the next one.
			c2 = new PointF(((p2.x * 6.0f) - ((p4.x - p1.x) * 1.0f)) / 6.0f,
					        ((p2.y * 6.0f) - ((p4.y - p1.y) * 1.0f)) / 6.0f);
			spline.cubicTo(c1.x, c1.y, c2.x, c2.y, p2.x, p2.y);
		}
		
		return spline;
	}
}
