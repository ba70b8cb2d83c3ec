package com.belsaro.mdc.android.model.eventbus;

/**
 * Event fired to ask for a restart of the app.
 *
 * The event carries a timestamp in order to identify 2 different events.
 */
public class RestartEvent {
    private long mTs;

    /**
     * Callers should pass a distinct timestamp so that two restart requests can be told apart.
     */
    public RestartEvent(long ts){
        this.mTs = ts;
    }

    public long getTs() {
        return mTs;
    }
}
