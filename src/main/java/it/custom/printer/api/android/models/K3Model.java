/*
 * Sets up BasePrinter for a model with page width 576 at resolution 204. It overrides align with
 * two-byte side sequences and cut with long sequences that feed before cutting. cut always writes
 * three shared EscPosCommands sequences first, and the mode decides only which model sequence
 * follows. Unknown modes throw CustomException code 2 before any write.
 */
package it.custom.printer.api.android.models;

import it.custom.printer.api.android.CustomException;
import it.custom.printer.api.android.bitmap.BitmapPrinter;
import it.custom.printer.api.android.connection.EscPosCommands;
import it.custom.printer.api.android.connection.PrinterConnection;
import it.custom.printer.api.android.protocol.ByteUtils;

public class K3Model extends BasePrinter {

    public static final int[] modelCodes = {0x20a};

    /**
     * Each sequence is eleven bytes: five 0x0A, then 0x1C, 0xC0 and a mode byte, then 0x1C, 0xC0,
     * 0x30. The mode byte is 0x31 here and 0x32 in the partial sequence, and that is the only
     * difference between them.
     */
    public static final int[] fullCutSequence    = new int[]{0x0A, 0x0A, 0x0A, 0x0A, 0x0A, 0x1C, 0xC0, 0x31, 0x1C, 0xC0, 0x30};
    public static final int[] partialCutSequence = new int[]{0x0A, 0x0A, 0x0A, 0x0A, 0x0A, 0x1C, 0xC0, 0x32, 0x1C, 0xC0, 0x30};

    public static final int[] alignLeftSequence  = new int[]{29, 0xF6};
    public static final int[] alignRightSequence = new int[]{29, 0xF8};

    public K3Model(int printerFamily, PrinterConnection connection) {
        super(printerFamily, connection);
        printerName = "Custom K3";
        pageWidth = 576;
        resolution = 204;
        inverted = false;
        imageLayout = BitmapPrinter.Compression.FE_RLE;
        loadPrinterFeatures();
    }

    @Override
    public void align(int alignment) throws CustomException {
        // A value of 0 writes alignLeftSequence and 1 writes alignRightSequence. Anything else
        // throws code 2.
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
        // For example, cut(0) makes four writes: the three resets, then the eleven-byte
        // fullCutSequence. A CustomException from any write stops the rest.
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
