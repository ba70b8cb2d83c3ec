/*
 * Callbacks for script loading, console output with an error flag, and URL loading decisions.
 */
package com.belsaro.mdc.android.script.core;

interface ScriptWebViewListener {
    void onScriptLoaded();
    void onConsoleMessage(String message, boolean isError);
    boolean shouldOverrideUrlLoading(String url);
}
