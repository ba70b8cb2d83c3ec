/*
 * Defines a printer model with a 448-dot page width, resolution 204, non-inverted output and
 * FE_RLE compression, set before loadPrinterFeatures runs. It overrides cut, align, eject and
 * present, each of which writes one fixed array per accepted option. cut accepts only option 0,
 * align locations 0 and 1, and eject only type 0. present writes presentCommand whatever its
 * argument. ejectCommandZero and presentCommand differ only in their third value, 0 versus 1.
 */
package it.custom.printer.api.android.models;

import it.custom.printer.api.android.CustomException;
import it.custom.printer.api.android.bitmap.BitmapPrinter;
import it.custom.printer.api.android.connection.EscPosCommands;
import it.custom.printer.api.android.connection.PrinterConnection;
import it.custom.printer.api.android.protocol.ByteUtils;

public class CustomTg2460hEjPrinter extends BasePrinter {
    public static final int[] modelCodes = {595};
    public static final int[] alignCommandOne = {29, 248};
    public static final int[] alignCommandZero = {29, 246};
    /**
     * These two four-value arrays share their first, second and fourth values; eject sends one and
     * present sends the other.
     */
    public static final int[] ejectCommandZero = {28, 80, 0, 0};
    public static final int[] fullCutCommand = {28, 192, 52};
    public static final int[] presentCommand = {28, 80, 1, 0};

    public CustomTg2460hEjPrinter(int connectionIndex, PrinterConnection connection) {
        super(connectionIndex, connection);
        this.printerName = "Acme TG2460H-EJ";
        this.pageWidth = 448;
        this.resolution = 204;
        this.inverted = false;
        this.imageLayout = BitmapPrinter.Compression.FE_RLE;
        loadPrinterFeatures();
    }

    @Override
    public void cut(int cutType) throws CustomException {
        // Four writes in fixed order: three EscPosCommands arrays, then the three-value
        // fullCutCommand. An exception from one write stops the later ones.
        if (cutType == 0) {
            this.connection.write(ByteUtils.toSignedBytes(EscPosCommands.SELECT_PRINT_MODE_ALT));
            this.connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_UNDERLINE_FLAG_ALT));
            this.connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_LINE_SPACING_DEFAULT));
            this.connection.write(ByteUtils.toSignedBytes(fullCutCommand));
        } else if (cutType == 1) {
            // Option 1 throws code 9 before anything is written.
            throw new CustomException(9L, "Partial Cut Unsupported");
        } else {
            throw new CustomException(2L);
        }
    }

    @Override
    public void align(int location) throws CustomException {
        // Location 0 and location 1 write arrays that differ only in their second value. Other
        // locations throw code 2.
        if (location == 0) {
            this.connection.write(ByteUtils.toSignedBytes(alignCommandZero));
        } else if (location == 1) {
            this.connection.write(ByteUtils.toSignedBytes(alignCommandOne));
        } else {
            throw new CustomException(2L);
        }
    }

    @Override
    public void eject(int ejectType) throws CustomException {
        // Only type 0 writes anything. Type 1 throws code 9 with its own message, and any other
        // type throws code 2.
        if (ejectType == 0) {
            this.connection.write(ByteUtils.toSignedBytes(ejectCommandZero));
        } else if (ejectType == 1) {
            throw new CustomException(9L, "Retract Unsupported");
        } else {
            throw new CustomException(2L);
        }
    }

    @Override
    public void present(int presentType) throws CustomException {
        // presentType is not examined, so every call, including one with a negative or unknown
        // type, sends presentCommand and never throws on the argument.
        this.connection.write(ByteUtils.toSignedBytes(presentCommand));
    }
}
