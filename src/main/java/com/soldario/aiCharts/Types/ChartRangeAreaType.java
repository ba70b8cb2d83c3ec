/*
 * Draws a series as a filled band between each point's low and high values. getYRange reports the
 * value span across both the low and high columns. draw maps the visible points to screen
 * coordinates and builds one closed outline. The outline runs forward along the low values, then
 * back along the high values. It then optionally records the outline as a hit region and fills it
 * through the render helper.
 */
package com.soldario.aiCharts.Types;

import android.graphics.Path;
import android.graphics.PointF;

import com.soldario.aiCharts.Base.ChartPoint;
import com.soldario.aiCharts.Base.ChartPointDeclaration;
import com.soldario.aiCharts.Base.ChartRenderArgs;
import com.soldario.aiCharts.Base.ChartSeries;
import com.soldario.aiCharts.Base.ChartType;
import com.soldario.aiCharts.Base.DoubleRange;

public class ChartRangeAreaType extends ChartType {
	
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
		return "RangeArea"; //$NON-NLS-1$
	}

	@Override
	public DoubleRange getYRange(ChartSeries series) {
		ChartPointDeclaration pointDeclaration = series.getPointDeclaration();
		return computeYRange(this, series, pointDeclaration.LowValueIndex, pointDeclaration.HighValueIndex);
	}

	@Override
	public void draw(ChartRenderArgs args) {
		ChartPoint[] cachedPoints = args.Series.getPointsCache();
		
		// A band needs at least two points, so with zero or one cached point nothing is drawn.
		if(cachedPoints.length <= 1) {
			return;
		}
		
		final int lowValueIndex  = args.Series.getPointDeclaration().LowValueIndex;
		final int highValueIndex = args.Series.getPointDeclaration().HighValueIndex;
		
		int last = cachedPoints.length - 1;
		double min = args.ActualXAxis.getScale().getVisibleMinimum();
		double max = args.ActualXAxis.getScale().getVisibleMaximum();

		//find the index of first point, that visible on the chart
		int minIndex = getVisibleFrom(cachedPoints, min, max, 0, last);
		//find the index of last point, that visible on the chart
		int maxIndex = getVisibleTo(cachedPoints, min, max, minIndex, last);
		
		final PointF tmp = new PointF();
		// Four floats per visible point, in the order low x, low y, high x, high y; for minIndex 3
		// and maxIndex 5 the array holds 12 values.
		final float[] lineCache = new float[(maxIndex - minIndex + 1) * 4];
		
		// The pointer advances by four per point, so point i lands at offset (i - minIndex) * 4.
		for(int pointer = 0, i = minIndex; i <= maxIndex; i++) {
			final ChartPoint point = cachedPoints[i];
			
			args.getPoint(point.getX(), point.getY(lowValueIndex), tmp);
			lineCache[pointer++] = tmp.x; 
			lineCache[pointer++] = tmp.y;
			
			args.getPoint(point.getX(), point.getY(highValueIndex), tmp);
			lineCache[pointer++] = tmp.x; 
			lineCache[pointer++] = tmp.y;
		}
		
		final Path path = new Path();
		
		// The outline starts at the low corner of the first visible point, and the next loop walks
		// the remaining low corners at offsets i * 4 and i * 4 + 1.
		path.moveTo(lineCache[0], lineCache[1]);
		
		final int count = (lineCache.length / 4);
		
		for(int i = 1; i < count; i++) {
			path.lineTo(lineCache[i * 4], lineCache[(i * 4) + 1]);
		}
		
		// High corners are read from offsets +2 and +3 in reverse order, so the outline turns at
		// the last point and comes back to the first; close then joins it to the starting low
		// corner.
		for(int i = (count - 1); i >= 0; i--) {
			path.lineTo(lineCache[(i * 4) + 2], lineCache[(i * 4) + 3]);
		}
		
		path.close();
		
		// save the path to the region hits stack
		if(args.IsRegionEnabled) {
			// The whole band is one region tied to the series rather than to a single point, with
			// the chart bounds as its clip.
			args.addRegion(path, args.Bounds, args.Series);
		}
		
		m_renderHelper.begin(args);
		m_renderHelper.drawFilledPath(path, args.Series);
		m_renderHelper.finish();
	}
}
