/*
 * Defines a printer model with a 576-dot page width, resolution 204, non-inverted output and
 * FE_RLE compression, set before loadPrinterFeatures runs. Both cut options send the same three
 * EscPosCommands arrays and then a nine-value array. fullCutCommand and partialCutCommand differ
 * only in their sixth value, 49 versus 50. align accepts locations 0 and 1 and throws code 2 for
 * any other location.
 */
package it.custom.printer.api.android.models;

import it.custom.printer.api.android.CustomException;
import it.custom.printer.api.android.bitmap.BitmapPrinter;
import it.custom.printer.api.android.connection.EscPosCommands;
import it.custom.printer.api.android.connection.PrinterConnection;
import it.custom.printer.api.android.protocol.ByteUtils;

public class CustomQ1Q3Printer extends BasePrinter {
    public static final int[] modelCodes = {142};
    /**
     * alignCommandOne and alignCommandZero hold the same two values, so locations 0 and 1 write
     * identical bytes.
     */
    public static final int[] alignCommandOne = {29, 248};
    public static final int[] alignCommandZero = {29, 248};
    public static final int[] fullCutCommand = {10, 10, 10, 28, 192, 49, 28, 192, 48};
    public static final int[] partialCutCommand = {10, 10, 10, 28, 192, 50, 28, 192, 48};

    public CustomQ1Q3Printer(int connectionIndex, PrinterConnection connection) {
        super(connectionIndex, connection);
        this.printerName = "Acme Q1/Q3";
        this.pageWidth = 576;
        this.resolution = 204;
        this.inverted = false;
        this.imageLayout = BitmapPrinter.Compression.FE_RLE;
        loadPrinterFeatures();
    }

    @Override
    public void cut(int cutType) throws CustomException {
        // Options 0 and 1 share the preamble and differ only in the final array, so a preamble
        // change has to be made in both branches.
        if (cutType == 0) {
            this.connection.write(ByteUtils.toSignedBytes(EscPosCommands.SELECT_PRINT_MODE_ALT));
            this.connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_UNDERLINE_FLAG_ALT));
            this.connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_LINE_SPACING_DEFAULT));
            this.connection.write(ByteUtils.toSignedBytes(fullCutCommand));
        } else if (cutType == 1) {
            this.connection.write(ByteUtils.toSignedBytes(EscPosCommands.SELECT_PRINT_MODE_ALT));
            this.connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_UNDERLINE_FLAG_ALT));
            this.connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_LINE_SPACING_DEFAULT));
            this.connection.write(ByteUtils.toSignedBytes(partialCutCommand));
        } else {
            // Any cut option other than 0 or 1 throws code 2 without writing.
            throw new CustomException(2L);
        }
    }

    @Override
    public void align(int location) throws CustomException {
        // Both accepted locations send the same bytes; only the argument check tells them apart.
        if (location == 0) {
            this.connection.write(ByteUtils.toSignedBytes(alignCommandZero));
        } else if (location == 1) {
            this.connection.write(ByteUtils.toSignedBytes(alignCommandOne));
        } else {
            throw new CustomException(2L);
        }
    }
}
