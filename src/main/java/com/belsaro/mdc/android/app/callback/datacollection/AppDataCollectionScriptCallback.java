package com.belsaro.mdc.android.app.callback.datacollection;

/**
 * Told when the questionnaire's script page has loaded and its hooks can be called (AppDataCollectionScript.initScript).
 */
public interface AppDataCollectionScriptCallback {
    /**
     * Carries no arguments; call script hooks only after this arrives.
     */
    void onScriptLoaded();
}
