/*
 * Reuses stacked column drawing unchanged, only reporting itself as rotated.
 */
package com.soldario.aiCharts.Types;

public class ChartStackedBarType extends ChartStackedColumnType {
	
	@Override
	public boolean isRotated() {
		return true;
	}
	
	@Override
	public String getName() {
		return "StackedBar";
	}
}
