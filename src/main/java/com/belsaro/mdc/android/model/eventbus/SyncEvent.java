/*
 * Event carrying a sync code; the constructor stores any int, though only 1 (start) and 2 (end)
 * are named.
 */
package com.belsaro.mdc.android.model.eventbus;

public class SyncEvent {
    public static final int EVENT_CODE_START = 1;
    public static final int EVENT_CODE_END = 2;

    private int eventCode;
    public SyncEvent(int eventCode){
        this.eventCode = eventCode;
    }

    public int getEventCode() {
        return eventCode;
    }
}
