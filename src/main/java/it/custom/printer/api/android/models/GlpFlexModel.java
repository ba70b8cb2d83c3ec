/*
 * Sets up BasePrinter for a model with page width 640 at resolution 204. It overrides align, cut
 * and syncBuffers, and every override writes fixed byte sequences through the inherited
 * connection. cut supports only mode 0 and refuses partial cuts with code 9. syncBuffers sends a
 * single selectDeviceSequence and nothing else.
 */
package it.custom.printer.api.android.models;

import it.custom.printer.api.android.CustomException;
import it.custom.printer.api.android.bitmap.BitmapPrinter;
import it.custom.printer.api.android.connection.EscPosCommands;
import it.custom.printer.api.android.connection.PrinterConnection;
import it.custom.printer.api.android.protocol.ByteUtils;

public class GlpFlexModel extends BasePrinter {

    public static final int[] modelCodes = {0x23C};

    /**
     * The leading 10 comes before the same three bytes that FlexTtModel uses as its whole cut
     * sequence.
     */
    public static final int[] cutSequence            = new int[]{10, 29, 0x56, 0x01};
    /**
     * Used only by syncBuffers.
     */
    public static final int[] selectDeviceSequence   = new int[]{27, 61, 0x01};

    public static final int[] alignLeftSequence  = new int[]{29, 0xF6};
    public static final int[] alignRightSequence = new int[]{29, 0xF8};

    public GlpFlexModel(int printerFamily, PrinterConnection connection) {
        super(printerFamily, connection);
        printerName = "Custom GLP-Flex";
        pageWidth = 640;
        resolution = 204;
        inverted = false;
        imageLayout = BitmapPrinter.Compression.FE_RLE;
        loadPrinterFeatures();
    }

    @Override
    public void align(int alignment) throws CustomException {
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
        // Mode 0 makes four writes: the three EscPosCommands resets, then cutSequence. Mode 1
        // throws code 9 and any other value throws code 2, with nothing written.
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
     * Unlike cut, this skips the three EscPosCommands resets and writes selectDeviceSequence
     * alone.
     */
    @Override
    public void syncBuffers() throws CustomException {
        connection.write(ByteUtils.toSignedBytes(selectDeviceSequence));
    }
}
