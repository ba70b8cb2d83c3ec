/*
 * Sets up BasePrinter for a model whose page width and resolution depend on features.highDpi, read
 * after a first loadPrinterFeatures call in the constructor. Once the name, inversion flag and
 * compression are set, loadPrinterFeatures runs a second time. align and cut follow the same
 * pattern as the other models: fixed sequences on the inherited connection and CustomException
 * code 2 for unknown values.
 */
package it.custom.printer.api.android.models;

import it.custom.printer.api.android.CustomException;
import it.custom.printer.api.android.bitmap.BitmapPrinter;
import it.custom.printer.api.android.connection.EscPosCommands;
import it.custom.printer.api.android.connection.PrinterConnection;
import it.custom.printer.api.android.logging.Logger2;
import it.custom.printer.api.android.protocol.ByteUtils;

public class Kpm302Tk302Model extends BasePrinter {

    public static final int[] modelCodes = {0x75};

    public static final int[] cutSequence       = new int[]{28, 192, 49, 28, 192, 48};

    public static final int[] alignLeftSequence  = new int[]{0x1D, 0xF6};
    public static final int[] alignRightSequence = new int[]{0x1D, 0xF8};

    public Kpm302Tk302Model(int printerFamily, PrinterConnection connection) {
        super(printerFamily, connection);
        // Set before the first loadPrinterFeatures call, so that call runs with it already true.
        featuresSupported = true;
        //init DPI features
        loadPrinterFeatures(); ///Load features to verify if it is a high DPI printer version
        // features.highDpi is read only after the call above. Moving the test before that call
        // would base the geometry on features that have not been loaded yet.
        if(features.highDpi) {
            // The 300 branch uses a page width of 960, while Kpm180hTk180Model uses 976. The other
            // branch matches that class at 640 and 204.
            pageWidth = 960;
            resolution = 300;
            Logger2.info("300 dpi printer version");
        }else{
            pageWidth = 640;
            resolution = 204;
            Logger2.info("200 dpi printer version");
        }

        //set features
        printerName = "Custom KPM302/TK302";
        inverted = true;
        imageLayout = BitmapPrinter.Compression.FE_RLE;
        // Runs a second time, now with every field of this constructor assigned.
        loadPrinterFeatures();
    }

    @Override
    public void align(int alignment) throws CustomException {
        // A value of 0 writes alignLeftSequence and 1 writes alignRightSequence; anything else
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
        // Mode 0 makes four writes ending with the six-byte cutSequence. Mode 1 throws code 9 and
        // any other value throws code 2 before anything is sent.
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
