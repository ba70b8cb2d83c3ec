/*
 * Stacked column variant with percentage stacking, whose y range is always 0 to 100.
 */
package com.soldario.aiCharts.Types;

import com.soldario.aiCharts.Base.ChartSeries;
import com.soldario.aiCharts.Base.DoubleRange;

public class ChartStackedColumn100Type extends ChartStackedColumnType {
	
	/**
	 * A single static range is returned by every call on every instance, so callers share this one
	 * object.
	 */
	private static final DoubleRange c_yRange = new DoubleRange(0, 100);
	
	@Override
	public boolean isStacked100() {
		return true;
	}
	
	@Override
	public DoubleRange getYRange(ChartSeries series) {
		return c_yRange;
	}
	
	@Override
	public String getName() {
		return "StackedColumn100";
	}
}
