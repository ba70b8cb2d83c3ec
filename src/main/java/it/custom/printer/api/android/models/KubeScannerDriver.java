package it.custom.printer.api.android.models;

import it.custom.printer.api.android.CustomException;
import it.custom.printer.api.android.bitmap.BitmapPrinter;
import it.custom.printer.api.android.connection.EscPosCommands;
import it.custom.printer.api.android.connection.PrinterConnection;
import it.custom.printer.api.android.protocol.ByteUtils;

public class KubeScannerDriver extends BasePrinter {
	/**
	 * The model codes associated with this printer model
	 */
	public static final int[] modelCodes = new int[]{0x83,0x200,0x201,0x21F};

	/**
	 * The command to cut the paper
	 */
	public static final int[] cutCommand = new int[] {0x0A, 0x0A, 0x0A, 0x0A, 0x1C, 0xC0, 0x31, 0x1C, 0xC0, 0x30};

	/**
	 * the alternative command to cut the paper
	 */
	public static final int[] altCutCommand = new int[] {0x0A, 0x0A, 0x0A, 0x0A, 0x1C, 0xC0, 0x32, 0x1C, 0xC0, 0x30};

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
	public KubeScannerDriver(int modelCode, PrinterConnection connection) {
		// Fields set after the base constructor replace its defaults, including the scanner and
		// barcode flags.
		super(modelCode, connection);

		this.printerName = "Custom KUBE Scanner";
		this.pageWidth = 608;
		this.resolution = 204;
		this.inverted = false;
		this.imageLayout = BitmapPrinter.Compression.FE_RLE;
		this.scannerAvailable = true;
		this.barcodesSupported = true;
		// Set before feature loading, which runs last and reads these values.
		this.voidPageWidth = 256;
		this.supportedBarcodes = new int[]{-6, -9};

		// Kept at the end so the scanner and barcode settings above are in place when features
		// load.
		this.loadPrinterFeatures();
	}

	@Override
	public void align(int alignment) throws CustomException {
		// Alignment accepts only 0 and 1 and throws code 2 otherwise.
		switch(alignment) {
			case 0 : this.connection.write(ByteUtils.toSignedBytes(alignLeftCommand)); break;
			case 1 : this.connection.write(ByteUtils.toSignedBytes(alignRightCommand)); break;
			default: throw new CustomException(2L);
		}
	}

	@Override
	public void cut(int settings) throws CustomException {
		// Setting 0 sends the main cut sequence and 1 the alternative one, both after the mode
		// resets; other values throw code 2.
		switch(settings) {
			case 0:
				this.connection.write(ByteUtils.toSignedBytes(EscPosCommands.SELECT_PRINT_MODE_ALT));
				this.connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_UNDERLINE_FLAG_ALT));
				this.connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_LINE_SPACING_DEFAULT));
				this.connection.write(ByteUtils.toSignedBytes(cutCommand));
				break;
			case 1:
				this.connection.write(ByteUtils.toSignedBytes(EscPosCommands.SELECT_PRINT_MODE_ALT));
				this.connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_UNDERLINE_FLAG_ALT));
				this.connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_LINE_SPACING_DEFAULT));
				this.connection.write(ByteUtils.toSignedBytes(altCutCommand));
				break;
			default: throw new CustomException(2L);
		}
	}

}
