package com.belsaro.mdc.android.app.callback.datacollection;

/**
 * Listener of the running data collection (AppDataCollection.setDataCollectionListener): told when the
 * interview timeout has expired.
 */
public interface AppDataCollectionCallback {
    /**
     * Only the expiry is reported; no interview or remaining time is passed.
     */
    void onDataCollectionTimeout();
}
