/*
 * An Android ComponentCallbacks2 implementation with no state of its own. Each configuration
 * change is handed to the QuadaRix singleton, which is looked up again on every call.
 */
package com.quadarix.mapssdk;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

/**
 * Passes configuration changes to QuadaRix; memory callbacks are left empty.
 */
class ConfigChangeListener implements ComponentCallbacks2 {

    static final String TAG = "bt";

    public ConfigChangeListener() {}

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        QuadaRix.getInstance().onConfigurationChanged(configuration);
    }

    @Override
    public void onLowMemory() {
        return;
    }

    @Override
    public void onTrimMemory(int level) {
    }
}
