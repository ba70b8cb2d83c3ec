/*
 * Sends this model's control commands as fixed byte sequences over the connection inherited from
 * BasePrinter, with the model fields set before features are loaded. Align and cut accept 0 or 1,
 * eject accepts only 0, and present accepts a positive length up to 2040. Every cut, eject and
 * present writes the same three EscPosCommands settings before its final command, and unlike some
 * models no separate eject sequence is sent first.
 */
package it.custom.printer.api.android.models;

import it.custom.printer.api.android.CustomException;
import it.custom.printer.api.android.connection.EscPosCommands;
import it.custom.printer.api.android.connection.PrinterConnection;
import it.custom.printer.api.android.bitmap.BitmapPrinter.Compression;
import it.custom.printer.api.android.protocol.ByteList;
import it.custom.printer.api.android.protocol.ByteUtils;

public class TpTcm112IIIPrinter extends BasePrinter {

    public static final int[] modelCodes = {0x0225};
    public static final int[] cutFullCommand = {0x1B, 0x69};
    public static final int[] partialCutCommand = {0x1B, 0x6D};
    public static final int[] retractCommand = {0x1D, 0x65, 0x05};
    public static final int[] rasterModeCommand = {0x1D, 0x65, 0x08};
    public static final int[] alignLeftCommand = {0x1D, 0xF6};
    public static final int[] alignRightCommand = {0x1D, 0xF8};

    public TpTcm112IIIPrinter(int apiVersion, PrinterConnection connection) {
        super(apiVersion, connection);

        printerName = "Custom TPTCM112III";
        pageWidth = 832;
        resolution = 204;
        inverted = false;
        imageLayout = Compression.FE_RLE;

        // load printer features
        loadPrinterFeatures();
    }

    @Override
    public void align(int alignment) throws CustomException {
        // Any value other than 0 or 1 throws code 2 without writing.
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
        // Options 0 and 1 differ only in the last write, cutFullCommand or partialCutCommand.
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
                throw new CustomException(2L);
        }
    }

    @Override
    public void eject(int eject) throws CustomException {
        // Option 0 writes the settings and then retract; 1 throws code 9 with a message and
        // anything else throws code 2, with nothing written in either case.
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
                throw new CustomException(9L, "Retract Unsupported");
            default:
                throw new CustomException(2L);
        }
    }

    /**
     * Rounds the length up to whole bytes and sends the count after the settings, as the last byte
     * of the raster command. For example 64 gives exactly 8, 65 gives 8 remainder 1 so 9, and 2047
     * gives 255 remainder 7 so 256, which is rejected.
     */
    @Override
    public void present(int length) throws CustomException {
        // Command buffer
        ByteList buffer = new ByteList();

        // Check length is positive
        if (length <= 0) {
            // Zero or negative length; nothing has been written yet.
            throw new CustomException(2L);
        }

        // Calculate length in bytes
        int lengthInBytes = length / 8;

        // Add a byte if height not multiple of 8
        if (length % 8 != 0) lengthInBytes++;

        // Check if length is out of bounds
        if (lengthInBytes > 255) {
            throw new CustomException(2L);
        }

        // Build raster mode eject command
        buffer.addInts(rasterModeCommand);
        // The checks above keep the count between 1 and 255, so it fits one unsigned byte.
        buffer.addUnsignedByte(lengthInBytes);

        // Set ESC settings
        connection.write(ByteUtils.toSignedBytes(EscPosCommands.SELECT_PRINT_MODE_ALT));
        connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_UNDERLINE_FLAG_ALT));
        connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_LINE_SPACING_DEFAULT));

        // One write carries both the three command bytes and the length byte.
        connection.write(buffer.toArray());
    }

}
