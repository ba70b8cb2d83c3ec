/*
 * Sets up BasePrinter for a model with page width 640 at resolution 204. Its sequences and its
 * align, cut and syncBuffers overrides carry the same bytes as GlpFlexModel's. The constructor
 * fills the fields and then loads features. Each override writes through the inherited connection
 * and throws CustomException code 2 for values it does not handle.
 */
package it.custom.printer.api.android.models;

import it.custom.printer.api.android.CustomException;
import it.custom.printer.api.android.bitmap.BitmapPrinter;
import it.custom.printer.api.android.connection.EscPosCommands;
import it.custom.printer.api.android.connection.PrinterConnection;
import it.custom.printer.api.android.protocol.ByteUtils;

public class K3LotteryModel extends BasePrinter {

    public static final int[] modelCodes = {0x258};

    /**
     * The bytes are identical to GlpFlexModel's cutSequence: a leading 10, then 29, 0x56, 0x01.
     */
    public static final int[] cutSequence            = new int[]{10, 29, 0x56, 0x01};
    public static final int[] selectDeviceSequence   = new int[]{27, 61, 0x01};

    public static final int[] alignLeftSequence  = new int[]{29, 0xF6};
    public static final int[] alignRightSequence = new int[]{29, 0xF8};

    public K3LotteryModel(int printerFamily, PrinterConnection connection) {
        super(printerFamily, connection);
        printerName = "Custom K3 Lottery";
        pageWidth = 640;
        resolution = 204;
        inverted = false;
        imageLayout = BitmapPrinter.Compression.FE_RLE;
        loadPrinterFeatures();
    }

    @Override
    public void align(int alignment) throws CustomException {
        // Accepts 0 for left and 1 for right. Any other value throws code 2 before anything is
        // written.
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
        // Only mode 0 cuts. Mode 1 is refused with code 9 and the message "Partial Cut
        // Unsupported".
        switch(cutMode) {
            case 0:
                connection.write(ByteUtils.toSignedBytes(EscPosCommands.SELECT_PRINT_MODE_ALT));
                connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_UNDERLINE_FLAG_ALT));
                connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_LINE_SPACING_DEFAULT));
                connection.write(ByteUtils.toSignedBytes(cutSequence));
                break;
            case 1:
                throw new CustomException(9L, "Partial Cut Unsupported");
            default:
                throw new CustomException(2L);
        }
    }

    /**
     * Writes just the three-byte selectDeviceSequence. No reset commands come before it.
     */
    @Override
    public void syncBuffers() throws CustomException {
        connection.write(ByteUtils.toSignedBytes(selectDeviceSequence));
    }
}
