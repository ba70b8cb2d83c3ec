/*
 * Defines a printer model with a 608-dot page width, resolution 204, non-inverted output and
 * FE_RLE compression, set before loadPrinterFeatures runs. cut performs only option 0: the shared
 * preamble followed by the seven-value fullCutCommand. align writes one of two arrays, which
 * differ only in their second value, for locations 0 and 1.
 */
package it.custom.printer.api.android.models;

import it.custom.printer.api.android.CustomException;
import it.custom.printer.api.android.bitmap.BitmapPrinter;
import it.custom.printer.api.android.connection.EscPosCommands;
import it.custom.printer.api.android.connection.PrinterConnection;
import it.custom.printer.api.android.protocol.ByteUtils;

public class CustomTg2480hPrinter extends BasePrinter {
    public static final int[] modelCodes = {168, 580};
    public static final int[] alignCommandOne = {29, 248};
    public static final int[] alignCommandZero = {29, 246};
    /**
     * Written whole in one call after the preamble. Its first two values match the start of the
     * three-value cut arrays used by other models in this package.
     */
    public static final int[] fullCutCommand = {28, 192, 170, 15, 238, 11, 52};

    public CustomTg2480hPrinter(int connectionIndex, PrinterConnection connection) {
        super(connectionIndex, connection);
        this.printerName = "Acme TG2480H";
        this.pageWidth = 608;
        this.resolution = 204;
        this.inverted = false;
        this.imageLayout = BitmapPrinter.Compression.FE_RLE;
        loadPrinterFeatures();
    }

    @Override
    public void cut(int cutType) throws CustomException {
        // Four writes in fixed order, with the cut array last. An exception from one write leaves
        // the earlier ones already sent.
        if (cutType == 0) {
            this.connection.write(ByteUtils.toSignedBytes(EscPosCommands.SELECT_PRINT_MODE_ALT));
            this.connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_UNDERLINE_FLAG_ALT));
            this.connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_LINE_SPACING_DEFAULT));
            this.connection.write(ByteUtils.toSignedBytes(fullCutCommand));
        } else if (cutType == 1) {
            // Option 1 throws code 9 and any other option throws code 2; neither writes anything.
            throw new CustomException(9L, "Partial Cut Unsupported");
        } else {
            throw new CustomException(2L);
        }
    }

    @Override
    public void align(int location) throws CustomException {
        // Any location outside 0 and 1 throws code 2 without writing.
        if (location == 0) {
            this.connection.write(ByteUtils.toSignedBytes(alignCommandZero));
        } else if (location == 1) {
            this.connection.write(ByteUtils.toSignedBytes(alignCommandOne));
        } else {
            throw new CustomException(2L);
        }
    }
}
