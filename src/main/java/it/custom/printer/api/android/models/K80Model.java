/*
 * Sets up BasePrinter for a model with page width 640 at resolution 204. It overrides align with
 * two side sequences and cut with a single two-byte cut. Both overrides write through the
 * inherited connection and throw CustomException code 2 for any value without a case.
 */
package it.custom.printer.api.android.models;

import it.custom.printer.api.android.CustomException;
import it.custom.printer.api.android.bitmap.BitmapPrinter;
import it.custom.printer.api.android.connection.EscPosCommands;
import it.custom.printer.api.android.connection.PrinterConnection;
import it.custom.printer.api.android.protocol.ByteUtils;

public class K80Model extends BasePrinter {

    public static final int[] modelCodes = {0x237};

    /**
     * A two-byte sequence starting with 27. There is no partial-cut counterpart here.
     */
    public static final int[] cutSequence       = new int[]{27, 105};

    public static final int[] alignLeftSequence  = new int[]{29, 0xF6};
    public static final int[] alignRightSequence = new int[]{29, 0xF8};

    public K80Model(int printerFamily, PrinterConnection connection) {
        super(printerFamily, connection);
        printerName = "Custom K80";
        pageWidth = 640;
        resolution = 204;
        inverted = false;
        imageLayout = BitmapPrinter.Compression.FE_RLE;
        loadPrinterFeatures();
    }

    @Override
    public void align(int alignment) throws CustomException {
        // Only 0 (left) and 1 (right) are handled; any other value throws code 2.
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
        // Only mode 0 is handled. Every other value, 1 included, falls to default and throws code
        // 2 with nothing written.
        switch(cutMode) {
            case 0:
                connection.write(ByteUtils.toSignedBytes(EscPosCommands.SELECT_PRINT_MODE_ALT));
                connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_UNDERLINE_FLAG_ALT));
                connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_LINE_SPACING_DEFAULT));
                // Sent after the three shared resets, as the fourth and last write.
                connection.write(ByteUtils.toSignedBytes(cutSequence));
                break;
            default:
                throw new CustomException(2L);
        }
    }
}
