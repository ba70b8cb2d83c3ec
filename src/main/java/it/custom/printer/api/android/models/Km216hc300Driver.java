package it.custom.printer.api.android.models;

import it.custom.printer.api.android.CustomException;
import it.custom.printer.api.android.bitmap.BitmapPrinter;
import it.custom.printer.api.android.connection.EscPosCommands;
import it.custom.printer.api.android.connection.PrinterConnection;
import it.custom.printer.api.android.protocol.ByteUtils;

/**
 * The driver class for Km216hc300 printer
 *
 */
public class Km216hc300Driver extends BasePrinter {
	
	/**
	 * The model codes associated with this printer model
	 */
	public static final int[] modelCodes = new int[]{0xAB, 0x216};
	
	/**
	 * The command to cut the paper
	 */
	public static final int[] cutCommand = new int[] {0x1B, 0x69};
	
	/**
	 * The command to eject the paper
	 */
	public static final int[] ejectCommand = new int[] {0x1D, 0x65, 0x05};
	
	/**
	 * The command to start the alignment on left
	 */
	public static final int[] alignLeftCommand = new int[] {0x1D, 0xF6};
	
	/**
	 * The command to start the alignment on right
	 */
	public static final int[] alignRightCommand = new int[] {0x1D, 0xF8};

	/**
	 * Instantiate the driver for the printer
	 * @param modelCode model code associated with this model
	 * @param connection Printer's IO connection facility
	 */
	public Km216hc300Driver(int modelCode, PrinterConnection connection) {
		// Fields below are assigned after the base constructor runs, so they override whatever
		// defaults it sets for this model.
		super(modelCode, connection);
		
		this.printerName = "Custom KM216HC 300dpi";
		this.pageWidth = 2368;
		this.resolution = 300;
		this.inverted = false;
		this.imageLayout = BitmapPrinter.Compression.FE_RLE;

		// Must stay last so feature loading sees this model's name, width, resolution and
		// compression.
		this.loadPrinterFeatures();
	}

	@Override
	public void align(int alignment) throws CustomException {
		// Only 0 (left) and 1 (right) are accepted; any other value throws error code 2 and
		// nothing is written.
		switch(alignment) {
			case 0 : this.connection.write(ByteUtils.toSignedBytes(alignLeftCommand)); break;
			case 1 : this.connection.write(ByteUtils.toSignedBytes(alignRightCommand)); break;
			default: throw new CustomException(2L);
		}
	}

	@Override
	public void cut(int settings) throws CustomException {
		// Only setting 0 performs a full cut; 1 is rejected with code 9 and others with code 2, so
		// no bytes are sent for them.
		switch(settings) {
			case 0:
				// The three mode resets go out before the cut so the next job starts from default
				// print mode, no underline and default spacing.
				this.connection.write(ByteUtils.toSignedBytes(EscPosCommands.SELECT_PRINT_MODE_ALT));
				this.connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_UNDERLINE_FLAG_ALT));
				this.connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_LINE_SPACING_DEFAULT));
				this.connection.write(ByteUtils.toSignedBytes(cutCommand));
				break;
			case 1: throw new CustomException(9L, "Partial Cut Unsupported");
			default: throw new CustomException(2L);
				
		}
	}

	@Override
	public void eject(int settings) throws CustomException {
		// Only setting 0 ejects; retract (1) throws code 9, other values code 2, and nothing
		// reaches the connection for either.
		switch(settings) {
			case 0:
				this.connection.write(ByteUtils.toSignedBytes(EscPosCommands.SELECT_PRINT_MODE_ALT));
				this.connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_UNDERLINE_FLAG_ALT));
				this.connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_LINE_SPACING_DEFAULT));
				this.connection.write(ByteUtils.toSignedBytes(ejectCommand));
				break;
			case 1: throw new CustomException(9L, "Retract Unsupported");
			default: throw new CustomException(2L);
		}
		
	}
}
