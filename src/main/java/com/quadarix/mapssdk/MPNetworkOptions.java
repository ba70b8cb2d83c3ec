/*
 * Holds the connect and read timeouts, by default 10 and 20 seconds.
 */
package com.quadarix.mapssdk;

/** Network timeouts in milliseconds. */
public class MPNetworkOptions {
    int connectTimeout = 10000;
    int readTimeout = 20000;

    public MPNetworkOptions() {
    }

    /**
     * Both values are stored exactly as given, with no range check.
     */
    public MPNetworkOptions(int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }
}
