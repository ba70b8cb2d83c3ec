/*
 * Lets an event handler report an int result through setValue and call release separately.
 */
package com.belsaro.mdc.android.script.event;

public interface JSMEventSynchronizeUICallback {
	void setValue(int eventResult);
	void release();
}
