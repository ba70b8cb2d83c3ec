package com.soldario.aiCharts.Base;

/**
 * Told when the chart needs to be drawn again (the view invalidates itself).
 */
public interface IInvalidateListener {
    /**
     * Called each time the chart needs to be drawn again.
     */
    void onInvalidate();
}
