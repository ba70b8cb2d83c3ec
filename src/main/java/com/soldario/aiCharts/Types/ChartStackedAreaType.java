/*
 * Draws a stacked series as a filled band. For each point, the two stacked values from the render
 * arguments give a forward edge and a returning edge. Every cached point is mapped, not only the
 * visible span, and no hit region is recorded. Subclasses change only flags and the y range.
 */
package com.soldario.aiCharts.Types;

import android.graphics.Path;
import android.graphics.PointF;

import com.soldario.aiCharts.Base.ChartCustomAttribute;
import com.soldario.aiCharts.Base.ChartPoint;
import com.soldario.aiCharts.Base.ChartPointDeclaration;
import com.soldario.aiCharts.Base.ChartRenderArgs;
import com.soldario.aiCharts.Base.ChartSeries;
import com.soldario.aiCharts.Base.ChartType;

public class ChartStackedAreaType extends ChartType {

	/**
	 * Re-exposes the base class's stack-group attribute under this type; it is the same object
	 * that the stacked column type exposes.
	 */
	public static final ChartCustomAttribute<String> STACK_GROUP = INTERNAL_STACK_GROUP;
	
	private final RenderHelper m_renderHelper = new RenderHelper();
	
	@Override
	public boolean isOriginDependent() {
		return true;
	}
	
	@Override
	public boolean isStacked() {
		return true;
	}
	
	@Override
	public String getName() {
		return "StackedArea";
	}
	
	@Override
	public void draw(ChartRenderArgs args) {
		final ChartSeries series = args.Series;
		final ChartPointDeclaration pointDeclaration = series.getPointDeclaration();
		final ChartPoint[] points = series.getPointsCache();
		final int yIndex = pointDeclaration.YValueIndex;
		
		// A band needs at least two points; with fewer, nothing is drawn.
		if(points.length <= 1) {
			return;
		}
		
		final Path lineCache = new Path();
		final int lastPointIndex = points.length - 1;
		final PointF[] pointsTop = new PointF[points.length];
		final PointF[] pointsBottom = new PointF[points.length];

		for(int i = 0; i < points.length; i++) {
			final ChartPoint point = points[i];
			// The false call gives the edge walked forward below, and the true call gives the edge
			// walked back, so each point contributes one corner to each edge.
			pointsTop[i] = args.getPoint(point.getX(), args.getStackedValue(point, yIndex, false));
			pointsBottom[i] = args.getPoint(point.getX(), args.getStackedValue(point, yIndex, true));
		}
		
		lineCache.moveTo(pointsTop[0].x, pointsTop[0].y);
		
		for(int i = 1; i < lastPointIndex + 1; i++) {
			lineCache.lineTo(pointsTop[i].x, pointsTop[i].y);
		}
		
		// Walking the second edge from the last index down to 0 lets close join it back to the
		// first point of the forward edge.
		for(int i = lastPointIndex; i > -1; i--) {
			lineCache.lineTo(pointsBottom[i].x, pointsBottom[i].y);
		}
		
		lineCache.close();
		
		m_renderHelper.begin(args);
		m_renderHelper.drawFilledPath(lineCache, series);
		m_renderHelper.finish();
	}
	
}
