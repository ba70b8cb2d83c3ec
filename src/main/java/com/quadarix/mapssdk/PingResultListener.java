package com.quadarix.mapssdk;

public interface PingResultListener {
    /**
     * Receives one status code per ping. The possible values come from the code that runs the
     * ping.
     */
    void onPingResult(int statusCode);
}
