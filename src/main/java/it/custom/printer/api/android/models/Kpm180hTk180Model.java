/*
 * Sets up BasePrinter for a model that comes in two resolutions, choosing its page geometry from
 * the features loaded at construction. The constructor calls loadPrinterFeatures twice: first so
 * features.highDpi can be read, then again after the remaining fields are set. align and cut write
 * fixed sequences through the inherited connection and throw CustomException code 2 for unknown
 * values.
 */
package it.custom.printer.api.android.models;

import it.custom.printer.api.android.CustomException;
import it.custom.printer.api.android.bitmap.BitmapPrinter;
import it.custom.printer.api.android.connection.EscPosCommands;
import it.custom.printer.api.android.connection.PrinterConnection;
import it.custom.printer.api.android.logging.Logger2;
import it.custom.printer.api.android.protocol.ByteUtils;

public class Kpm180hTk180Model extends BasePrinter {

    public static final int[] modelCodes = {0x208};

    public static final int[] cutSequence       = new int[]{28, 192, 49, 28, 192, 48};

    public static final int[] alignLeftSequence  = new int[]{0x1D, 0xF6};
    public static final int[] alignRightSequence = new int[]{0x1D, 0xF8};

    public Kpm180hTk180Model(int printerFamily, PrinterConnection connection) {
        super(printerFamily, connection);
        // Assigned before the first loadPrinterFeatures call, so that call already sees it as
        // true.
        featuresSupported = true;
        //init DPI features
        loadPrinterFeatures(); ///Load features to verify if it is a high DPI printer version
        // The branch reads features.highDpi as left by the call just before it, so this test must
        // stay after that call.
        if(features.highDpi) {
            // High-dpi geometry is 976 at 300, against 640 at 204 in the other branch.
            // Kpm302Tk302Model uses 960 for its own 300 branch.
            pageWidth = 976;
            resolution = 300;
            Logger2.info("300 dpi printer version");
        }else{
            pageWidth = 640;
            resolution = 204;
            Logger2.info("200 dpi printer version");
        }

        //set features
        printerName = "Custom KPM180H/TK180";
        inverted = true;
        imageLayout = BitmapPrinter.Compression.FE_RLE;
        // The second call runs after printerName, inverted and imageLayout are set, so it sees the
        // final values, including the width and resolution chosen above.
        loadPrinterFeatures();
    }

    @Override
    public void align(int alignment) throws CustomException {
        // Accepts 0 for left and 1 for right; other values throw code 2.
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
        // This uses the same six-byte cutSequence as Kpm150hB202hModel. Mode 1 throws code 9 and
        // other values throw code 2.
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
