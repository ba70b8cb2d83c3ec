/*
 * Error codes passed to SendLocationCallback.onFailure, separating connection failures from all
 * other failures.
 */
package com.belsaro.mdc.android.advancedfeatures.location.sync;

interface ICallback {

	public static final String						ERR_CONNECTION		= "CONNECTION";
	public static final String						ERR_GENERAL			= "GENERAL";

}
