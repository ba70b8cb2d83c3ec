/*
 * Draws one rectangle per visible point, spanning from its low value to its high value, narrowed
 * to the side-by-side offset around the point's x so that several such series can share an x slot.
 */
package com.soldario.aiCharts.Types;

import android.graphics.RectF;

import com.soldario.aiCharts.Base.ChartPoint;
import com.soldario.aiCharts.Base.ChartPointDeclaration;
import com.soldario.aiCharts.Base.ChartRenderArgs;
import com.soldario.aiCharts.Base.ChartSeries;
import com.soldario.aiCharts.Base.ChartType;
import com.soldario.aiCharts.Base.DoubleRange;

public class ChartRangeColumnType extends ChartType {
	
	private final RenderHelper m_renderHelper = new RenderHelper();
	
	@Override
	public boolean isSideBySide() {
		return true;
	}
	
	@Override
	public ChartPointDeclaration.Usage[] getRequiredUsages() {
		return new ChartPointDeclaration.Usage[] { ChartPointDeclaration.Usage.LowValue, ChartPointDeclaration.Usage.HighValue };
	}

	@Override
	public String getName() {
		return "RangeColumn"; //$NON-NLS-1$
	}

	@Override
	public DoubleRange getYRange(ChartSeries series) {
		ChartPointDeclaration pointDeclaration = series.getPointDeclaration();
		return computeYRange(this, series, pointDeclaration.LowValueIndex, pointDeclaration.HighValueIndex);
	}

	@Override
	public void draw(ChartRenderArgs args) {
		// The offset is relative to the point's x: Minimum is added for the left edge and Maximum
		// for the right edge.
		final DoubleRange columnOffset = args.getSideBySideOffset();
		final ChartPoint[] cachedPoints = args.Series.getPointsCache();
		final int lowValueIndex = args.Series.getPointDeclaration().LowValueIndex;
		final int highValueIndex = args.Series.getPointDeclaration().HighValueIndex;

		final int last = cachedPoints.length - 1;
		final double min = args.ActualXAxis.getScale().getVisibleMinimum();
		final double max = args.ActualXAxis.getScale().getVisibleMaximum();

		//find the index of first point, that visible on the chart
		final int minIndex = getVisibleFrom(cachedPoints, min, max, 0, last);
		//find the index of last point, that visible on the chart
		final int maxIndex = getVisibleTo(cachedPoints, min, max, minIndex, last);
		
		final RectF tmp = new RectF();
		
		for(int i = minIndex; i <= maxIndex; i++) {
			final ChartPoint point = cachedPoints[i];
			args.getRect(point.getX() + columnOffset.Minimum, point.getY(lowValueIndex), point.getX() + columnOffset.Maximum, point.getY(highValueIndex), tmp);
			// getRect is given the low value first, which can leave the edges reversed; sort
			// reorders them so the hit region, visibility test and drawing all see a normalized
			// rectangle.
			tmp.sort();

			if(args.IsRegionEnabled) {
				// The region is recorded before the visibility test, so points whose rectangle is
				// off-screen still get a hit region.
				args.addRegion(tmp, point);
			}

			// Rectangles entirely outside the visible area are not drawn.
			if (!args.isVisible(tmp.left, tmp.top, tmp.right, tmp.bottom)) {
				continue;
			}

			// Each rectangle gets its own begin and finish pair, unlike the stacked column type,
			// which wraps the whole loop once.
			m_renderHelper.begin(args);
			m_renderHelper.drawRect(tmp, point);
			m_renderHelper.finish();
		}
		
	}
}
