/*
 * Defines one printer model on top of BasePrinter. The constructor sets the display name, a
 * 576-dot page width, resolution 204, non-inverted output and FE_RLE image compression, and only
 * then calls loadPrinterFeatures. cut and align turn a numeric option into raw command arrays
 * written on the inherited connection. Options they do not handle throw CustomException.
 */
package it.custom.printer.api.android.models;

import it.custom.printer.api.android.CustomException;
import it.custom.printer.api.android.bitmap.BitmapPrinter;
import it.custom.printer.api.android.connection.EscPosCommands;
import it.custom.printer.api.android.connection.PrinterConnection;
import it.custom.printer.api.android.protocol.ByteUtils;

public class CustomMy3Printer extends BasePrinter {
    public static final int[] modelCodes = {161, 523};
    public static final int[] alignCommand = {29, 246};
    public static final int[] fullCutCommand = {10, 10, 10};

    public CustomMy3Printer(int connectionIndex, PrinterConnection connection) {
        super(connectionIndex, connection);
        this.printerName = "Acme MY3";
        this.pageWidth = 576;
        this.resolution = 204;
        this.inverted = false;
        this.imageLayout = BitmapPrinter.Compression.FE_RLE;
        loadPrinterFeatures();
    }

    @Override
    public void cut(int cutType) throws CustomException {
        // Option 0 is the only cut performed here. It makes four separate writes: three
        // EscPosCommands arrays, then fullCutCommand. If one write throws, the earlier arrays have
        // already been sent.
        if (cutType == 0) {
            this.connection.write(ByteUtils.toSignedBytes(EscPosCommands.SELECT_PRINT_MODE_ALT));
            this.connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_UNDERLINE_FLAG_ALT));
            this.connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_LINE_SPACING_DEFAULT));
            this.connection.write(ByteUtils.toSignedBytes(fullCutCommand));
        } else if (cutType == 1) {
            // Option 1 is refused with code 9 and a message, while any other value, such as -1 or
            // 2, gets code 2. Nothing is written in either case.
            throw new CustomException(9L, "Partial Cut Unsupported");
        } else {
            throw new CustomException(2L);
        }
    }

    @Override
    public void align(int location) throws CustomException {
        // Only location 0 is accepted. It writes alignCommand and returns early, so every other
        // value falls through to the throw below.
        if (location == 0) {
            this.connection.write(ByteUtils.toSignedBytes(alignCommand));
            return;
        }
        throw new CustomException(2L);
    }
}
