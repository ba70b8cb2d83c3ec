/*
 * Holds the library's version label and a serial-number string as constants.
 */
package it.custom.printer.api.android.version;

public class ApiVersion {

    public static final String VERSION = "2.87";
    static final String SERIAL_NUMBER = "01SW0000000134";
}
