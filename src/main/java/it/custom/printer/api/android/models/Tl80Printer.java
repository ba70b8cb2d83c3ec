/*
 * Sends this model's alignment and cut commands as fixed byte sequences over the connection
 * inherited from BasePrinter. The constructor sets the model fields and then loads features. Both
 * cut options are accepted here; eject and present are not overridden, so BasePrinter's versions
 * apply.
 */
package it.custom.printer.api.android.models;

import it.custom.printer.api.android.CustomException;
import it.custom.printer.api.android.connection.EscPosCommands;
import it.custom.printer.api.android.connection.PrinterConnection;
import it.custom.printer.api.android.bitmap.BitmapPrinter.Compression;
import it.custom.printer.api.android.protocol.ByteUtils;

public class Tl80Printer extends BasePrinter {

    /**
     * Two model codes share this class.
     */
    public static final int[] modelCodes = {0x00AC, 0x0251};
    public static final int[] cutFullCommand = {0x1C, 0xC0, 0xAA, 0x0F, 0xEE, 0x0B, 0x34};
    public static final int[] partialCutCommand = {0x1B, 0x6D};
    public static final int[] alignLeftCommand = {0x1D, 0xF6};
    public static final int[] alignRightCommand = {0x1D, 0xF8};

    // Constructor
    public Tl80Printer(int apiVersion, PrinterConnection connection) {
        super(apiVersion, connection);

        printerName = "Custom TL80";
        pageWidth = 608;
        resolution = 204;
        inverted = false;
        imageLayout = Compression.FE_RLE;

        // load printer features
        loadPrinterFeatures();
    }

    // Set Alignment
    @Override
    public void align(int alignment) throws CustomException {
        // 0 and 1 each select a command; any other value throws code 2 without writing.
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

    // Full and Partial cut
    @Override
    public void cut(int cut) throws CustomException {
        // Both options send the same three settings writes first and differ only in the final
        // command, so a change to the settings order affects both.
        switch (cut) {
            case 0:
                connection.write(ByteUtils.toSignedBytes(EscPosCommands.SELECT_PRINT_MODE_ALT));
                connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_UNDERLINE_FLAG_ALT));
                connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_LINE_SPACING_DEFAULT));
                connection.write(ByteUtils.toSignedBytes(cutFullCommand));
                break;
            case 1:
                connection.write(ByteUtils.toSignedBytes(EscPosCommands.SELECT_PRINT_MODE_ALT));
                connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_UNDERLINE_FLAG_ALT));
                connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_LINE_SPACING_DEFAULT));
                connection.write(ByteUtils.toSignedBytes(partialCutCommand));
                break;
            default:
                // Values other than 0 and 1 reach here before any write.
                throw new CustomException(2L);
        }
    }

}
