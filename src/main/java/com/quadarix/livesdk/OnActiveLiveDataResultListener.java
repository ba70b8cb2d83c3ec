/*
 * Callback that receives an ActiveLiveDataModel result when data arrives.
 */
package com.quadarix.livesdk;

public interface OnActiveLiveDataResultListener {

    void onDataReceived(ActiveLiveDataModel result);
}
