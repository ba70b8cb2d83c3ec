/*
 * Draws each visible point of a stacked series as a rectangle. Its vertical extent comes from the
 * point's pair of stacked values, and its horizontal extent is the point's x shifted by the
 * side-by-side offset. Subclasses reuse this drawing and change only flags such as rotation or
 * percentage stacking, plus the y range.
 */
package com.soldario.aiCharts.Types;

import android.graphics.RectF;

import com.soldario.aiCharts.Base.ChartCustomAttribute;
import com.soldario.aiCharts.Base.ChartPoint;
import com.soldario.aiCharts.Base.ChartRenderArgs;
import com.soldario.aiCharts.Base.ChartSeries;
import com.soldario.aiCharts.Base.ChartType;
import com.soldario.aiCharts.Base.DoubleRange;

public class ChartStackedColumnType extends ChartType {
	
	/**
	 * The same base class attribute is also exposed by the stacked area type, so a group name set
	 * through either constant is the same setting.
	 */
	public static final ChartCustomAttribute<String> STACK_GROUP = INTERNAL_STACK_GROUP;
	
	private final RenderHelper m_renderHelper = new RenderHelper();
	
	@Override
	public boolean isOriginDependent() {
		return true;
	}

	@Override
	public boolean isSideBySide() {
		return true;
	}
	
	@Override
	public boolean isStacked() {
		return true;
	}
	
	@Override
	public String getName() {
		return "StackedColumn";
	}
	
	@Override
	public void draw(ChartRenderArgs args) {
		final ChartSeries series = args.Series;
		final DoubleRange columnOffset = args.getSideBySideOffset();
		final int yIndex = series.getPointDeclaration().YValueIndex;
		
		final ChartPoint[] pointsCache = args.Series.getPointsCache();
		final int last = pointsCache.length - 1;
		final double min = args.ActualXAxis.getScale().getVisibleMinimum();
		final double max = args.ActualXAxis.getScale().getVisibleMaximum();
		
		//find the index of first point, that visible on the chart
		final int minIndex = getVisibleFrom(pointsCache, min, max, 0, last);
		//find the index of last point, that visible on the chart
		final int maxIndex = getVisibleTo(pointsCache, min, max, minIndex, last);
		
		final RectF tmp = new RectF();
		
		// One begin and finish pair wraps the whole loop, so all rectangles are drawn within a
		// single helper session.
		m_renderHelper.begin(args);
		
		for(int i = minIndex; i <= maxIndex ; i++) {
			final ChartPoint point = pointsCache[i];
			final double x = point.getX();
			final double y1 = args.getStackedValue(point, yIndex, false);
			final double y2 = args.getStackedValue(point, yIndex, true);
			// Unlike the range column type, the rectangle is neither sorted nor tested for
			// visibility before drawing.
			args.getRect(columnOffset.Minimum + x, y1, columnOffset.Maximum + x, y2, tmp);

			if(args.IsRegionEnabled) {
				// A hit region is recorded for every point in the visible index range.
				args.addRegion(tmp, point);
			}
			m_renderHelper.drawRect(tmp, point);
		}
		
		m_renderHelper.finish();
	}
}
