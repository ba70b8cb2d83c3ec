/*
 * Receives the result of MdcHttpClient.asyncExecute through one of two methods, called on OkHttp's
 * callback thread, so UI work must be moved to the main thread.
 */
package com.belsaro.mdc.android.network.client;

import java.io.IOException;

public interface MdcHttpRequestCallback {
    void onFailure(IOException e);
    void onResponse(MdcHttpResponse response);
}
