/*
 * STAND-IN for the Zebra Link-OS SDK (ZSDK_ANDROID_API.jar, vendor download, not served):
 * only the members the app calls, working over a Bluetooth RFCOMM
 * socket to the printer.
 */
package com.zebra.sdk.printer;

/**
 * The printer's state from its host status (~HQES answer: "PRINTER STATUS", then
 * "ERRORS: f nnnnnnnn eeeeeeee" and "WARNINGS: ..."; bit 1 paper out, bit 4 head open).
 */
public class PrinterStatus {
    public boolean isReadyToPrint;
    public boolean isPaperOut;
    public boolean isHeadOpen;
    public boolean isPaused;

    static PrinterStatus parse(String answer) {
        PrinterStatus s = new PrinterStatus();
        long errors = 0;
        for (String line : answer.split("[\\r\\n]+")) {
            String t = line.trim();
            if (t.startsWith("ERRORS:")) {
                String[] f = t.substring(7).trim().split("\\s+");
                if (f.length >= 3) {
                    try {
                        errors = Long.parseLong(f[2], 16);
                    } catch (NumberFormatException e) {
                        errors = 0;
                    }
                }
            }
        }
        s.isPaperOut = (errors & 0x1) != 0;
        s.isHeadOpen = (errors & 0x4) != 0;
        s.isPaused = (errors & 0x10000) != 0;
        s.isReadyToPrint = errors == 0;
        return s;
    }
}
