package com.belsaro.mdc.android.script.core;

/**
 * Classe wrapping using as Javascript evaluator with return callback
 *
 */
public interface JSEvaluatorCallback {

    /**
     * Called when the loaded script finishes loading in the web view.
     */
    public void onPageLoaded();

    /**
     * Returning true stops the web view from loading that URL.
     */
    public boolean shouldOverrideUrlLoading(String url);
}
