/*
 * Describes one printer model to BasePrinter. The constructor fixes the name string, page width,
 * resolution, inversion flag and image compression, then calls loadPrinterFeatures. cut turns a
 * cut mode into bytes written on the inherited connection.
 */
package it.custom.printer.api.android.models;

import it.custom.printer.api.android.CustomException;
import it.custom.printer.api.android.bitmap.BitmapPrinter;
import it.custom.printer.api.android.connection.EscPosCommands;
import it.custom.printer.api.android.connection.PrinterConnection;
import it.custom.printer.api.android.protocol.ByteUtils;

public class DOneModel extends BasePrinter {
    /**
     * This class handles a single model code.
     */
    public static final int[] modelCodes = new int[]{0x226};

    public static final int[] feedCutSequence = new int[]{0x0A, 0x0A};

    public DOneModel(int printerFamily, PrinterConnection connection) {
        super(printerFamily, connection);
        printerName = "Custom D-one";
        pageWidth = 384;
        resolution = 203;
        inverted = false;
        imageLayout = BitmapPrinter.Compression.FE_RLE;
        // Called last, after every field above is assigned, so it runs with this model's values
        // already in place.
        loadPrinterFeatures();
    }

    @Override
    public void cut(int cutMode) throws CustomException {
        // Only mode 0 writes anything. Mode 1 throws code 9 with a message, and any other value
        // throws code 2; neither case sends a byte.
        switch(cutMode) {
            case 0:
                connection.write(ByteUtils.toSignedBytes(EscPosCommands.SELECT_PRINT_MODE_ALT));
                connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_UNDERLINE_FLAG_ALT));
                connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_LINE_SPACING_DEFAULT));
                // This is the model's own sequence, written after the three shared EscPosCommands
                // writes and only if none of them threw.
                connection.write(ByteUtils.toSignedBytes(feedCutSequence));
                break;
            case 1:
                throw new CustomException(9L, "Partial Cut Unsupported");
            default:
                throw new CustomException(2L);
        }
    }
}
