package com.dalnedor.android.namirialfea.license.wsclient.license;

import java.nio.ByteBuffer;

public class mrjLicSeLicenseRowData extends LicenseRecord {

	private static char[] charTable;
	private static long key;

	private String code;

	// Unpacks the static character table from its ISO-8859-1 encoded form and sets its key.
	static void loadCharTable() {

		try {

			char[] ca = new char[3273];
			ByteBuffer bb = ByteBuffer.wrap(""
					.getBytes("ISO-8859-1"));
			bb.asCharBuffer().get(ca, 0, ca.length);
			charTable = ca;
			key = 1325922366295143405L;

		} catch (Throwable e) {
			throw rethrowUnchecked(e);
		}
	}

	// Rethrows any throwable, checked or not, without declaring it.
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}

	private int superHashCode() {
		return super.hashCode();
	}

}
