package it.custom.printer.api.android.models;

import it.custom.printer.api.android.CustomException;
import it.custom.printer.api.android.bitmap.BitmapPrinter;
import it.custom.printer.api.android.connection.EscPosCommands;
import it.custom.printer.api.android.connection.PrinterConnection;
import it.custom.printer.api.android.protocol.ByteUtils;

/**
 * The driver class for KUBE printer
 *
 */
public class KubeDriver extends BasePrinter {

	/**
	 * The model codes associated with this printer model
	 */
	public static final int[] modelCodes = new int[]{0x5F,0x65,0x94,0xA3,0xA6,0xB3};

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
	public KubeDriver(int modelCode, PrinterConnection connection) {
		// Assignments after the base constructor override its defaults for this model.
		super(modelCode, connection);

		this.printerName = "Custom KUBE";
		this.pageWidth = 608;
		this.resolution = 204;
		this.inverted = false;
		this.imageLayout = BitmapPrinter.Compression.FE_RLE;

		// Must follow the field setup so features load for this configuration.
		this.loadPrinterFeatures();
	}

	@Override
	public void align(int alignment) throws CustomException {
		// Only 0 and 1 are accepted; other values throw code 2.
		switch(alignment) {
			case 0 : this.connection.write(ByteUtils.toSignedBytes(alignLeftCommand)); break;
			case 1 : this.connection.write(ByteUtils.toSignedBytes(alignRightCommand)); break;
			default: throw new CustomException(2L);
		}
	}

	@Override
	public void cut(int settings) throws CustomException {
		// Unlike the KPM drivers, both settings cut: 0 sends the main cut sequence, 1 the
		// alternative one, each after the three mode resets; others throw code 2.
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
