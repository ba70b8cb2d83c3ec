/*
 * Reads a 128-byte firmware image header and checks it against the payload that follows. Each
 * getter copies one fixed-width field from the raw image, returning text as a trimmed string and
 * numbers as little-endian ints. validate uses the signature and CRC fields together with a CRC16
 * over every byte after the header.
 */
package pelvatia.kdc.sdk;

class FirmwareValidator
{
	private static final int SIGNATURE_OFFSET = 0;
	private static final int SIGNATURE_SIZE = 24;

	private static final int TYPE_OFFSET = 24;
	private static final int TYPE_SIZE = 12;

	private static final int VERSION_OFFSET = 36;
	private static final int VERSION_SIZE = 24;

	private static final int BUILD_OFFSET = 60;
	private static final int BUILD_SIZE = 12;

	private static final int LENGTH_OFFSET = 72;
	private static final int LENGTH_SIZE = 4;

	private static final int CRC_OFFSET = 124;
	private static final int CRC_SIZE = 4;

	private static final int HEADER_SIZE = 128;

	private static final String SIGNATURE = "$$KOAM$BIN$$";

	static String getSignature(byte[] data)
	{
		byte[] buffer = new byte[SIGNATURE_SIZE];
		System.arraycopy(data, SIGNATURE_OFFSET, buffer, 0, SIGNATURE_SIZE);
		// trim strips leading and trailing spaces and NUL padding. The bytes are decoded with the
		// platform default charset, and each getter throws if data is shorter than its offset plus
		// size.
		return new String(buffer).trim();
	}

	static String getType(byte[] data)
	{
		byte[] buffer = new byte[TYPE_SIZE];
		System.arraycopy(data, TYPE_OFFSET, buffer, 0, TYPE_SIZE);
		return new String(buffer).trim();
	}

	static String getVersion(byte[] data)
	{
		byte[] buffer = new byte[VERSION_SIZE];
		System.arraycopy(data, VERSION_OFFSET, buffer, 0, VERSION_SIZE);
		return new String(buffer).trim();
	}

	static String getBuildVersion(byte[] data)
	{
		byte[] buffer = new byte[BUILD_SIZE];
		System.arraycopy(data, BUILD_OFFSET, buffer, 0, BUILD_SIZE);
		return new String(buffer).trim();
	}

	static int getLength(byte[] data)
	{
		byte[] buffer = new byte[LENGTH_SIZE];
		System.arraycopy(data, LENGTH_OFFSET, buffer, 0, LENGTH_SIZE);
		return toInt32(buffer);
	}

	static int getCRC(byte[] data)
	{
		byte[] buffer = new byte[CRC_SIZE];
		System.arraycopy(data, CRC_OFFSET, buffer, 0, CRC_SIZE);
		return toInt32(buffer);
	}

	static byte[] getFirmware(byte[] data)
	{
		// Requires data.length >= HEADER_SIZE, since a shorter array gives a negative size and
		// throws.
		byte[] buffer = new byte[data.length - HEADER_SIZE];
		System.arraycopy(data, HEADER_SIZE, buffer, 0, buffer.length);
		return buffer;
	}

	static boolean validate(byte[] data)
	{
		boolean valid = false;

		// The check is strictly greater, so a header with no payload is rejected and getFirmware
		// cannot fail here.
		if(data != null && data.length > HEADER_SIZE)
		{
			byte[] firmware = getFirmware(data);
			String sig = getSignature(data);
			int crc = getCRC(data);

			if(sig.startsWith(SIGNATURE))
			{
				int crc16 = KDCUtils.CalculateCRC16(firmware, firmware.length);

				// Only the low 16 bits of the stored field count, cast to a signed short; for
				// example, a stored 0x00001234 compares as 4660.
				if(crc16 == (short)crc)
				{
					valid = true;
				}
			}
		}
		return valid;
	}

	private static int toInt32(byte[] data)
	{
		// Bytes are little-endian, so {0x34, 0x12, 0x00, 0x00} gives 0x1234 = 4660; masking with
		// 0xFF stops bytes above 0x7F from sign-extending.
		return (data[0] & 0xff)
				+ ((data[1] & 0xFF) << 8)
				+ ((data[2] & 0xFF) << 16)
				+ ((data[3] & 0xFF) << 24);
	}
}
