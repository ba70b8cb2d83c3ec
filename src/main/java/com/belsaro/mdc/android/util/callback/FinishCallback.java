package com.belsaro.mdc.android.util.callback;

/**
 * Tells the caller that a step finished, and whether it went well.
 */
public interface FinishCallback {

	/**
	 * isOk is false when the step failed; no detail of the failure is passed.
	 */
	void onFinish(boolean isOk);
}
