/*
 * STAND-IN for the Zebra Link-OS SDK (ZSDK_ANDROID_API.jar, vendor download, not served):
 * only the members the app calls, working over a Bluetooth RFCOMM
 * socket to the printer.
 */
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.graphics.ZebraImageI;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class ZebraPrinterFactory {
    private static final int STATUS_TIMEOUT_MS = 2000;

    public static ZebraPrinter getInstance(PrinterLanguage language, Connection connection) {
        return new Printer(language, connection);
    }

    /** The Link-OS view of the printer, or null when it is not a Link-OS printer (or is silent). */
    public static ZebraPrinterLinkOs createLinkOsPrinter(ZebraPrinter printer) {
        if (printer == null) return null;
        try {
            String v = SGD.GET("appl.link_os_version", printer.getConnection());
            return v.isEmpty() || "?".equals(v) ? null : new LinkOsPrinter(printer);
        } catch (ConnectionException e) {
            return null;
        }
    }

    static class Printer implements ZebraPrinter {
        private final PrinterLanguage language;
        private final Connection connection;

        Printer(PrinterLanguage language, Connection connection) {
            this.language = language;
            this.connection = connection;
        }

        @Override
        public Connection getConnection() {
            return connection;
        }

        @Override
        public PrinterLanguage getPrinterControlLanguage() {
            return language;
        }

        @Override
        public PrinterStatus getCurrentStatus() throws ConnectionException {
            byte[] r = connection.sendAndWaitForValidResponse("~HQES\r\n".getBytes(StandardCharsets.US_ASCII), STATUS_TIMEOUT_MS, 300,
                    response -> new String(response, StandardCharsets.US_ASCII).contains("WARNINGS"));
            if (r.length == 0) throw new ConnectionException("No status answer from the printer");
            return PrinterStatus.parse(new String(r, StandardCharsets.US_ASCII));
        }

        @Override
        public void storeImage(String name, ZebraImageI image, int width, int height) throws ConnectionException {
            if (image == null || name == null) throw new ConnectionException("No image");
            int w = width > 0 ? width : image.getWidth();
            int h = height > 0 ? height : image.getHeight();
            int bytesPerRow = (w + 7) / 8;
            ByteArrayOutputStream hex = new ByteArrayOutputStream();
            for (int y = 0; y < h; y++) {
                for (int bx = 0; bx < bytesPerRow; bx++) {
                    int v = 0;
                    for (int bit = 0; bit < 8; bit++) {
                        int x = bx * 8 + bit;
                        if (x < w && image.isBlack(x * image.getWidth() / w, y * image.getHeight() / h)) v |= 0x80 >> bit;
                    }
                    byte[] b = String.format(Locale.US, "%02X", v).getBytes(StandardCharsets.US_ASCII);
                    hex.write(b, 0, b.length);
                }
            }
            String file = name.contains(":") ? name : "R:" + name;
            String head = "~DG" + file + "," + (bytesPerRow * h) + "," + bytesPerRow + ",";
            ByteArrayOutputStream cmd = new ByteArrayOutputStream();
            byte[] hb = head.getBytes(StandardCharsets.US_ASCII);
            cmd.write(hb, 0, hb.length);
            byte[] body = hex.toByteArray();
            cmd.write(body, 0, body.length);
            cmd.write('\r');
            cmd.write('\n');
            connection.write(cmd.toByteArray());
        }
    }

    static class LinkOsPrinter implements ZebraPrinterLinkOs {
        private final ZebraPrinter printer;

        LinkOsPrinter(ZebraPrinter printer) {
            this.printer = printer;
        }

        @Override
        public Connection getConnection() {
            return printer.getConnection();
        }

        @Override
        public PrinterLanguage getPrinterControlLanguage() {
            return printer.getPrinterControlLanguage();
        }

        @Override
        public PrinterStatus getCurrentStatus() throws ConnectionException {
            return printer.getCurrentStatus();
        }

        @Override
        public void storeImage(String name, ZebraImageI image, int width, int height) throws ConnectionException {
            printer.storeImage(name, image, width, height);
        }
    }
}
