/*
 * Event holding a single keep-screen-on flag, fixed when constructed and only readable afterwards.
 */
package com.belsaro.mdc.android.model.eventbus;

public class AdminAccessEvent {
    private boolean keepScreenOn;

    public AdminAccessEvent(boolean keepScreenOn){
        this.keepScreenOn = keepScreenOn;
    }

    public boolean isKeepScreenOn() {
        return keepScreenOn;
    }
}
