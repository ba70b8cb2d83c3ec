/*
 * STAND-IN for the Zebra Link-OS SDK (ZSDK_ANDROID_API.jar, vendor download, not served):
 * only the members the app calls, working over a Bluetooth RFCOMM
 * socket to the printer.
 */
package com.zebra.sdk.comm;

/** A link to a Zebra printer. */
public interface Connection {
    void open() throws ConnectionException;

    void close() throws ConnectionException;

    boolean isConnected();

    void write(byte[] data) throws ConnectionException;

    /** The bytes the printer has sent, waiting up to timeoutMs for the first and quietMs after the last. */
    byte[] read(int timeoutMs, int quietMs) throws ConnectionException;

    /**
     * Sends data, then collects the answer: waits initialTimeout ms for its first byte, then reads
     * until the validator says it is complete or nothing more comes for responseTimeout ms.
     * Returns what arrived (possibly empty).
     */
    byte[] sendAndWaitForValidResponse(byte[] data, int initialTimeout, int responseTimeout, ResponseValidator validator) throws ConnectionException;
}
