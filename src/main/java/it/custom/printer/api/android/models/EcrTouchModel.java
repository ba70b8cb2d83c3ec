/*
 * Adapts BasePrinter to a model that takes both full and partial cuts. The constructor sets page
 * geometry and FE_RLE image compression, then loads features. cut sends the same three
 * EscPosCommands writes for either mode and then picks one of two model sequences.
 */
package it.custom.printer.api.android.models;

import it.custom.printer.api.android.CustomException;
import it.custom.printer.api.android.bitmap.BitmapPrinter;
import it.custom.printer.api.android.connection.EscPosCommands;
import it.custom.printer.api.android.connection.PrinterConnection;
import it.custom.printer.api.android.protocol.ByteUtils;

public class EcrTouchModel extends BasePrinter {
    /**
     * Two model codes map to this one class.
     */
    public static final int[] modelCodes = {0x209, 0x210};

    /**
     * The full sequence has a leading 10 that the partial one lacks. Apart from that, each is a
     * pair starting with 27.
     */
    public static final int[] fullCutSequence    = new int[]{10, 27, 105};
    public static final int[] partialCutSequence = new int[]{27, 109};

    public EcrTouchModel(int printerFamily, PrinterConnection connection) {
        super(printerFamily, connection);
        printerName = "Custom ECR Touch";
        pageWidth = 448;
        resolution = 204;
        inverted = false;
        imageLayout = BitmapPrinter.Compression.FE_RLE;
        loadPrinterFeatures();
    }

    @Override
    public void cut(int cutMode) throws CustomException {
        // Modes 0 and 1 differ only in the last write. Any other value throws code 2 before
        // anything is sent.
        switch(cutMode) {
            case 0:
                connection.write(ByteUtils.toSignedBytes(EscPosCommands.SELECT_PRINT_MODE_ALT));
                connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_UNDERLINE_FLAG_ALT));
                connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_LINE_SPACING_DEFAULT));
                // A CustomException from any earlier connection.write ends the method, so this
                // sequence goes out only after all three resets succeed.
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
