/*
 * Sends this model's control commands as fixed byte sequences over the connection inherited from
 * BasePrinter. Cutting here also sends the eject sequence first. Eject offers two options that
 * share the eject and settings writes and differ only in the final retract command. Present
 * likewise starts with eject, then the settings, then a raster command carrying a rounded-up byte
 * count.
 */
package it.custom.printer.api.android.models;

import it.custom.printer.api.android.CustomException;
import it.custom.printer.api.android.connection.EscPosCommands;
import it.custom.printer.api.android.connection.PrinterConnection;
import it.custom.printer.api.android.bitmap.BitmapPrinter.Compression;
import it.custom.printer.api.android.protocol.ByteList;
import it.custom.printer.api.android.protocol.ByteUtils;

public class Vkp80IIIPrinter extends BasePrinter {

    public static final int[] modelCodes = {0x0205};
    /**
     * Used by cut, eject and present, which each write it before anything else.
     */
    public static final int[] ejectCommand = {0x1D, 0x65, 0xFF, 0x01};
    public static final int[] cutFullCommand = {0x1B, 0x69};
    public static final int[] retractCommand = {0x1D, 0x65, 0x05};
    public static final int[] retractAltCommand = {0x1D, 0x65, 0x02};
    public static final int[] rasterModeCommand = {0x1D, 0x65, 0x03};
    public static final int[] alignLeftCommand = {0x1D, 0xF6};
    public static final int[] alignRightCommand = {0x1D, 0xF8};

    public Vkp80IIIPrinter(int apiVersion, PrinterConnection connection) {
        super(apiVersion, connection);

        printerName = "Custom VKP80III";
        pageWidth = 608;
        resolution = 204;
        inverted = false;
        imageLayout = Compression.FE_RLE;

        // load printer features
        loadPrinterFeatures();
    }

    @Override
    public void align(int alignment) throws CustomException {
        // Values other than 0 and 1 throw code 2 and write nothing.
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
        // Option 0 is five writes: eject, the three settings, then cutFullCommand; option 1 throws
        // code 9 before any write.
        switch (cut) {
            case 0:
                // eject
                connection.write(ByteUtils.toSignedBytes(ejectCommand));
                // set ESC settings
                connection.write(ByteUtils.toSignedBytes(EscPosCommands.SELECT_PRINT_MODE_ALT));
                connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_UNDERLINE_FLAG_ALT));
                connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_LINE_SPACING_DEFAULT));
                // cut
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
        // Options 0 and 1 send the same five-write sequence except the last write, retractCommand
        // for 0 and retractAltCommand for 1; any other value throws code 2.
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
                // eject
                connection.write(ByteUtils.toSignedBytes(ejectCommand));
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
     * Validates first, then writes eject, the settings and the raster command with its byte count.
     * For example 200 gives exactly 25, 201 gives 25 remainder 1 so 26, and 2040 gives 255, the
     * maximum.
     */
    @Override
    public void present(int length) throws CustomException {
        // Command buffer
        ByteList buffer = new ByteList();

        // Check length is positive
        if (length <= 0) {
            // No write happens for zero or negative lengths, so the eject sequence is not sent
            // either.
            throw new CustomException(2L);
        }

        // Calculate length in bytes
        int lengthInBytes = length / 8;

        // Add a byte if height not multiple of 8
        if (length % 8 != 0) lengthInBytes++;

        // Check if length is out of bounds
        if (lengthInBytes > 255) {
            // Also checked before the eject write; lengths of 2041 and above end here.
            throw new CustomException(2L);
        }

        // eject
        connection.write(ByteUtils.toSignedBytes(ejectCommand));

        // Build raster mode eject command
        buffer.addInts(rasterModeCommand);
        // One unsigned byte after the three command bytes; the checks above keep it between 1 and
        // 255.
        buffer.addUnsignedByte(lengthInBytes);

        // Set ESC settings
        connection.write(ByteUtils.toSignedBytes(EscPosCommands.SELECT_PRINT_MODE_ALT));
        connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_UNDERLINE_FLAG_ALT));
        connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_LINE_SPACING_DEFAULT));

        // Sent last, even though it was built before the settings writes.
        connection.write(buffer.toArray());
    }

}
