/*
 * Sets up BasePrinter for a model with page width 640 at resolution 204 that supports two cut
 * modes. cut always writes three shared EscPosCommands sequences and then one of two model
 * sequences. These differ only in their final byte, so both modes feed the same way before
 * cutting.
 */
package it.custom.printer.api.android.models;

import it.custom.printer.api.android.CustomException;
import it.custom.printer.api.android.bitmap.BitmapPrinter;
import it.custom.printer.api.android.connection.EscPosCommands;
import it.custom.printer.api.android.connection.PrinterConnection;
import it.custom.printer.api.android.protocol.ByteUtils;

public class FusionModel extends BasePrinter {

    public static final int[] modelCodes = {0x239};

    /**
     * Both sequences begin with the same four 10 bytes and end in 27. Only the last byte changes:
     * 105 for full and 109 for partial.
     */
    public static final int[] fullCutSequence    = new int[]{10, 10, 10, 10, 27, 105};
    public static final int[] partialCutSequence = new int[]{10, 10, 10, 10, 27, 109};

    public FusionModel(int printerFamily, PrinterConnection connection) {
        super(printerFamily, connection);
        printerName = "Custom FUSION";
        pageWidth = 640;
        resolution = 204;
        inverted = false;
        imageLayout = BitmapPrinter.Compression.FE_RLE;
        loadPrinterFeatures();
    }

    @Override
    public void cut(int cutMode) throws CustomException {
        // For example, cut(1) makes four writes: the three resets, then the six-byte
        // partialCutSequence. Any value other than 0 or 1 throws code 2 with no write.
        switch(cutMode) {
            case 0:
                connection.write(ByteUtils.toSignedBytes(EscPosCommands.SELECT_PRINT_MODE_ALT));
                connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_UNDERLINE_FLAG_ALT));
                connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_LINE_SPACING_DEFAULT));
                connection.write(ByteUtils.toSignedBytes(fullCutSequence));
                break;
            case 1:
                connection.write(ByteUtils.toSignedBytes(EscPosCommands.SELECT_PRINT_MODE_ALT));
                connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_UNDERLINE_FLAG_ALT));
                connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_LINE_SPACING_DEFAULT));
                connection.write(ByteUtils.toSignedBytes(partialCutSequence));
                break;
            default:
                throw new CustomException(2L);
        }
    }
}
