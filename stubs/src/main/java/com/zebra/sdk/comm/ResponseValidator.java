/*
 * STAND-IN for the Zebra Link-OS SDK (ZSDK_ANDROID_API.jar, vendor download, not served):
 * only the members the app calls, working over a Bluetooth RFCOMM
 * socket to the printer.
 */
package com.zebra.sdk.comm;

/** Tells sendAndWaitForValidResponse when the printer's answer is complete. */
public interface ResponseValidator {
    boolean isResponseComplete(byte[] response);
}
