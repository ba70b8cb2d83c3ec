package it.custom.printer.api.android;

/**
 * Error raised by every call of the Custom printer API. The numeric code tells what went wrong;
 * the codes the drivers use are named below.
 */
public class CustomException extends Exception {

	private static final long serialVersionUID = 1L;

	/** Generic error, or no data/image available. */
	public static final long ERR_GENERIC = 1L;
	/** A parameter is out of range or not supported. */
	public static final long ERR_WRONGPARAMETERVALUE = 2L;
	/** The device is not connected, or the connection could not be made. */
	public static final long ERR_DEVICENOTCONNECTED = 3L;
	/** The device did not answer in time, or answered with a wrong reply. */
	public static final long ERR_DEVICENOTRECOGNIZED = 4L;
	/** No font given. */
	public static final long ERR_FONTNOTSET = 5L;
	/** The function is not available on this device. */
	public static final long ERR_UNSUPPORTEDFUNCTION = 9L;
	/** Null data. */
	public static final long ERR_DATANULL = 10L;
	/** The scanner found nothing to read. */
	public static final long ERR_NODATA = 11L;

	/**
	 * Kept as a long; the int constructors widen into it, so CustomException(2) and
	 * CustomException(2L) carry the same code.
	 */
	private final long errorCode;

	public CustomException(long errorCode) {
		// The message comes from describe, so a code with no name still gets a readable text.
		this(errorCode, describe(errorCode));
	}

	public CustomException(long errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public CustomException(int errorCode) {
		this((long) errorCode);
	}

	public CustomException(int errorCode, String message) {
		this((long) errorCode, message);
	}

	/**
	 * Maps only the named codes; any other value, e.g. 7, becomes "Error 7".
	 */
	private static String describe(long code) {
		if (code == ERR_GENERIC) return "Generic Error";
		if (code == ERR_WRONGPARAMETERVALUE) return "Wrong Parameter Value";
		if (code == ERR_DEVICENOTCONNECTED) return "Device Not Connected";
		if (code == ERR_DEVICENOTRECOGNIZED) return "Device Not Recognized or Timeout";
		if (code == ERR_FONTNOTSET) return "Font Not Set";
		if (code == ERR_UNSUPPORTEDFUNCTION) return "Unsupported Function";
		if (code == ERR_DATANULL) return "Data Null";
		if (code == ERR_NODATA) return "No Data";
		return "Error " + code;
	}

	@Override
	public String toString() {
		// Code first, then message, e.g. "CustomException [3]: Device Not Connected".
		return "CustomException [" + errorCode + "]: " + getMessage();
	}
}
