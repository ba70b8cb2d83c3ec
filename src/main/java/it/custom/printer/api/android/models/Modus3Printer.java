/*
 * Defines a printer model with a 640-dot page width, resolution 204, non-inverted output and
 * FE_RLE compression, set before loadPrinterFeatures runs. It lists three model codes, the most of
 * any class in this package except one. Both cut options send the same three EscPosCommands arrays
 * and then a two-value array. The full and partial arrays differ only in their second value, 105
 * versus 109. align handles locations 0 and 1.
 */
package it.custom.printer.api.android.models;

import it.custom.printer.api.android.CustomException;
import it.custom.printer.api.android.bitmap.BitmapPrinter;
import it.custom.printer.api.android.connection.EscPosCommands;
import it.custom.printer.api.android.connection.PrinterConnection;
import it.custom.printer.api.android.protocol.ByteUtils;

public class Modus3Printer extends BasePrinter {
    /**
     * Order of the three codes is not sorted; nothing in this class reads the array.
     */
    public static final int[] modelCodes = {615, 605, 571};
    public static final int[] fullCutCommand = {27, 105};
    public static final int[] partialCutCommand = {27, 109};
    public static final int[] alignCommandOne = {29, 248};
    public static final int[] alignCommandZero = {29, 246};

    public Modus3Printer(int connectionIndex, PrinterConnection connection) {
        super(connectionIndex, connection);
        this.printerName = "Modus 3";
        this.pageWidth = 640;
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
        // Location 0 and location 1 write arrays that differ only in their second value. Any other
        // location throws code 2 without writing.
        if (location == 0) {
            this.connection.write(ByteUtils.toSignedBytes(alignCommandZero));
        } else if (location == 1) {
            this.connection.write(ByteUtils.toSignedBytes(alignCommandOne));
        } else {
            throw new CustomException(2L);
        }
    }
}
