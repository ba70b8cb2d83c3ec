/*
 * Configures BasePrinter for a model with resolution 300 and page width 960, and overrides align
 * and cut with model bytes. Both overrides switch on a small integer, write through the inherited
 * connection, and throw CustomException code 2 for any value they do not list. A partial cut is
 * refused with code 9.
 */
package it.custom.printer.api.android.models;

import it.custom.printer.api.android.CustomException;
import it.custom.printer.api.android.bitmap.BitmapPrinter;
import it.custom.printer.api.android.connection.EscPosCommands;
import it.custom.printer.api.android.connection.PrinterConnection;
import it.custom.printer.api.android.protocol.ByteUtils;

public class FlexTtModel extends BasePrinter {

    public static final int[] modelCodes = {0x247};

    public static final int[] cutSequence        = new int[]{0x1D, 0x56, 0x01};

    /**
     * These sequences are stored as int[] so values above 127, such as 0xF6, need no byte casts.
     * ByteUtils.toSignedBytes converts them into what connection.write is given.
     */
    public static final int[] alignLeftSequence  = new int[]{29, 0xF6};
    public static final int[] alignRightSequence = new int[]{29, 0xF8};

    public FlexTtModel(int printerFamily, PrinterConnection connection) {
        super(printerFamily, connection);
        printerName = "Custom Flex-TT";
        pageWidth = 960;
        resolution = 300;
        inverted = false;
        imageLayout = BitmapPrinter.Compression.FE_RLE;
        loadPrinterFeatures();
    }

    @Override
    public void align(int alignment) throws CustomException {
        // A value of 0 writes the left sequence and 1 the right one. Any other value throws code 2
        // with nothing sent.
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
        switch(cutMode) {
            case 0:
                connection.write(ByteUtils.toSignedBytes(EscPosCommands.SELECT_PRINT_MODE_ALT));
                connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_UNDERLINE_FLAG_ALT));
                connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_LINE_SPACING_DEFAULT));
                // Written last, after the three shared EscPosCommands writes, in this fixed order.
                connection.write(ByteUtils.toSignedBytes(cutSequence));
                break;
            case 1:
                // The mode is rejected with code 9 and a message, not code 2, so callers can tell
                // an unsupported mode from an unknown one.
                throw new CustomException(9L, "Partial Cut Unsupported");
            default:
                throw new CustomException(2L);
        }
    }
}
