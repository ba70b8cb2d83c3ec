package it.custom.printer.api.android.models;

import it.custom.printer.api.android.CustomException;
import it.custom.printer.api.android.bitmap.BitmapPrinter;
import it.custom.printer.api.android.connection.EscPosCommands;
import it.custom.printer.api.android.connection.PrinterConnection;
import it.custom.printer.api.android.protocol.ByteUtils;

/**
 * The driver class for MP Ranger printer
 *
 */
public class MpRangerDriver extends BasePrinter {
	
	/**
	 * The model codes associated with this printer model
	 */
	public static final int[] modelCodes = new int[]{0x269};
	
	/**
	 * The command to cut the paper
	 */
	public static final int[] cutCommand = new int[] {0x0A, 0x0A};

	/**
	 * The command to start the alignment on left
	 */
	public static final int[] alignLeftCommand = new int[] {0x1D, 0xF6};
	
	/**
	 * Instantiate the driver for the printer
	 * @param modelCode model code associated with this model
	 * @param connection Printer's IO connection facility
	 */
	public MpRangerDriver(int modelCode, PrinterConnection connection) {
		// Values below override the base constructor defaults for this model.
		super(modelCode, connection);
		
		this.printerName = "Custom MP Ranger";
		this.pageWidth = 576;
		this.resolution = 204;
		this.inverted = false;
		this.imageLayout = BitmapPrinter.Compression.FE_RLE;

		// Called last so it sees this model's width, resolution and compression.
		this.loadPrinterFeatures();
	}

	@Override
	public void align(int alignment) throws CustomException {
		// Only left alignment (0) is available here; right and any other value throw code 2.
		switch(alignment) {
			case 0 : this.connection.write(ByteUtils.toSignedBytes(alignLeftCommand)); break;
			default: throw new CustomException(2L);
		}
	}

	@Override
	public void cut(int settings) throws CustomException {
		// Only 0 is accepted, and it writes two line-feed bytes after the mode resets; 1 throws
		// code 9, others code 2.
		switch(settings) {
			case 0: 
				this.connection.write(ByteUtils.toSignedBytes(EscPosCommands.SELECT_PRINT_MODE_ALT));
				this.connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_UNDERLINE_FLAG_ALT));
				this.connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_LINE_SPACING_DEFAULT));
				this.connection.write(ByteUtils.toSignedBytes(cutCommand));
				break;
			case 1: throw new CustomException(9L, "Partial Cut Unsupported");
			default: throw new CustomException(2L);
				
		}
	}
}
