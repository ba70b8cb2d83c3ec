/*
 * STAND-IN for the Zebra Link-OS SDK (ZSDK_ANDROID_API.jar, vendor download, not served):
 * only the members the app calls, working over a Bluetooth RFCOMM
 * socket to the printer.
 */
package com.zebra.sdk.printer;

/** A printer running Link-OS (answers "appl.link_os_version"). */
public interface ZebraPrinterLinkOs extends ZebraPrinter {
}
