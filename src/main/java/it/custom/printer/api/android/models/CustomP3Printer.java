/*
 * Defines a printer model with a 608-dot page width, resolution 204, non-inverted output and
 * FE_RLE compression, set before loadPrinterFeatures runs. Both cut options are performed: each
 * sends the same three EscPosCommands arrays and then either fullCutCommand or partialCutCommand.
 * Those two arrays differ only in their last value. align maps locations 0 and 1 to two distinct
 * two-value arrays, and anything else throws code 2.
 */
package it.custom.printer.api.android.models;

import it.custom.printer.api.android.CustomException;
import it.custom.printer.api.android.bitmap.BitmapPrinter;
import it.custom.printer.api.android.connection.EscPosCommands;
import it.custom.printer.api.android.connection.PrinterConnection;
import it.custom.printer.api.android.protocol.ByteUtils;

public class CustomP3Printer extends BasePrinter {
    public static final int[] modelCodes = {608};
    /**
     * The two align arrays differ only in their second value, and align picks between them by
     * location.
     */
    public static final int[] alignCommandOne = {29, 248};
    public static final int[] alignCommandZero = {29, 246};
    public static final int[] fullCutCommand = {10, 10, 10, 27, 105};
    public static final int[] partialCutCommand = {10, 10, 10, 27, 109};

    public CustomP3Printer(int connectionIndex, PrinterConnection connection) {
        super(connectionIndex, connection);
        this.printerName = "Acme P3";
        this.pageWidth = 608;
        this.resolution = 204;
        this.inverted = false;
        this.imageLayout = BitmapPrinter.Compression.FE_RLE;
        loadPrinterFeatures();
    }

    @Override
    public void cut(int cutType) throws CustomException {
        // Options 0 and 1 run the same steps except for the array written last, so any change to
        // the preamble has to be made in both branches.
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
            // Values outside 0 and 1 throw code 2 before anything is written.
            throw new CustomException(2L);
        }
    }

    @Override
    public void align(int location) throws CustomException {
        if (location == 0) {
            this.connection.write(ByteUtils.toSignedBytes(alignCommandZero));
        } else if (location == 1) {
            this.connection.write(ByteUtils.toSignedBytes(alignCommandOne));
        } else {
            throw new CustomException(2L);
        }
    }
}
