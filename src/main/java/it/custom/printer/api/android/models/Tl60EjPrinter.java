/*
 * Sends this model's control commands as fixed byte sequences over the connection inherited from
 * BasePrinter. The constructor sets the model fields and then loads features. Each override turns
 * a small integer option into a series of writes, or throws CustomException for an unsupported
 * option before writing anything. Cut, eject and present each send the same three EscPosCommands
 * settings, and eject and present both start with the eject sequence, so the order of writes
 * reaching the connection is part of each method's behaviour.
 */
package it.custom.printer.api.android.models;

import it.custom.printer.api.android.CustomException;
import it.custom.printer.api.android.connection.EscPosCommands;
import it.custom.printer.api.android.connection.PrinterConnection;
import it.custom.printer.api.android.bitmap.BitmapPrinter.Compression;
import it.custom.printer.api.android.protocol.ByteList;
import it.custom.printer.api.android.protocol.ByteUtils;

public class Tl60EjPrinter extends BasePrinter {

    public static final int[] modelCodes = {0x00BE};
    /**
     * Commands are kept as int arrays so values up to 0xFF can be written as plain literals;
     * ByteUtils.toSignedBytes converts them when they are sent.
     */
    public static final int[] ejectCommand = {0x1D, 0x65, 0xFF, 0x01};
    public static final int[] cutCommand = {0x1C, 0xC0, 0x34};
    public static final int[] retractCommand = {0x1D, 0x65, 0x05};
    public static final int[] rasterModeCommand = {0x1D, 0x65, 0x03};
    public static final int[] alignLeftCommand = {0x1D, 0xF6};
    public static final int[] alignRightCommand = {0x1D, 0xF8};

    public Tl60EjPrinter(int apiVersion, PrinterConnection connection) {
        super(apiVersion, connection);

        printerName = "Custom TL60-EJ";
        pageWidth = 448;
        resolution = 204;
        inverted = false;
        imageLayout = Compression.FE_RLE;

        // load printer features
        loadPrinterFeatures();
    }

    @Override
    public void align(int alignment) throws CustomException {
        // Only 0 and 1 are accepted; 2 or a negative value throws code 2 with nothing written.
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
        // Option 1 throws code 9 and any other value throws code 2, both before any write; option
        // 0 sends the settings first and the cut sequence last.
        switch (cut) {
            case 0:
                connection.write(ByteUtils.toSignedBytes(EscPosCommands.SELECT_PRINT_MODE_ALT));
                connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_UNDERLINE_FLAG_ALT));
                connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_LINE_SPACING_DEFAULT));
                connection.write(ByteUtils.toSignedBytes(cutCommand));
                break;
            case 1:
                throw new CustomException(9L, "Partial Cut Unsupported");
            default:
                throw new CustomException(2L);
        }
    }

    @Override
    public void eject(int eject) throws CustomException {
        // Option 0 sends eject, the settings and retract as five separate writes; if one of them
        // throws, the writes before it have already reached the connection.
        switch (eject) {
            case 0:
                // eject
                connection.write(ByteUtils.toSignedBytes(ejectCommand));
                // set ESC settings
                connection.write(ByteUtils.toSignedBytes(EscPosCommands.SELECT_PRINT_MODE_ALT));
                connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_UNDERLINE_FLAG_ALT));
                connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_LINE_SPACING_DEFAULT));
                // retract
                connection.write(ByteUtils.toSignedBytes(retractCommand));
                break;
            case 1:
                throw new CustomException(9L, "Retract Unsupported");
            default:
                throw new CustomException(2L);
        }
    }

    /**
     * Rounds length up to whole bytes and sends the count as the one-byte argument of the raster
     * command: 100 gives 100 / 8 = 12 remainder 4, so 13 is sent, and 2040 gives exactly 255, the
     * largest count accepted.
     */
    @Override
    public void present(int length) throws CustomException {
        // Command buffer
        ByteList buffer = new ByteList();

        // Check length is positive
        if (length <= 0) {
            // Zero or negative lengths stop here, before the eject or any other write.
            throw new CustomException(2L);
        }

        // Calculate length in bytes
        int lengthInBytes = length / 8;

        // Add a byte if height not multiple of 8
        if (length % 8 != 0) lengthInBytes++;

        // Check if length is out of bounds
        if (lengthInBytes > 255) {
            // A length of 2041 gives 256 and lands here, still before the first write.
            throw new CustomException(2L);
        }

        // eject
        connection.write(ByteUtils.toSignedBytes(ejectCommand));

        // Build raster mode eject command
        buffer.addInts(rasterModeCommand);
        // Fits in one unsigned byte because of the 255 check above.
        buffer.addUnsignedByte(lengthInBytes);

        // Set ESC settings
        connection.write(ByteUtils.toSignedBytes(EscPosCommands.SELECT_PRINT_MODE_ALT));
        connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_UNDERLINE_FLAG_ALT));
        connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_LINE_SPACING_DEFAULT));

        // Built before the settings writes but sent last, after eject and the settings.
        connection.write(buffer.toArray());
    }

}
