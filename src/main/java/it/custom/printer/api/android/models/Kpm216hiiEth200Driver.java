package it.custom.printer.api.android.models;

import it.custom.printer.api.android.CustomException;
import it.custom.printer.api.android.bitmap.BitmapPrinter;
import it.custom.printer.api.android.connection.EscPosCommands;
import it.custom.printer.api.android.connection.PrinterConnection;
import it.custom.printer.api.android.protocol.ByteList;
import it.custom.printer.api.android.protocol.ByteUtils;

/**
 * The driver class for Kpm216hiiEth200 printer
 *
 */
public class Kpm216hiiEth200Driver extends BasePrinter {

	/**
	 * The keys associated with this printer model
	 */
	public static final int[] modelCodes = new int[] {0x9A};

	/**
	 * The command to move the paper forward and
	 * cut it
	 */
	public static final int[] cutCommand = new int[] {0x1B, 0x69};
	
	/**
	 * The command to the eject the paper
	 */
	public static final int[] ejectCommand = new int[] {0x1D, 0x65, 0x05};

	/**
	 * The command to retract the paper
	 */
	public static final int[] retractCommand = new int[] {0x1D, 0x65, 0x02};

	/**
	 * The command prefix used to present the paper
	 */
	public static final int[] rasterHeaderCommand = new int[] {0x1D, 0x65, 0x03};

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
  public Kpm216hiiEth200Driver(int modelCode, PrinterConnection connection) {
    // The base constructor runs first; the values set after it replace its defaults for this
    // model.
    super(modelCode, connection);

    this.printerName = "Custom KPM216HII-ETH 200dpi";
    this.pageWidth = 1600;
    this.resolution = 200;
    this.inverted = false;
    this.imageLayout = BitmapPrinter.Compression.FE_RLE;

    // Called last so features load against the name, width, resolution and compression set above.
    this.loadPrinterFeatures();
  }

	@Override
	public void align(int alignment) throws CustomException {
		// Values other than 0 (left) and 1 (right) throw error code 2 without writing anything.
		switch(alignment) {
			case 0 : this.connection.write(ByteUtils.toSignedBytes(alignLeftCommand)); break;
			case 1 : this.connection.write(ByteUtils.toSignedBytes(alignRightCommand)); break;
			default: throw new CustomException(2L);
		}
	}

	@Override
	public void cut(int settings) throws CustomException {
		// Setting 0 is the only accepted cut; 1 throws code 9 for partial cut and every other
		// value throws code 2.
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

	@Override
	public void eject(int settings) throws CustomException {
		switch(settings) {
			// Each branch resets print mode, underline and line spacing before the paper command,
			// so both moves leave the same text state.
			case 0:
				this.connection.write(ByteUtils.toSignedBytes(EscPosCommands.SELECT_PRINT_MODE_ALT));
				this.connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_UNDERLINE_FLAG_ALT));
				this.connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_LINE_SPACING_DEFAULT));
				this.connection.write(ByteUtils.toSignedBytes(ejectCommand));
				break;
			case 1:
				this.connection.write(ByteUtils.toSignedBytes(EscPosCommands.SELECT_PRINT_MODE_ALT));
				this.connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_UNDERLINE_FLAG_ALT));
				this.connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_LINE_SPACING_DEFAULT));
				this.connection.write(ByteUtils.toSignedBytes(retractCommand));
				break;
			// Settings other than 0 (eject) and 1 (retract) throw code 2 before any write.
			default: throw new CustomException(2L);
		}

	}

	@Override
	public void present(int settings) throws CustomException {
		// settings is the row length in dots and must be positive; zero or negative input throws
		// code 2 before anything is sent.
		ByteList data = new ByteList();
		if(settings <= 0) throw new CustomException(2L);

		// Length in dots rounded up to whole bytes
		int bytesPerRow = settings / 8;
		if(settings % 8 != 0) bytesPerRow++;
		// The count goes out as one unsigned byte, so anything above 255 bytes, that is over 2040
		// dots, is rejected instead of wrapping.
		if(bytesPerRow > 255) throw new CustomException(2L);

		data.addInts(rasterHeaderCommand);
		data.addUnsignedByte(bytesPerRow);

		// The three resets are written separately before the header, so a failure partway leaves
		// the mode reset but the header unsent.
		this.connection.write(ByteUtils.toSignedBytes(EscPosCommands.SELECT_PRINT_MODE_ALT));
		this.connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_UNDERLINE_FLAG_ALT));
		this.connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_LINE_SPACING_DEFAULT));
		this.connection.write(data.toArray());
	}
}
