package com.soldario.aiCharts.Base;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives a legend its items.
 */
public abstract class LegendItemsProvider {

    private ChartLegend m_legend = null;

    /** the legend the provider serves (null when detached) */
    public ChartLegend getLegend() {
        return m_legend;
    }

    protected void setLegend(ChartLegend legend) {
        m_legend = legend;
    }

    /** the items to show; never null */
    public abstract List<ChartLegendItem> getLegendItems();

    /**
     * Whether a chart notification changes the items: series added, removed or changed.
     */
    public boolean needUpdate(int flag) {
        // Only series added or removed and data changes count; every other cause answers false.
        return flag == ChartEngine.NOTIFY_SERIES_COLLECTION || flag == ChartEngine.NOTIFY_SERIES_DATA;
    }

    /**
     * One item per series of the chart: its icon (as its chart type draws it) and its name, or
     * "Series n" for a series without a name.
     */
    public static class SmartItemsProvider extends LegendItemsProvider {

        @Override
        public List<ChartLegendItem> getLegendItems() {
            final ArrayList<ChartLegendItem> items = new ArrayList<ChartLegendItem>();
            final ChartLegend legend = getLegend();
            final ChartEngine chart = legend != null ? legend.getChart() : null;

            if (chart == null) {
                // A detached legend gets an empty list, which keeps the never-null rule.
                return items;
            }

            final Paint paint = legend.getTextPaint();
            final Paint.FontMetrics fm = paint.getFontMetrics();
            // The icon is 80% of the text line height, rounded up. Example: ascent -12 and descent
            // 4 give 12.8, so 13.
            final int iconSize = (int) Math.ceil((fm.descent - fm.ascent) * 0.8f);
            final ChartNamedCollection<ChartSeries> series = chart.getSeries();

            for (int i = 0, n = series.size(); i < n; i++) {
                final ChartSeries s = series.get(i);
                // Numbered from 1 by position, so unnamed series are renumbered when an earlier
                // series is removed.
                final String name = s.getName() != null ? s.getName() : "Series " + (i + 1);
                items.add(new ChartLegendItem(new ChartLegendItem.IconCell(s, iconSize), new ChartLegendItem.TextCell(name, paint, iconSize / 2)));
            }

            return items;
        }
    }
}
