/*
 * Event pairing an integer event id with a parameter array; the getter returns the given array
 * itself, so its contents stay shared.
 */
package com.belsaro.mdc.android.model.eventbus;

public class ScriptEvent {

    private int mJsmEventID;
    private Object[] mParams;

    public ScriptEvent(int eventID, Object[] jsmEventParams){
        this.mJsmEventID = eventID;
        this.mParams = jsmEventParams;
    }

    public int getJsmEventID() {
        return mJsmEventID;
    }

    public Object[] getParams() {
        return mParams;
    }
}
