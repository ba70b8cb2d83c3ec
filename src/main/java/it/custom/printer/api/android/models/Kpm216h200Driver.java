/*
 * Drives a 200 dpi KPM216H model by turning the BasePrinter operations align, cut, eject and
 * present into fixed command bytes written to the inherited PrinterConnection. The constructor
 * sets the model fields and then loads features. Each operation picks a command from its integer
 * setting and throws CustomException with code 2 for values it does not accept. Otherwise it
 * writes the three EscPosCommands preambles and then the model command. Commands are stored as int
 * arrays and converted with ByteUtils.toSignedBytes at write time.
 */
package it.custom.printer.api.android.models;

import it.custom.printer.api.android.CustomException;
import it.custom.printer.api.android.bitmap.BitmapPrinter;
import it.custom.printer.api.android.connection.EscPosCommands;
import it.custom.printer.api.android.connection.PrinterConnection;
import it.custom.printer.api.android.protocol.ByteList;
import it.custom.printer.api.android.protocol.ByteUtils;

/**
 * The driver class for Kpm216h200 printer
 *
 */
public class Kpm216h200Driver extends BasePrinter {

	/**
	 * Model code list for this driver; it holds a single entry.
	 */
	public static final int[] modelCodes = new int[] {0x58};

	public static final int[] cutCommand = new int[] {0x1B, 0x69};

	public static final int[] ejectCommand = new int[] {0x1D, 0x65, 0x05};

	public static final int[] retractCommand = new int[] {0x1D, 0x65, 0x02};

	/**
	 * Prefix used only by present; the row length byte is appended after it on each call.
	 */
	public static final int[] rasterHeaderCommand = new int[] {0x1D, 0x65, 0x03};

	public static final int[] alignLeftCommand = new int[] {0x1D, 0xF6};

	public static final int[] alignRightCommand = new int[] {0x1D, 0xF8};

  /**
   * Instantiate the driver for the printer
   * @param modelCode model code associated with this model
   * @param connection Printer's IO connection facility
   */
  public Kpm216h200Driver(int modelCode, PrinterConnection connection) {
    super(modelCode, connection);

    this.printerName = "Custom KPM216H 200dpi";
    this.pageWidth = 1600;
    this.resolution = 200;
    this.inverted = false;
    this.imageLayout = BitmapPrinter.Compression.FE_RLE;

    // Runs only after every model field above has been assigned.
    this.loadPrinterFeatures();
  }

	@Override
	public void align(int alignment) throws CustomException {
		switch(alignment) {
			case 0 : this.connection.write(ByteUtils.toSignedBytes(alignLeftCommand)); break;
			case 1 : this.connection.write(ByteUtils.toSignedBytes(alignRightCommand)); break;
			// Any alignment other than 0 (left) or 1 (right) fails with code 2 before anything is
			// written.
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
			// Setting 1 fails with code 9 and a message, so nothing reaches the printer; any value
			// other than 0 or 1 gets code 2.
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
			// Same preamble as setting 0, but it ends with retractCommand instead of ejectCommand.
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
		// Zero or negative widths are rejected before any bytes are built or written.
		if(settings <= 0) throw new CustomException(2L);

		// Length in dots rounded up to whole bytes
		int bytesPerRow = settings / 8;
		// Rounds up to whole bytes: 100 dots give 12 with remainder 4, so 13; 96 dots give exactly
		// 12.
		if(settings % 8 != 0) bytesPerRow++;
		// The count has to fit the single length byte, so the widest accepted value is 2040 dots
		// (255 bytes); 2041 gives 256 and is rejected.
		if(bytesPerRow > 255) throw new CustomException(2L);

		data.addInts(rasterHeaderCommand);
		data.addUnsignedByte(bytesPerRow);

		// The preambles are written one by one first; the header and the length then go out
		// together in a single final write.
		this.connection.write(ByteUtils.toSignedBytes(EscPosCommands.SELECT_PRINT_MODE_ALT));
		this.connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_UNDERLINE_FLAG_ALT));
		this.connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_LINE_SPACING_DEFAULT));
		this.connection.write(data.toArray());
	}
}
