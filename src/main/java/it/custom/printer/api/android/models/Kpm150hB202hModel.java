/*
 * Sets up BasePrinter for a model with page width 416 at resolution 204. It is one of the shown
 * models constructed with inverted set to true. align writes one of two side sequences. cut
 * supports only mode 0, writing three shared EscPosCommands sequences and then the model cut.
 * Unknown values throw CustomException code 2, and partial cut throws code 9.
 */
package it.custom.printer.api.android.models;

import it.custom.printer.api.android.CustomException;
import it.custom.printer.api.android.bitmap.BitmapPrinter;
import it.custom.printer.api.android.connection.EscPosCommands;
import it.custom.printer.api.android.connection.PrinterConnection;
import it.custom.printer.api.android.protocol.ByteUtils;

public class Kpm150hB202hModel extends BasePrinter {

    public static final int[] modelCodes = {0x203};

    /**
     * These six bytes are the same as the last six of K3Model's fullCutSequence, but without the
     * leading 0x0A bytes.
     */
    public static final int[] cutSequence       = new int[]{28, 192, 49, 28, 192, 48};

    public static final int[] alignLeftSequence  = new int[]{0x1D, 0xF6};
    public static final int[] alignRightSequence = new int[]{0x1D, 0xF8};

    public Kpm150hB202hModel(int printerFamily, PrinterConnection connection) {
        super(printerFamily, connection);
        printerName = "Custom KPM150H/B202H";
        pageWidth = 416;
        resolution = 204;
        // This is set to true here, whereas the shown models that do not read features.highDpi set
        // it to false.
        inverted = true;
        imageLayout = BitmapPrinter.Compression.FE_RLE;
        loadPrinterFeatures();
    }

    @Override
    public void align(int alignment) throws CustomException {
        // A value of 0 writes the left sequence and 1 the right one. Anything else throws code 2.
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
        // Mode 0 makes four writes, the last being cutSequence. Mode 1 throws code 9 and other
        // values throw code 2, with nothing written.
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
}
