/*
 * STAND-IN for the Zebra Link-OS SDK (ZSDK_ANDROID_API.jar, vendor download, not served):
 * only the members the app calls, working over a Bluetooth RFCOMM
 * socket to the printer.
 */
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

import java.nio.charset.StandardCharsets;

/** Set-Get-Do commands ("! U1 setvar/getvar/do"). */
public class SGD {
    private static final int GET_TIMEOUT_MS = 1500;
    private static final int QUIET_MS = 200;

    public static void SET(String setting, String value, Connection connection) throws ConnectionException {
        connection.write(("! U1 setvar \"" + setting + "\" \"" + value + "\"\r\n").getBytes(StandardCharsets.US_ASCII));
    }

    /** The setting's value (quotes removed), "" when the printer doesn't answer. */
    public static String GET(String setting, Connection connection) throws ConnectionException {
        byte[] r = connection.sendAndWaitForValidResponse(("! U1 getvar \"" + setting + "\"\r\n").getBytes(StandardCharsets.US_ASCII),
                GET_TIMEOUT_MS, QUIET_MS, response -> {
                    String s = new String(response, StandardCharsets.US_ASCII);
                    return s.indexOf('"') != s.lastIndexOf('"');
                });
        return new String(r, StandardCharsets.US_ASCII).replace("\"", "").trim();
    }
}
