/*
 * Fills the area between a spline through the visible points and the y axis origin. The visible
 * index range is widened by one point on each side and mapped to screen points. The spline from
 * the parent type is then extended down to the origin under the last used point, across to the
 * origin under the first, and closed. No hit regions are recorded.
 */
package com.soldario.aiCharts.Types;

import android.graphics.Path;
import android.graphics.PointF;

import com.soldario.aiCharts.Base.ChartPoint;
import com.soldario.aiCharts.Base.ChartPointDeclaration;
import com.soldario.aiCharts.Base.ChartRenderArgs;
import com.soldario.aiCharts.Base.ChartSeries;

public class ChartSplineAreaType extends ChartSplineType {

	
	@Override
	public String getName() {
		return "SplineArea"; //$NON-NLS-1$
	}

	@Override
	public void draw(ChartRenderArgs args) {
		final ChartSeries series = args.Series;
		final ChartPointDeclaration pointDeclaration = series.getPointDeclaration();

		final ChartPoint[] cachedPoints = series.getPointsCache();
		
		// Only an empty series is skipped here.
		if(cachedPoints.length <= 0) {
			return;
		}
		
		final int last = cachedPoints.length - 1;
		double min = args.XAxis.getScale().getVisibleMinimum();
		double max = args.XAxis.getScale().getVisibleMaximum();

		//find the index of first point, that visible on the chart
		int minIndex = getVisibleFrom(cachedPoints, min, max, 0, last);
		//find the index of last point, that visible on the chart
		int maxIndex = getVisibleTo(cachedPoints, min, max, minIndex, last);
		
		// One extra point beyond each edge of the view, clamped to the array, lets the curve
		// continue past the viewport edge instead of starting at it.
		final int from = Math.max(minIndex - 1, 0);
		final int to = Math.min(maxIndex + 1, cachedPoints.length - 1);
		final PointF[] outlinePoints = new PointF[to - from + 1];
		
		for (int i = from; i <= to; i++) {
			final ChartPoint point = cachedPoints[i];
			outlinePoints[i - from] = args.getPoint(point.getX(), point.getY(pointDeclaration.YValueIndex));
		}
		
		// create the spline
		final Path path =  createSpline(outlinePoints);

		// These base corners sit at the origin level beneath the first and last points used for
		// the curve, not beneath the visible ones.
		final PointF minPoint = args.getPoint(cachedPoints[from].getX(), args.YAxis.getOrigin());
		final PointF maxPoint = args.getPoint(cachedPoints[to].getX(), args.YAxis.getOrigin());
		
		// From the spline's end, the path drops to the base under the last point, runs across to
		// the base under the first point, and close returns it to the spline's start.
		path.lineTo(maxPoint.x, maxPoint.y);
		path.lineTo(minPoint.x, minPoint.y);

		path.close();
		
		m_renderHelper.begin(args);
		m_renderHelper.drawFilledPath(path, series);
		m_renderHelper.finish();
	}

}
