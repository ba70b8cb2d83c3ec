/*
 * Stacked bar variant that turns on percentage stacking and otherwise inherits the rotated stacked
 * column drawing.
 */
package com.soldario.aiCharts.Types;

public class ChartStackedBar100Type extends ChartStackedBarType {

	@Override
	public String getName() {
		return "StackedBar100"; //$NON-NLS-1$
	}
	
	@Override
	public boolean isStacked100() {
		return true;
	}
}
