/*
 * STAND-IN for the Zebra Link-OS SDK (ZSDK_ANDROID_API.jar, vendor download, not served):
 * only the members the app calls, working over a Bluetooth RFCOMM
 * socket to the printer.
 */
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.graphics.ZebraImageI;

public interface ZebraPrinter {
    Connection getConnection();

    PrinterLanguage getPrinterControlLanguage();

    /** Asks the printer for its state; ConnectionException when it doesn't answer. */
    PrinterStatus getCurrentStatus() throws ConnectionException;

    /** Stores a picture on the printer (1 bit, ~DG) under the name given; -1 = image size. */
    void storeImage(String deviceDriveAndFileName, ZebraImageI image, int width, int height) throws ConnectionException;
}
