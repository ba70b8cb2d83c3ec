/*
 * Sends this model's control commands as fixed byte sequences over the connection inherited from
 * BasePrinter; the constructor sets width, resolution and image layout before loading features.
 * Cut accepts two options, eject only its first, and present accepts a length that rounds up to at
 * most 255 bytes. Each of these writes the three EscPosCommands settings before its own command,
 * with no eject sequence ahead of them.
 */
package it.custom.printer.api.android.models;

import it.custom.printer.api.android.CustomException;
import it.custom.printer.api.android.connection.EscPosCommands;
import it.custom.printer.api.android.connection.PrinterConnection;
import it.custom.printer.api.android.bitmap.BitmapPrinter.Compression;
import it.custom.printer.api.android.protocol.ByteList;
import it.custom.printer.api.android.protocol.ByteUtils;

public class TpTcm60IIIPrinter extends BasePrinter {

    public static final int[] modelCodes = {0x021D};
    public static final int[] cutFullCommand = {0x1B, 0x69};
    public static final int[] partialCutCommand = {0x1B, 0x6D};
    public static final int[] retractCommand = {0x1D, 0x65, 0x05};
    public static final int[] rasterModeCommand = {0x1D, 0x65, 0x08};
    public static final int[] alignLeftCommand = {0x1D, 0xF6};
    public static final int[] alignRightCommand = {0x1D, 0xF8};

    // Constructor
    public TpTcm60IIIPrinter(int apiVersion, PrinterConnection connection) {
        super(apiVersion, connection);

        printerName = "Custom TPTCM60III";
        pageWidth = 448;
        resolution = 204;
        inverted = false;
        imageLayout = Compression.FE_RLE;

        // load printer features
        loadPrinterFeatures();
    }

    // Set Alignment
    @Override
    public void align(int alignment) throws CustomException {
        // 0 chooses alignLeftCommand and 1 chooses alignRightCommand; anything else throws code 2.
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
        // Each option sends the settings then its cut command as four writes; only the last write
        // differs between 0 and 1.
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
        // Retract is sent only after the settings; option 1 and unknown values throw before any
        // write.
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
     * Sends the length divided by 8, rounded up, as the raster command's one-byte argument: 7
     * gives 0 remainder 7, so 1; 16 gives exactly 2; 1000 gives 125.
     */
    @Override
    public void present(int length) throws CustomException {
        // Command buffer
        ByteList buffer = new ByteList();

        // Check length is positive
        if (length <= 0) {
            // Rejects zero and negatives, since they would give a byte count of 0 or less.
            throw new CustomException(2L);
        }

        // Calculate length in bytes
        int lengthInBytes = length / 8;

        // Add a byte if height not multiple of 8
        if (length % 8 != 0) lengthInBytes++;

        // Check if length is out of bounds
        if (lengthInBytes > 255) {
            // Any length above 2040 lands here; for example 2048 gives 256.
            throw new CustomException(2L);
        }

        // Build raster mode eject command
        buffer.addInts(rasterModeCommand);
        // Appended after the three command bytes, so the buffer holds four bytes.
        buffer.addUnsignedByte(lengthInBytes);

        // Set ESC settings
        connection.write(ByteUtils.toSignedBytes(EscPosCommands.SELECT_PRINT_MODE_ALT));
        connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_UNDERLINE_FLAG_ALT));
        connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_LINE_SPACING_DEFAULT));

        // Written after the settings, so it is the last command this method sends.
        connection.write(buffer.toArray());
    }

}
