/*
 * Receives JSM events as an int id, a result callback and variable arguments.
 */
package com.belsaro.mdc.android.script.event;

public interface JSMEventListener {
    void onJSMEvent(int eventId, JSMEventSynchronizeUICallback action, Object... args);
}
