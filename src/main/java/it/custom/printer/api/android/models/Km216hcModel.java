/*
 * Sets up BasePrinter for a model with page width 1600 at resolution 200. It overrides align, cut
 * and eject. cut and eject follow the same pattern: three shared EscPosCommands writes, then one
 * model sequence, with mode 1 refused as code 9 and other values as code 2. align writes a single
 * two-byte sequence per side.
 */
package it.custom.printer.api.android.models;

import it.custom.printer.api.android.CustomException;
import it.custom.printer.api.android.bitmap.BitmapPrinter;
import it.custom.printer.api.android.connection.EscPosCommands;
import it.custom.printer.api.android.connection.PrinterConnection;
import it.custom.printer.api.android.protocol.ByteUtils;

public class Km216hcModel extends BasePrinter {
    /**
     * Two model codes are listed, so one class covers both.
     */
    public static final int[] modelCodes = {0xAA, 0x215};

    public static final int[] cutSequence       = new int[]{27, 105};
    /**
     * Used only by eject mode 0.
     */
    public static final int[] retractSequence   = new int[]{29, 101, 5};

    /**
     * Written in hex here, but these are the same values, 29 then 0xF6 or 0xF8, as the other
     * models' alignment sequences.
     */
    public static final int[] alignLeftSequence  = new int[]{0x1D, 0xF6};
    public static final int[] alignRightSequence = new int[]{0x1D, 0xF8};

    public Km216hcModel(int printerFamily, PrinterConnection connection) {
        super(printerFamily, connection);
        printerName = "Custom KM216HC 200dpi";
        pageWidth = 1600;
        resolution = 200;
        inverted = false;
        imageLayout = BitmapPrinter.Compression.FE_RLE;
        loadPrinterFeatures();
    }

    @Override
    public void align(int alignment) throws CustomException {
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
        // Mode 0 makes four writes ending in cutSequence. Mode 1 throws code 9 with "Partial Cut
        // Unsupported", and anything else throws code 2.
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

    @Override
    public void eject(int ejectMode) throws CustomException {
        // This mirrors cut: mode 0 writes the three resets and then retractSequence. Mode 1 throws
        // code 9 with the message "Retract Unsupported", and any other value throws code 2 with
        // nothing sent.
        switch(ejectMode) {
            case 0:
                connection.write(ByteUtils.toSignedBytes(EscPosCommands.SELECT_PRINT_MODE_ALT));
                connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_UNDERLINE_FLAG_ALT));
                connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_LINE_SPACING_DEFAULT));
                connection.write(ByteUtils.toSignedBytes(retractSequence));
                break;
            case 1:
                throw new CustomException(9L, "Retract Unsupported");
            default:
                throw new CustomException(2L);
        }
    }
}
