/*
 * Draws each point as a pie-like sector in polar coordinates: the x value plus the side-by-side
 * offset sets the angle span, and the y value sets the radius. For example, coefficients of 0.25
 * and 0.5 for the two angle edges give startAngle 90 and sweep 90, and a y coefficient of 0.5 with
 * maxRadius 100 gives a radius of 50. Every cached point is drawn without a visibility filter, and
 * each sector can be registered as a hit region.
 */
package com.soldario.aiCharts.Types;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.soldario.aiCharts.Base.ChartAxisScale;
import com.soldario.aiCharts.Base.ChartPoint;
import com.soldario.aiCharts.Base.ChartRenderArgs;
import com.soldario.aiCharts.Base.ChartType;
import com.soldario.aiCharts.Base.DoubleRange;
import com.soldario.aiCharts.Enums.CoordinateSystem;

public class ChartRoseType extends ChartType {

	private final RenderHelper m_renderHelper =new RenderHelper();
	
	@Override
	public boolean isOriginDependent() {
		return true;
	}

	@Override
	public boolean isSideBySide() {
		return true;
	}
	
	@Override
	public CoordinateSystem getRequiredCoordinateSystem() {
		return CoordinateSystem.Polar;
	}
	
	@Override
	public String getName() {
		return "Rose";
	}

	@Override
	public void draw(ChartRenderArgs args) {
		final ChartAxisScale angleAxis = args.ActualXAxis.getScale();
		final ChartAxisScale heightAxis = args.ActualYAxis.getScale();
		final int yIndex = args.Series.getPointDeclaration().YValueIndex;
		final DoubleRange xOffset = args.getSideBySideOffset();
		
		final int centerX = args.Bounds.centerX();
		final int centerY = args.Bounds.centerY();
		// The division is done on ints before widening to float, so bounds of 201 by 301 give a
		// radius of 100, not 100.5.
		final float maxRadius = Math.min(args.Bounds.width(), args.Bounds.height()) / 2;
		final Rect rect = new Rect();
		final Path path = new Path();

		// go through all points
		for(ChartPoint point : args.Series.getPointsCache()) {
			final double yValue = point.getY(yIndex);
			final double yRange = heightAxis.valueToCoefficient(yValue);
			final double xRangeMin = angleAxis.valueToCoefficient(xOffset.Minimum + point.getX());
			final double xRangeMax = angleAxis.valueToCoefficient(xOffset.Maximum + point.getX());
			final int sectorRadius = (int)(maxRadius * yRange);
			final float startAngle = (float)(360 * xRangeMin);
			final float sweepAngle = (float)(360 * xRangeMax) - startAngle;
			
			rect.set(centerX - sectorRadius, centerY - sectorRadius, centerX + sectorRadius, centerY + sectorRadius);

			// The path and rect are reused for every point, so reset clears the previous sector
			// before the next one is built.
			path.reset();
			path.moveTo(centerX, centerY);
			path.addArc(new RectF(rect), startAngle, sweepAngle);
			path.lineTo(centerX, centerY);
			path.close();
			
			// save the path to the region hits stack
			if (args.IsRegionEnabled) {
				// The hit region is clipped to the square that bounds the full circle of this
				// sector's radius.
				args.addRegion(path, rect, point);
			}

			m_renderHelper.begin(args);
			m_renderHelper.drawFilledPath(path, point);
			m_renderHelper.finish();
		}
	}
}
