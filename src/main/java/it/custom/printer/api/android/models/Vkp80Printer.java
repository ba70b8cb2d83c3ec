/*
 * Sends this model's control commands as fixed byte sequences over the connection inherited from
 * BasePrinter, for three model codes. Cut accepts only option 0, eject accepts 0 or 1 and chooses
 * between two retract commands, and present sends a rounded-up byte count in a raster command.
 * Each of these writes the three EscPosCommands settings before its final command, and none sends
 * a separate eject sequence.
 */
package it.custom.printer.api.android.models;

import it.custom.printer.api.android.CustomException;
import it.custom.printer.api.android.connection.EscPosCommands;
import it.custom.printer.api.android.connection.PrinterConnection;
import it.custom.printer.api.android.bitmap.BitmapPrinter.Compression;
import it.custom.printer.api.android.protocol.ByteList;
import it.custom.printer.api.android.protocol.ByteUtils;

public class Vkp80Printer extends BasePrinter {

    /**
     * Three model codes share this one class.
     */
    public static final int[] modelCodes = {0x005D, 0x007E, 0x0095};
    public static final int[] cutFullCommand = {0x1B, 0x69};
    public static final int[] retractCommand = {0x1D, 0x65, 0x05};
    public static final int[] retractAltCommand = {0x1D, 0x65, 0x02};
    public static final int[] rasterModeCommand = {0x1D, 0x65, 0x03};
    public static final int[] alignLeftCommand = {0x1D, 0xF6};
    public static final int[] alignRightCommand = {0x1D, 0xF8};

    public Vkp80Printer(int apiVersion, PrinterConnection connection) {
        super(apiVersion, connection);

        printerName = "Custom VKP80";
        pageWidth = 608;
        resolution = 204;
        inverted = false;
        imageLayout = Compression.FE_RLE;

        // load printer features
        loadPrinterFeatures();
    }

    @Override
    public void align(int alignment) throws CustomException {
        // 0 maps to alignLeftCommand and 1 to alignRightCommand; any other value throws code 2.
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
        // Option 0 sends the settings then cutFullCommand; 1 throws code 9 with a message and
        // other values throw code 2, with nothing written.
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

    @Override
    public void eject(int eject) throws CustomException {
        // Both options write the settings first and differ only in the retract command that
        // follows; a value outside 0 and 1 throws code 2.
        switch (eject) {
            case 0:
                // set ESC settings
                connection.write(ByteUtils.toSignedBytes(EscPosCommands.SELECT_PRINT_MODE_ALT));
                connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_UNDERLINE_FLAG_ALT));
                connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_LINE_SPACING_DEFAULT));
                // retract
                connection.write(ByteUtils.toSignedBytes(retractCommand));
                break;
            case 1:
                // set ESC settings
                connection.write(ByteUtils.toSignedBytes(EscPosCommands.SELECT_PRINT_MODE_ALT));
                connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_UNDERLINE_FLAG_ALT));
                connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_LINE_SPACING_DEFAULT));
                // retract
                connection.write(ByteUtils.toSignedBytes(retractAltCommand));
                break;
            default:
                throw new CustomException(2L);
        }
    }

    /**
     * Rounds length up to whole bytes for the raster command's one-byte argument: 9 gives 1
     * remainder 1, so 2; 800 gives exactly 100; 2040 gives 255.
     */
    @Override
    public void present(int length) throws CustomException {
        // Command buffer
        ByteList buffer = new ByteList();

        // Check length is positive
        if (length <= 0) {
            // Zero and negatives stop here, before any write.
            throw new CustomException(2L);
        }

        // Calculate length in bytes
        int lengthInBytes = length / 8;

        // Add a byte if height not multiple of 8
        if (length % 8 != 0) lengthInBytes++;

        // Check if length is out of bounds
        if (lengthInBytes > 255) {
            // Reached for lengths above 2040; still nothing has been written.
            throw new CustomException(2L);
        }

        // Build raster mode eject command
        buffer.addInts(rasterModeCommand);
        // The count is now 1 to 255, so it fits one unsigned byte.
        buffer.addUnsignedByte(lengthInBytes);

        // Set ESC settings
        connection.write(ByteUtils.toSignedBytes(EscPosCommands.SELECT_PRINT_MODE_ALT));
        connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_UNDERLINE_FLAG_ALT));
        connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_LINE_SPACING_DEFAULT));

        // The raster command follows the settings as this method's final write.
        connection.write(buffer.toArray());
    }

}
