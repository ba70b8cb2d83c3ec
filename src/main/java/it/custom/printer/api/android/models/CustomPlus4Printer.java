/*
 * Defines a printer model with an 832-dot page width, resolution 204, non-inverted output and
 * FE_RLE compression, set before loadPrinterFeatures runs. cut performs only option 0: it sends
 * the shared preamble and then the two-value fullCutCommand. align accepts locations 0 and 1 and
 * throws code 2 for any other location.
 */
package it.custom.printer.api.android.models;

import it.custom.printer.api.android.CustomException;
import it.custom.printer.api.android.bitmap.BitmapPrinter;
import it.custom.printer.api.android.connection.EscPosCommands;
import it.custom.printer.api.android.connection.PrinterConnection;
import it.custom.printer.api.android.protocol.ByteUtils;

public class CustomPlus4Printer extends BasePrinter {
    public static final int[] modelCodes = {524};
    /**
     * Both align arrays hold the same two values, so locations 0 and 1 produce identical output.
     */
    public static final int[] alignCommandOne = {29, 246};
    public static final int[] alignCommandZero = {29, 246};
    public static final int[] fullCutCommand = {10, 10};

    public CustomPlus4Printer(int connectionIndex, PrinterConnection connection) {
        super(connectionIndex, connection);
        this.printerName = "Acme PLUS4";
        this.pageWidth = 832;
        this.resolution = 204;
        this.inverted = false;
        this.imageLayout = BitmapPrinter.Compression.FE_RLE;
        loadPrinterFeatures();
    }

    @Override
    public void cut(int cutType) throws CustomException {
        // Four writes in fixed order: three EscPosCommands arrays, then fullCutCommand. An
        // exception from one write leaves the earlier ones already sent.
        if (cutType == 0) {
            this.connection.write(ByteUtils.toSignedBytes(EscPosCommands.SELECT_PRINT_MODE_ALT));
            this.connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_UNDERLINE_FLAG_ALT));
            this.connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_LINE_SPACING_DEFAULT));
            this.connection.write(ByteUtils.toSignedBytes(fullCutCommand));
        } else if (cutType == 1) {
            // Fails with code 9 before any write, so a refused partial cut sends nothing.
            throw new CustomException(9L, "Partial Cut Unsupported");
        } else {
            throw new CustomException(2L);
        }
    }

    @Override
    public void align(int location) throws CustomException {
        // Any location other than 0 or 1, including negative values, throws code 2 with nothing
        // written.
        if (location == 0) {
            this.connection.write(ByteUtils.toSignedBytes(alignCommandZero));
        } else if (location == 1) {
            this.connection.write(ByteUtils.toSignedBytes(alignCommandOne));
        } else {
            throw new CustomException(2L);
        }
    }
}
