/*
 * Percentage variant of the stacked area type, whose y range is fixed at 0 to 100 whatever the
 * series data holds.
 */
package com.soldario.aiCharts.Types;

import com.soldario.aiCharts.Base.ChartSeries;
import com.soldario.aiCharts.Base.DoubleRange;

public class ChartStackedArea100Type extends ChartStackedAreaType {
	
	@Override
	public String getName() {
		return "StackedArea100"; //$NON-NLS-1$
	}
	
	@Override
	public boolean isStacked100() {
		return true;
	}

	@Override
	public DoubleRange getYRange(ChartSeries series) {
		return new DoubleRange(0, 100);
	}
}
