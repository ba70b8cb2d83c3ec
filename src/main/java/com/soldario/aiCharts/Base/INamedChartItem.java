package com.soldario.aiCharts.Base;

/**
 * An item of a {@link ChartNamedCollection}: areas, series, legends.
 */
interface INamedChartItem {
    /**
     * The name the collection knows the item by; series may have none (null).
     */
    String getName();

    void setName(String name);
}
