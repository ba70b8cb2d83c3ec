/*
 * Defines a printer model with a 448-dot page width, resolution 204, non-inverted output and
 * FE_RLE compression, set before loadPrinterFeatures runs. Both cut options send the same three
 * EscPosCommands arrays first. They then write arrays of different lengths: three values for a
 * full cut and two for a partial one. align selects one of two arrays for locations 0 and 1, and
 * other values throw code 2.
 */
package it.custom.printer.api.android.models;

import it.custom.printer.api.android.CustomException;
import it.custom.printer.api.android.bitmap.BitmapPrinter;
import it.custom.printer.api.android.connection.EscPosCommands;
import it.custom.printer.api.android.connection.PrinterConnection;
import it.custom.printer.api.android.protocol.ByteUtils;

public class CustomTl60Printer extends BasePrinter {
    public static final int[] modelCodes = {173, 592};
    public static final int[] alignCommandOne = {29, 248};
    public static final int[] alignCommandZero = {29, 246};
    /**
     * The full and partial cut arrays share no leading values and have different lengths, so they
     * are written whole rather than built from a common prefix.
     */
    public static final int[] fullCutCommand = {28, 192, 52};
    public static final int[] partialCutCommand = {27, 109};

    public CustomTl60Printer(int connectionIndex, PrinterConnection connection) {
        super(connectionIndex, connection);
        this.printerName = "Acme TL60";
        this.pageWidth = 448;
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
            // Cut options other than 0 and 1 throw code 2 before any write.
            throw new CustomException(2L);
        }
    }

    @Override
    public void align(int location) throws CustomException {
        // Location 0 and location 1 write arrays that differ only in their second value.
        if (location == 0) {
            this.connection.write(ByteUtils.toSignedBytes(alignCommandZero));
        } else if (location == 1) {
            this.connection.write(ByteUtils.toSignedBytes(alignCommandOne));
        } else {
            throw new CustomException(2L);
        }
    }
}
