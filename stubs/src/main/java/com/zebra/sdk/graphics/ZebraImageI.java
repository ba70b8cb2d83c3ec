/*
 * STAND-IN for the Zebra Link-OS SDK (ZSDK_ANDROID_API.jar, vendor download, not served):
 * only the members the app calls, working over a Bluetooth RFCOMM
 * socket to the printer.
 */
package com.zebra.sdk.graphics;

/** A picture to send to the printer. */
public interface ZebraImageI {
    int getWidth();

    int getHeight();

    /** Whether the pixel prints (dark). */
    boolean isBlack(int x, int y);
}
