/*
 * Sets up BasePrinter for a model with page width 576 at resolution 204, and overrides align and
 * cut. align maps 0 and 1 to two-byte sequences. cut writes the three shared EscPosCommands
 * sequences followed by a full or partial cut sequence. Unknown values in either method throw
 * CustomException code 2 before any write.
 */
package it.custom.printer.api.android.models;

import it.custom.printer.api.android.CustomException;
import it.custom.printer.api.android.bitmap.BitmapPrinter;
import it.custom.printer.api.android.connection.EscPosCommands;
import it.custom.printer.api.android.connection.PrinterConnection;
import it.custom.printer.api.android.protocol.ByteUtils;

public class GeniusModel extends BasePrinter {

    public static final int[] modelCodes = {0x257};

    /**
     * These are the same bytes as FusionModel's cut sequences. Four 10 bytes come first, and the
     * full and partial sequences differ only in the final byte, 105 against 109.
     */
    public static final int[] fullCutSequence    =  new int[]{10, 10, 10, 10, 27, 105};
    public static final int[] partialCutSequence =  new int[]{10, 10, 10, 10, 27, 109};

    /**
     * Both alignment sequences start with 29, and the second byte selects the side. The int[] form
     * lets 0xF6 and 0xF8 appear without byte casts.
     */
    public static final int[] alignLeftSequence  = new int[]{29, 0xF6};
    public static final int[] alignRightSequence = new int[]{29, 0xF8};

    public GeniusModel(int printerFamily, PrinterConnection connection) {
        super(printerFamily, connection);
        printerName = "Custom Genius";
        pageWidth = 576;
        resolution = 204;
        inverted = false;
        imageLayout = BitmapPrinter.Compression.FE_RLE;
        loadPrinterFeatures();
    }

    @Override
    public void align(int alignment) throws CustomException {
        // Only 0 and 1 are accepted; any other value throws code 2.
        switch(alignment) {
            case 0:
                connection.write(ByteUtils.toSignedBytes(alignLeftSequence));
                break;
            case 1:
                connection.write(ByteUtils.toSignedBytes(alignRightSequence));
                break;
            default:
                throw new CustomException(2L);
        }
    }

    @Override
    public void cut(int cutMode) throws CustomException {
        // Each accepted mode makes exactly four connection.write calls. If one of them throws, the
        // later ones are not sent.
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
