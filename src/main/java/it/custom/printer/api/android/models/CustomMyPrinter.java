/*
 * Defines a printer model with a 384-dot page width, resolution 203, non-inverted output and
 * FE_RLE compression; the constructor sets these before calling loadPrinterFeatures. Only cut is
 * overridden. Option 0 sends a fixed preamble followed by the two-value fullCutCommand, option 1
 * throws code 9, and any other option throws code 2.
 */
package it.custom.printer.api.android.models;

import it.custom.printer.api.android.CustomException;
import it.custom.printer.api.android.bitmap.BitmapPrinter;
import it.custom.printer.api.android.connection.EscPosCommands;
import it.custom.printer.api.android.connection.PrinterConnection;
import it.custom.printer.api.android.protocol.ByteUtils;

public class CustomMyPrinter extends BasePrinter {
    public static final int[] modelCodes = {153, 561};
    public static final int[] fullCutCommand = {10, 10};

    public CustomMyPrinter(int connectionIndex, PrinterConnection connection) {
        super(connectionIndex, connection);
        this.printerName = "Acme MyPrinter";
        this.pageWidth = 384;
        this.resolution = 203;
        this.inverted = false;
        this.imageLayout = BitmapPrinter.Compression.FE_RLE;
        loadPrinterFeatures();
    }

    @Override
    public void cut(int cutType) throws CustomException {
        // The three preamble writes must come before fullCutCommand. Each is its own
        // connection.write, so an exception stops the later ones.
        if (cutType == 0) {
            this.connection.write(ByteUtils.toSignedBytes(EscPosCommands.SELECT_PRINT_MODE_ALT));
            this.connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_UNDERLINE_FLAG_ALT));
            this.connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_LINE_SPACING_DEFAULT));
            this.connection.write(ByteUtils.toSignedBytes(fullCutCommand));
        } else if (cutType == 1) {
            // Throws before any write, so no preamble bytes reach the connection for a partial
            // cut.
            throw new CustomException(9L, "Partial Cut Unsupported");
        } else {
            throw new CustomException(2L);
        }
    }
}
