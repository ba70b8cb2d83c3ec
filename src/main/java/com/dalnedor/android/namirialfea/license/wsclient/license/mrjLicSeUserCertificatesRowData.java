/*
 * Holds one user-certificate row: five strings (key, brand prefix, product prefix, info,
 * certificate) on top of the state inherited from PackageRow. loadFrom builds a row from an XML
 * element through load, which reads the parent's fields and then each string child by WSHelper.
 * toXMLElement creates a new element and fillXML writes the same five values back as children.
 * writeToParcel and readFromParcel copy them to and from an Android Parcel in one fixed order.
 * Most methods also advance two shared static counters, so their values depend on the order of
 * calls across all instances.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;

import org.w3c.dom.Element;

public class mrjLicSeUserCertificatesRowData extends PackageRow
{
	// Counters driving the opaque branch predicates
	private static int stateValue;

	/**
	 * Like stateValue, every update takes the sum modulo 128, so both stay in 0..127; being
	 * static, they are shared by every instance.
	 */
	private static int stateCounter2;

	@Override
	public String getRowGC() {
		// The branch depends only on whether stateCounter2 + 89 is even; either way the value
		// comes unchanged from the parent.
		int next = stateCounter2 + 89;
		stateValue = next % 128;
		String rowGC;
		if ((next % 2 == 0 ? 1 : 0) != 0) {
			rowGC = super.getRowGC();
			try {
				int trap = 10 / 0;
			} catch (Throwable e) {
				throw e;
			}
		} else {
			rowGC = super.getRowGC();
		}
		return rowGC;
	}

	@Override
	public Integer getRowID() {
		// The returning path needs stateCounter2 + 97 to be odd and stateValue + 125 to be even;
		// for example, stateCounter2 = 0 gives 97 (odd), stateValue becomes 97, then 97 + 125 =
		// 222 (even), so the parent's ID is returned.
		int next = stateCounter2 + 97;
		stateValue = next % 128;
		if ((next % 2 == 0 ? 99 : 76) == 76) {
			Integer rowID = super.getRowID();
			int after = stateValue + 125;
			stateCounter2 = after % 128;
			if ((after % 2 != 0 ? 77 : 83) != 77) {
				return rowID;
			}
			try {
				throw null;
			} catch (Throwable e) {
				throw e;
			}
		}
		super.getRowID();
		try {
			((mrjLicSeUserCertificatesRowData) null).superHashCode();
			throw null;
		} catch (Throwable e) {
			throw e;
		}
	}

	@Override
	public void setRowGC(String rowGC) {
		int next = stateCounter2 + 65;
		stateValue = next % 128;
		int branch = next % 2 == 0 ? 1 : 0;
		// The parent setter runs before the parity check, so the value is stored on both paths.
		super.setRowGC(rowGC);
		if (branch == 0) {
			int after = stateCounter2 + 91;
			stateValue = after % 128;
			int parity = after % 2;
			return;
		}
		try {
			((mrjLicSeUserCertificatesRowData) null).superHashCode();
			throw null;
		} catch (Throwable e) {
			throw e;
		}
	}

	@Override
	public void setRowID(Integer rowID) {
		int next = stateValue + 93;
		stateCounter2 = next % 128;
		int branch = next % 2 != 0 ? 51 : 22;
		super.setRowID(rowID);
		if (branch == 22) {
			return;
		}
		try {
			((mrjLicSeUserCertificatesRowData) null).superHashCode();
			throw null;
		} catch (Throwable e) {
			throw e;
		}
	}

	private String key;

	public String getKey()
	{
		int next = stateValue + 53;
		stateCounter2 = next % 128;
		if ((next % 2 != 0 ? 0 : 1) != 0) {
			return key;
		}
		try {
			((mrjLicSeUserCertificatesRowData) null).superHashCode();
			throw null;
		} catch (Throwable e) {
			throw e;
		}
	}

	public void setKey(String key)
	{
		int next = stateCounter2 + 89;
		int state = stateValue = next % 128;
		int parity = next % 2;
		this.key = key;
		int after = state + 39;
		stateCounter2 = after % 128;
		int afterParity = after % 2;
	}

	private String brandPrefix;

	public String getBrandPrefix()
	{
		int next = stateCounter2 + 67;
		int state = next % 128;
		stateValue = state;
		String toReturn;
		if ((next % 2 == 0 ? 0 : 1) != 0) {
			toReturn = brandPrefix;
		} else {
			toReturn = brandPrefix;
			try {
				int trap = 18 / 0;
			} catch (Throwable e) {
				throw e;
			}
		}
		state += 83;
		stateCounter2 = state % 128;
		int parity = state % 2;
		return toReturn;
	}

	public void setBrandPrefix(String brandPrefix)
	{
		int current = stateCounter2;
		int next = current + 9;
		stateValue = next % 128;
		int parity = next % 2;
		this.brandPrefix = brandPrefix;
		int after = current + 121;
		stateValue = after % 128;
		if ((after % 2 == 0 ? 76 : 98) == 98) {
			return;
		}
		try {
			((mrjLicSeUserCertificatesRowData) null).superHashCode();
			throw null;
		} catch (Throwable e) {
			throw e;
		}
	}

	private String productPrefix;

	public String getProductPrefix()
	{
		int next = stateCounter2 + 21;
		int state = stateValue = next % 128;
		int parity = next % 2;
		String toReturn = productPrefix;
		int after = state + 73;
		stateCounter2 = after % 128;
		if ((after % 2 != 0 ? 7 : 68) != 7) {
			return toReturn;
		}
		try {
			throw null;
		} catch (Throwable e) {
			throw e;
		}
	}

	public void setProductPrefix(String productPrefix)
	{
		int next = stateValue + 101;
		stateCounter2 = next % 128;
		int branch = next % 2 != 0 ? 1 : 0;
		this.productPrefix = productPrefix;
		if (branch == 0) {
			return;
		}
		try {
			throw null;
		} catch (Throwable e) {
			throw e;
		}
	}

	private String info;

	public String getInfo()
	{
		int next = stateValue + 61;
		stateCounter2 = next % 128;
		String toReturn;
		if ((next % 2 != 0 ? 0 : 1) != 1) {
			toReturn = info;
			try {
				int trap = 18 / 0;
			} catch (Throwable e) {
				throw e;
			}
		} else {
			toReturn = info;
		}
		return toReturn;
	}

	public void setInfo(String info)
	{
		int next = stateCounter2 + 37;
		int state = stateValue = next % 128;
		int parity = next % 2;
		this.info = info;
		int after = state + 5;
		stateCounter2 = after % 128;
		if ((after % 2 != 0 ? 42 : 18) != 42) {
			return;
		}
		try {
			((mrjLicSeUserCertificatesRowData) null).superHashCode();
			throw null;
		} catch (Throwable e) {
			throw e;
		}
	}

	private String certificate;

	public String getCertificate()
	{
		int next = stateCounter2 + 75;
		stateValue = next % 128;
		String toReturn;
		if ((next % 2 == 0 ? 1 : 0) != 0) {
			toReturn = certificate;
			try {
				int trap = 51 / 0;
			} catch (Throwable e) {
				throw e;
			}
		} else {
			toReturn = certificate;
		}
		return toReturn;
	}

	public void setCertificate(String certificate)
	{
		int next = stateValue + 5;
		int state = stateCounter2 = next % 128;
		int parity = next % 2;
		this.certificate = certificate;
		int after = state + 99;
		stateValue = after % 128;
		if ((after % 2 == 0 ? 0 : 1) != 0) {
			return;
		}
		try {
			int trap = 70 / 0;
			return;
		} catch (Throwable e) {
			throw e;
		}
	}

	public static mrjLicSeUserCertificatesRowData loadFrom(Element e) throws java.lang.Exception
	{
		int next = stateValue + 89;
		stateCounter2 = next % 128;
		int parity = next % 2;
		// WSHelper.isNull decides whether the element is absent; on that path the method returns
		// null without creating a row.
		boolean isNull = WSHelper.isNull(e);
		int zero = 0;
		if ((isNull ? 0 : 1) != 1) {
			int after = stateCounter2 + 19;
			stateValue = after % 128;
			if ((after % 2 != 0 ? 1 : zero) == 1) {
				return null;
			}
			try {
				((mrjLicSeUserCertificatesRowData) null).superHashCode();
				throw null;
			} catch (Throwable t) {
				throw t;
			}
		}
		// A fresh row is filled by load, which also runs the five setters, so the counters move
		// several times per call.
		mrjLicSeUserCertificatesRowData toRet = new mrjLicSeUserCertificatesRowData();
		toRet.load(e);
		return toRet;
	}

	@Override
	protected void load(Element e) throws Exception
	{
		int next = stateCounter2 + 99;
		stateValue = next % 128;
		int parity = next % 2;
		// The parent's fields are read first, then the five children, each by a name built from
		// decodeString and interned; false is passed to every getString call.
		super.load(e);
		setKey(WSHelper.getString(e, decodeString('\ud92c', 3, 0).intern(), false));
		setBrandPrefix(WSHelper.getString(e, decodeString('\u798b', 11, 3).intern(), false));
		setProductPrefix(WSHelper.getString(e, decodeString('\u92df', 13, 14).intern(), false));
		setInfo(WSHelper.getString(e, decodeString('\u1d7c', 4, 27).intern(), false));
		setCertificate(WSHelper.getString(e, decodeString('\u10ed', 11, 31).intern(), false));
		int after = stateCounter2 + 61;
		stateValue = after % 128;
		if ((after % 2 == 0 ? 87 : 70) == 70) {
			return;
		}
		try {
			throw null;
		} catch (Throwable t) {
			throw t;
		}
	}

	@Override
	public Element toXMLElement(WSHelper wsHelper, Element father)
	{
		int next = stateCounter2 + 95;
		stateValue = next % 128;
		int parity = next % 2;
		// The element name comes from the same decoding as the child names; the content is
		// delegated to fillXML so both paths write identical children.
		Element e = wsHelper.createElement(decodeString('\0', 35, 42).intern());
		fillXML(wsHelper, e);
		int after = stateValue + 23;
		stateCounter2 = after % 128;
		if ((after % 2 == 0 ? 1 : 0) != 0) {
			return e;
		}
		try {
			throw null;
		} catch (Throwable t) {
			throw t;
		}
	}

	@Override
	public void fillXML(WSHelper wsHelper, Element e)
	{
		int next = stateCounter2 + 119;
		stateValue = next % 128;
		int parity = next % 2;
		// Parent children come first, then the five strings in the same order load reads them.
		super.fillXML(wsHelper, e);
		wsHelper.addChild(e, decodeString('\0', 7, 77).intern(), String.valueOf(key), false);
		wsHelper.addChild(e, decodeString('\u3a43', 15, 84).intern(), String.valueOf(brandPrefix), false);
		wsHelper.addChild(e, decodeString('\0', 17, 99).intern(), String.valueOf(productPrefix), false);
		wsHelper.addChild(e, decodeString('\0', 8, 116).intern(), String.valueOf(info), false);
		wsHelper.addChild(e, decodeString('\u20df', 15, 124).intern(), String.valueOf(certificate), false);
		int after = stateCounter2 + 93;
		stateValue = after % 128;
		if ((after % 2 == 0 ? 1 : 0) != 0) {
			try {
				int trap = 43 / 0;
				return;
			} catch (Throwable t) {
				throw t;
			}
		}
	}

	@Override
	public int describeContents()
	{
		int next = stateValue + 43;
		stateCounter2 = next % 128;
		int parity = next % 2;
		// Returns 0, marking no special contents such as file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		int next = stateCounter2 + 119;
		stateValue = next % 128;
		int parity = next % 2;
		super.writeToParcel(dest, flags);
		// writeValue tags each entry with its type, so null fields survive the round trip; the
		// order here must match readFromParcel exactly, or values land in the wrong fields.
		dest.writeValue(key);
		dest.writeValue(brandPrefix);
		dest.writeValue(productPrefix);
		dest.writeValue(info);
		dest.writeValue(certificate);
		int after = stateCounter2 + 67;
		stateValue = after % 128;
		if ((after % 2 == 0 ? 68 : 54) != 68) {
			return;
		}
		try {
			((mrjLicSeUserCertificatesRowData) null).superHashCode();
			throw null;
		} catch (Throwable e) {
			throw e;
		}
	}

	@Override
	public void readFromParcel(Parcel in)
	{
		int next = stateValue + 49;
		stateCounter2 = next % 128;
		int parity = next % 2;
		super.readFromParcel(in);
		// Each value is cast back to String in the order it was written, after the parent has
		// consumed its own entries.
		key = (String) in.readValue(null);
		brandPrefix = (String) in.readValue(null);
		productPrefix = (String) in.readValue(null);
		info = (String) in.readValue(null);
		certificate = (String) in.readValue(null);
		int after = stateValue + 9;
		stateCounter2 = after % 128;
		if ((after % 2 != 0 ? 63 : 40) != 63) {
			return;
		}
		try {
			int trap = 56 / 0;
			return;
		} catch (Throwable e) {
			throw e;
		}
	}

	/**
	 * Assigned once in the static initializer, from an instance of a class resolved at load time.
	 */
	public static final Parcelable.Creator<mrjLicSeUserCertificatesRowData> CREATOR;

	// Decodes an obfuscated string from the character table
	private static String decodeString(char mask, int length, int offset) {
		int next = stateValue + 69;
		stateCounter2 = next % 128;
		int parity = next % 2;
		// Builds a string of length chars from table entries offset to offset + length - 1; load
		// uses the adjoining ranges 0..2, 3..13, 14..26, 27..30 and 31..41, and fillXML continues
		// from 42 up to 138.
		char[] chars = new char[length];
		int zero = 0;
		int index = 0;
		while (true) {
			if ((index < length ? 0 : 1) != 0) {
				String result = new String(chars);
				int after = stateCounter2 + 3;
				stateValue = after % 128;
				if ((after % 2 != 0 ? 1 : zero) != 0) {
					return result;
				}
				try {
					((mrjLicSeUserCertificatesRowData) null).superHashCode();
					throw null;
				} catch (Throwable e) {
					throw e;
				}
			}
			// Each char is the table entry XOR index * decodeKey (a long product) XOR mask, cast
			// to char, which keeps only the low 16 bits.
			chars[index] = (char) (int) (decodeTable[offset + index] ^ index * decodeKey ^ mask);
			index++;
		}
	}

	/**
	 * Must run before any call to decodeString; the static initializer calls it first.
	 */
	static void initTables() {
		decodeTable = new char[] { };
		decodeKey = -2304599387479711249L;
	}

	static private char[] decodeTable;

	static private long decodeKey;

	static {
		try {
			// stateValue is seeded before any other step, so the counter sequence starts from a
			// fixed state.
			stateValue = 1;
			initTables();
			Parcelable.Creator creator;
			try {
				// A reflective constructor call wraps exceptions thrown inside the constructor in
				// InvocationTargetException; the handler below unwraps the cause so the real
				// failure is rethrown.
				creator = (Parcelable.Creator) ((Class<?>) ClassResolver.resolve('\u4495', 91, 263))
						.getDeclaredConstructor((Class<?>[]) null)
						.newInstance((Object[]) null);
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}
			CREATOR = creator;
			int next = stateCounter2 + 87;
			stateValue = next % 128;
			if ((next % 2 == 0 ? 0 : 1) == 0) {
				try {
					throw null;
				} catch (Throwable e) {
					throw e;
				}
			}
		} catch (Throwable thrown) {
			// Any throwable, checked ones included, leaves the initializer through sneakyThrow;
			// the JVM then reports a non-Error as ExceptionInInitializerError.
			throw sneakyThrow(thrown);
		}
	}

	// Rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at run time, so checked exceptions pass without being declared;
		// the RuntimeException return type lets callers write throw in front of the call.
		throw (T) thrown;
	}

	private int superHashCode() {
		return super.hashCode();
	}
}
