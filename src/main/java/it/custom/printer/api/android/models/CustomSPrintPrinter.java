/*
 * Defines a printer model with a 384-dot page width, resolution 204, non-inverted output and
 * SINGLE_LINE compression, and replaces three base behaviours. getPrinterId and
 * getPrinterFullStatusBuffer each clear the read buffer, send one query and read back a single
 * byte. The status byte is then spread into a four-byte array by expandStatus and logged in hex.
 * cut writes fullCutCommand with no preamble.
 */
package it.custom.printer.api.android.models;

import it.custom.printer.api.android.CustomException;
import it.custom.printer.api.android.bitmap.BitmapPrinter;
import it.custom.printer.api.android.connection.EscPosCommands;
import it.custom.printer.api.android.connection.PrinterConnection;
import it.custom.printer.api.android.logging.Logger2;
import it.custom.printer.api.android.protocol.ByteUtils;

public class CustomSPrintPrinter extends BasePrinter {
    public static final int[] modelCodes = {80, 84, 96, 97};
    public static final int[] fullCutCommand = {10, 10};

    public CustomSPrintPrinter(int connectionIndex, PrinterConnection connection) {
        super(connectionIndex, connection);
        this.printerName = "Acme S'Print";
        this.pageWidth = 384;
        this.resolution = 204;
        this.inverted = false;
        this.imageLayout = BitmapPrinter.Compression.SINGLE_LINE;
        loadPrinterFeatures();
    }

    // Maps the single status byte reported by this model onto the 4-byte full status layout.
    private byte[] expandStatus(byte v) {
        // A new array starts all zero, so r[1] and r[3] are always zero and each bit below is only
        // ever set, never cleared.
        byte[] r = new byte[4];
        // r[0] bit 0 is set only when both low bits are clear and at least one of bits 2–3 is set.
        // For example, v = 36 gives 36 & 3 = 0 and 36 & 12 = 4, so r[0] becomes 1. v = 13 gives 13
        // & 3 = 1, so r[0] stays 0.
        if ((v & 3) == 0 && (v & 12) != 0) {
            r[0] = (byte) (r[0] | 1);
        }
        // Bit 5 of v sets bit 0 of r[2]. For v = 36, 36 & 32 = 32, so r[2] = 1 and the result is
        // {1, 0, 1, 0}.
        if ((v & 32) != 0) {
            r[2] = (byte) (r[2] | 1);
        }
        // Bit 6 of v sets bit 3 of r[2]. Bit 7 is never tested, so a negative byte maps the same
        // way as its low seven bits.
        if ((v & 64) != 0) {
            r[2] = (byte) (r[2] | 8);
        }
        return r;
    }

    @Override
    public int getPrinterId() throws CustomException {
        // Clears the read buffer before the query so the single byte read back is the reply and
        // not leftover input.
        clearReadBuffer();
        // toUnsigned keeps the reply in the range 0–255. For example, a reply byte of -96 is
        // returned as 160.
        return ByteUtils.toUnsigned(readBytes(ByteUtils.toSignedBytes(EscPosCommands.MODEL_ID_QUERY), 1)[0]);
    }

    @Override
    public byte[] getPrinterFullStatusBuffer() throws CustomException {
        clearReadBuffer();
        // Reads exactly one status byte, unlike the four-byte array this method returns.
        byte[] r = readBytes(ByteUtils.toSignedBytes(EscPosCommands.ESC_V_COMMAND), 1);
        // Clearing again after the read discards any extra bytes so they cannot be taken as the
        // reply to a later query.
        clearReadBuffer();
        byte[] g = expandStatus(r[0]);
        String statusInfo = "";
        // Each byte adds a leading space and its hex form, so four bytes give four space-separated
        // fields after "Status :".
        for (byte b : g) {
            statusInfo = String.valueOf(statusInfo) + " " + ByteUtils.formatByteHex(b);
        }
        Logger2.info("Status :" + statusInfo);
        return g;
    }

    @Override
    public void cut(int cutType) throws CustomException {
        if (cutType == 0) {
            // Only fullCutCommand is written, with none of the EscPosCommands preamble used
            // elsewhere in this package.
            this.connection.write(ByteUtils.toSignedBytes(fullCutCommand));
        } else if (cutType == 1) {
            // Option 1 throws code 9 and any other value throws code 2; neither writes anything.
            throw new CustomException(9L, "Partial Cut Unsupported");
        } else {
            throw new CustomException(2L);
        }
    }
}
