/*
 * Sends this model's alignment and cut commands as fixed byte sequences over the connection
 * inherited from BasePrinter. The constructor marks features as unsupported and sets width 960 at
 * resolution 300 before loading features. Eject and present are not overridden, and cut accepts
 * only option 0.
 */
package it.custom.printer.api.android.models;

import it.custom.printer.api.android.CustomException;
import it.custom.printer.api.android.connection.EscPosCommands;
import it.custom.printer.api.android.connection.PrinterConnection;
import it.custom.printer.api.android.bitmap.BitmapPrinter.Compression;
import it.custom.printer.api.android.protocol.ByteUtils;

public class Vk80300DpiPrinter extends BasePrinter {

    public static final int[] modelCodes = {0x0212};
    public static final int[] cutFullCommand = {0x1B, 0x69};
    public static final int[] alignLeftCommand = {0x1D, 0xF6};
    public static final int[] alignRightCommand = {0x1D, 0xF8};

    public Vk80300DpiPrinter(int apiVersion, PrinterConnection connection) {
        super(apiVersion, connection);

        // Assigned before the feature loading below, so its value is already false if that call
        // reads it.
        featuresSupported = false;
        printerName = "Custom VK80 300dpi";
        pageWidth = 960;
        resolution = 300;
        inverted = false;
        imageLayout = Compression.FE_RLE;

        // load printer features
        loadPrinterFeatures();
    }

    @Override
    public void align(int alignment) throws CustomException {
        // Values other than 0 and 1 throw code 2 without writing.
        switch (alignment) {
            case 0:
                connection.write(ByteUtils.toSignedBytes(alignLeftCommand));
                break;
            case 1:
                connection.write(ByteUtils.toSignedBytes(alignRightCommand));
                break;
            default:
                throw new CustomException(2L);
        }
    }

    @Override
    public void cut(int cut) throws CustomException {
        // Option 0 writes the settings then cutFullCommand; 1 throws code 9 with a message before
        // anything is sent.
        switch (cut) {
            case 0:
                connection.write(ByteUtils.toSignedBytes(EscPosCommands.SELECT_PRINT_MODE_ALT));
                connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_UNDERLINE_FLAG_ALT));
                connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_LINE_SPACING_DEFAULT));
                connection.write(ByteUtils.toSignedBytes(cutFullCommand));
                break;
            case 1:
                throw new CustomException(9L, "Partial Cut Unsupported");
            default:
                throw new CustomException(2L);
        }
    }

}
