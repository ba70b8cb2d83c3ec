/*
 * Callback that receives a live update together with the topic it arrived on.
 */
package com.quadarix.livesdk;

public interface OnReceivedLiveUpdateListener {
    void onLiveUpdateReceived(MPLiveTopic topic, LiveUpdate update);
}
