/*
 * Drives a 300 dpi KPM216HII-ETH model through the inherited PrinterConnection, translating align,
 * cut, eject and present into fixed command bytes. The constructor assigns model name, 2368-dot
 * width, resolution, orientation and FE_RLE image layout, then loads features. Each operation
 * switches on its integer setting and throws CustomException code 2 for values it does not handle.
 * Handled values write the three EscPosCommands preambles before the specific command. Commands
 * live as int arrays and are converted to signed bytes with ByteUtils.toSignedBytes when sent.
 */
package it.custom.printer.api.android.models;

import it.custom.printer.api.android.CustomException;
import it.custom.printer.api.android.bitmap.BitmapPrinter;
import it.custom.printer.api.android.connection.EscPosCommands;
import it.custom.printer.api.android.connection.PrinterConnection;
import it.custom.printer.api.android.protocol.ByteList;
import it.custom.printer.api.android.protocol.ByteUtils;

/**
 * The driver class for Kpm216hiiEth300 printer
 *
 */
public class Kpm216hiiEth300Driver extends BasePrinter {

	/**
	 * Model code list for this driver; holds one code.
	 */
	public static final int[] modelCodes = new int[] {0xA2};

	public static final int[] cutCommand = new int[] {0x1B, 0x69};

	public static final int[] ejectCommand = new int[] {0x1D, 0x65, 0x05};

	public static final int[] retractCommand = new int[] {0x1D, 0x65, 0x02};

	/**
	 * Used only by present, which appends one width byte after it.
	 */
	public static final int[] rasterHeaderCommand = new int[] {0x1D, 0x65, 0x03};

	public static final int[] alignLeftCommand = new int[] {0x1D, 0xF6};

	public static final int[] alignRightCommand = new int[] {0x1D, 0xF8};

  /**
   * Instantiate the driver for the printer
   * @param modelCode model code associated with this model
   * @param connection Printer's IO connection facility
   */
  public Kpm216hiiEth300Driver(int modelCode, PrinterConnection connection) {
    super(modelCode, connection);

    this.printerName = "Custom KPM216HII-ETH 300dpi";
    this.pageWidth = 2368;
    this.resolution = 300;
    this.inverted = false;
    this.imageLayout = BitmapPrinter.Compression.FE_RLE;

    // Runs only after every model field above is set.
    this.loadPrinterFeatures();
  }

	@Override
	public void align(int alignment) throws CustomException {
		switch(alignment) {
			case 0 : this.connection.write(ByteUtils.toSignedBytes(alignLeftCommand)); break;
			case 1 : this.connection.write(ByteUtils.toSignedBytes(alignRightCommand)); break;
			// Anything other than 0 for left or 1 for right fails with code 2 before any write.
			default: throw new CustomException(2L);
		}
	}

	@Override
	public void cut(int settings) throws CustomException {
		switch(settings) {
			case 0:
				this.connection.write(ByteUtils.toSignedBytes(EscPosCommands.SELECT_PRINT_MODE_ALT));
				this.connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_UNDERLINE_FLAG_ALT));
				this.connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_LINE_SPACING_DEFAULT));
				this.connection.write(ByteUtils.toSignedBytes(cutCommand));
				break;
			// Setting 1 fails with code 9 and a message and writes nothing; values other than 0
			// and 1 fail with code 2.
			case 1: throw new CustomException(9L, "Partial Cut Unsupported");
			default: throw new CustomException(2L);
		}
	}

	@Override
	public void eject(int settings) throws CustomException {
		switch(settings) {
			case 0:
				this.connection.write(ByteUtils.toSignedBytes(EscPosCommands.SELECT_PRINT_MODE_ALT));
				this.connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_UNDERLINE_FLAG_ALT));
				this.connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_LINE_SPACING_DEFAULT));
				this.connection.write(ByteUtils.toSignedBytes(ejectCommand));
				break;
			// Mirrors setting 0 but finishes with retractCommand rather than ejectCommand.
			case 1:
				this.connection.write(ByteUtils.toSignedBytes(EscPosCommands.SELECT_PRINT_MODE_ALT));
				this.connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_UNDERLINE_FLAG_ALT));
				this.connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_LINE_SPACING_DEFAULT));
				this.connection.write(ByteUtils.toSignedBytes(retractCommand));
				break;
			default: throw new CustomException(2L);
		}

	}

	@Override
	public void present(int settings) throws CustomException {
		ByteList data = new ByteList();
		// A width of zero or less fails at once with code 2.
		if(settings <= 0) throw new CustomException(2L);

		// Length in dots rounded up to whole bytes
		int bytesPerRow = settings / 8;
		// Partial bytes count as whole ones: 9 dots give 1 with remainder 1, so 2 bytes; 16 dots
		// give exactly 2.
		if(settings % 8 != 0) bytesPerRow++;
		// The width must fit one byte, so the limit is 255 bytes, or 2040 dots; a 2368-dot width
		// would give 296 and fail.
		if(bytesPerRow > 255) throw new CustomException(2L);

		data.addInts(rasterHeaderCommand);
		// The byte count follows the header, forming one command buffer.
		data.addUnsignedByte(bytesPerRow);

		this.connection.write(ByteUtils.toSignedBytes(EscPosCommands.SELECT_PRINT_MODE_ALT));
		this.connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_UNDERLINE_FLAG_ALT));
		this.connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_LINE_SPACING_DEFAULT));
		// Only this final write carries the header and width; the three preambles precede it as
		// separate writes.
		this.connection.write(data.toArray());
	}
}
