package com.dalnedor.android.namirialfea;

/**
 * Callback handed to FCAndroid before each native parsing call; error() returning true asks the
 * flow to stop.
 */
public interface FCCallback {

	/**
	 * Receives a message to log.
	 * 
	 * @param message
	 *            the message to log
	 */
	void log(String message);

	/**
	 * Notifies an error message together with its associated error code.
	 * 
	 * @param message
	 *            the error message
	 * @param errorCode
	 *            the error code associated to the message
	 * @return true to stop the flow, false to keep the flow active.
	 */
	boolean error(String message, int errorCode);
}
