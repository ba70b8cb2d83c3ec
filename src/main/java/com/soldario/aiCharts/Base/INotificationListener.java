package com.soldario.aiCharts.Base;

/**
 * Listens to the chart's notifications; the cause is one of the ChartEngine.NOTIFY_* values.
 */
interface INotificationListener {
    /**
     * cause is a single NOTIFY_* value and is compared with ==.
     */
    void onNotify(int cause);
}
