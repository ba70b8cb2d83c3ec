/*
 * Drives a 300 dpi KPM216H model with a 2368-dot page width, mapping align, cut, eject and present
 * onto fixed byte commands sent through the inherited PrinterConnection. The constructor fills the
 * model fields before loading features. Each operation chooses its command from an integer setting
 * and raises CustomException code 2 for unknown values. Accepted values send the three
 * EscPosCommands preambles and then the chosen command. The int-array commands become bytes
 * through ByteUtils.toSignedBytes only when they are written.
 */
package it.custom.printer.api.android.models;

import it.custom.printer.api.android.CustomException;
import it.custom.printer.api.android.bitmap.BitmapPrinter;
import it.custom.printer.api.android.connection.EscPosCommands;
import it.custom.printer.api.android.connection.PrinterConnection;
import it.custom.printer.api.android.protocol.ByteList;
import it.custom.printer.api.android.protocol.ByteUtils;

/**
 * The driver class for Kpm216h300 printer
 *
 */
public class Kpm216h300Driver extends BasePrinter {

	/**
	 * Model code list for this driver, with one entry.
	 */
	public static final int[] modelCodes = new int[] {0x59};

	public static final int[] cutCommand = new int[] {0x1B, 0x69};

	public static final int[] ejectCommand = new int[] {0x1D, 0x65, 0x05};

	public static final int[] retractCommand = new int[] {0x1D, 0x65, 0x02};

	/**
	 * Header for present; the width byte computed in present follows it.
	 */
	public static final int[] rasterHeaderCommand = new int[] {0x1D, 0x65, 0x03};

	public static final int[] alignLeftCommand = new int[] {0x1D, 0xF6};

	public static final int[] alignRightCommand = new int[] {0x1D, 0xF8};

  /**
   * Instantiate the driver for the printer
   * @param modelCode model code associated with this model
   * @param connection Printer's IO connection facility
   */
  public Kpm216h300Driver(int modelCode, PrinterConnection connection) {
    super(modelCode, connection);

    this.printerName = "Custom KPM216H 300dpi";
    this.pageWidth = 2368;
    this.resolution = 300;
    this.inverted = false;
    this.imageLayout = BitmapPrinter.Compression.FE_RLE;

    // Called last, once name, width, resolution, orientation and image layout are set.
    this.loadPrinterFeatures();
  }

	@Override
	public void align(int alignment) throws CustomException {
		switch(alignment) {
			case 0 : this.connection.write(ByteUtils.toSignedBytes(alignLeftCommand)); break;
			case 1 : this.connection.write(ByteUtils.toSignedBytes(alignRightCommand)); break;
			// Only 0 (left) and 1 (right) are accepted; every other value throws code 2 and sends
			// nothing.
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
			// A partial cut is refused with code 9 and a message; values other than 0 and 1 get
			// code 2.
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
			// Retract path: identical preamble, with retractCommand as the final write.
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
		// Rejects non-positive widths before building the command.
		if(settings <= 0) throw new CustomException(2L);

		// Length in dots rounded up to whole bytes
		int bytesPerRow = settings / 8;
		// Ceiling division by 8: 2000 dots give exactly 250 bytes, while 2001 gives 250 with
		// remainder 1, so 251.
		if(settings % 8 != 0) bytesPerRow++;
		// The single length byte caps the width at 2040 dots; a full 2368-dot page width would
		// need 296 bytes and is rejected with code 2.
		if(bytesPerRow > 255) throw new CustomException(2L);

		data.addInts(rasterHeaderCommand);
		// The byte count is appended after the three header bytes to form one command.
		data.addUnsignedByte(bytesPerRow);

		this.connection.write(ByteUtils.toSignedBytes(EscPosCommands.SELECT_PRINT_MODE_ALT));
		this.connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_UNDERLINE_FLAG_ALT));
		this.connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_LINE_SPACING_DEFAULT));
		// The assembled header and length go out as one write, after the three preamble writes.
		this.connection.write(data.toArray());
	}
}
