/*
 * Keeps a reader's symbology settings as eight bytes and translates between them and Symbology
 * values. The constructor stores the incoming bytes reversed in groups of four and picks the 2D
 * (C) or linear (L) list of available symbologies. Initialize later sets the MRZ/OCR mode and
 * rebuilds that list. Ordinary symbologies map to one bit each, at the position GetBitC or GetBitL
 * gives, while MRZ and OCR entries live in the low bits of byte 7 and count only when the mode
 * matches.
 */
package pelvatia.kdc.sdk;

import java.util.ArrayList;

import pelvatia.kdc.sdk.KDCConstants.MRZMode;
import pelvatia.kdc.sdk.KDCConstants.Symbology;

import static pelvatia.kdc.sdk.KDCConverter.ByteToUnsignedInt;
import static pelvatia.kdc.sdk.KDCConverter.MakeByteFromBitNumber;
import static pelvatia.kdc.sdk.KDCConverter.ToHexString;

public class KDCSymbology implements Cloneable {
	private final String TAG = "KDCSymbology";

	/**
	 * Bytes 0–3 hold the first four input bytes reversed, and bytes 4–7 the next four reversed;
	 * bytes 4–7 stay zero for shorter input.
	 */
	private byte[] _baDSymbology = new byte[8];
	private boolean _isSymbology2D;
	private ArrayList<Symbology> _symbologies = new ArrayList<>();
	private MRZMode _mrzMode = MRZMode.MRZ_MODE_NONE;

	/**
	 * Input of eight or more bytes marks a 2D model. Example: dat = {0x11,0x22,0x33,0x44} stores
	 * {0x44,0x33,0x22,0x11,0,0,0,0} and takes the linear list. Null or fewer than four bytes
	 * leaves all zero.
	 */
	KDCSymbology(byte[] dat) {
		boolean isC = false;
		if (dat == null || dat.length < 4)
			_baDSymbology[3] = _baDSymbology[2] = _baDSymbology[1] = _baDSymbology[0] = 0x00;
		else {
			_baDSymbology[0] = dat[3];
			_baDSymbology[1] = dat[2];
			_baDSymbology[2] = dat[1];
			_baDSymbology[3] = dat[0];

			if (dat.length >= 8) {
				// C model
				isC = true;
				_baDSymbology[4] = dat[7];
				_baDSymbology[5] = dat[6];
				_baDSymbology[6] = dat[5];
				_baDSymbology[7] = dat[4];
			} else
				_baDSymbology[4] = _baDSymbology[5] = _baDSymbology[6] = _baDSymbology[7] = 0x00;
		}

		// _mrzMode is still MRZ_MODE_NONE here, so a 2D list built now has every OCR and MRZ entry
		// removed until Initialize supplies a mode.
		if (isC)
			InitBitsForC();
		else
			InitBitsForL();
	}

	private void InitBitsForC() {
		_symbologies = Symbology.GetAllSymbologiesBitC();
		_isSymbology2D = true;

		if (this._mrzMode != MRZMode.MRZ_MODE_OCR) {
			this._symbologies.remove(Symbology.OCR_OFF);
			this._symbologies.remove(Symbology.OCR_A);
			this._symbologies.remove(Symbology.OCR_B);
			this._symbologies.remove(Symbology.OCR_US_CURRENCY);
			this._symbologies.remove(Symbology.OCR_MICR_E13B);
			this._symbologies.remove(Symbology.OCR_SEMI_FONT);
		}
		if (this._mrzMode != MRZMode.MRZ_MODE_MRZ) {
			this._symbologies.remove(Symbology.MRZ);
		}
	}

	private void InitBitsForL() {
		_symbologies = Symbology.GetAllSymbologiesBitL();
		_isSymbology2D = false;
	}

	/**
	 * Picks the list by the device's IsModel2D flag, not by the byte count seen in the
	 * constructor. A null deviceInfo counts as linear and a null mode as MRZ_MODE_NONE, and the
	 * stored bytes are left unchanged.
	 */
	void Initialize(KDCDeviceInfo deviceInfo, MRZMode mrzMode) {
		this._mrzMode = (mrzMode != null) ? mrzMode : MRZMode.MRZ_MODE_NONE;

		if (deviceInfo != null && deviceInfo.IsModel2D() == true) {
			InitBitsForC();
		} else {
			InitBitsForL();
		}
	}

	/**
	 * Emits bytes 3 down to 0, which restores the constructor's input order. For 2D devices it
	 * then adds '#' and bytes 7 down to 4, and the whole result is upper-cased.
	 */
	String GetCommand(KDCDeviceInfo deviceInfo) {
		StringBuilder sbSym = new StringBuilder();

		sbSym.append(ToHexString(_baDSymbology[3]));
		sbSym.append(ToHexString(_baDSymbology[2]));
		sbSym.append(ToHexString(_baDSymbology[1]));
		sbSym.append(ToHexString(_baDSymbology[0]));

		if (deviceInfo != null && deviceInfo.IsModel2D() == true) {
			sbSym.append("#");
			sbSym.append(ToHexString(_baDSymbology[7]));
			sbSym.append(ToHexString(_baDSymbology[6]));
			sbSym.append(ToHexString(_baDSymbology[5]));
			sbSym.append(ToHexString(_baDSymbology[4]));
		}

		return sbSym.toString().toUpperCase();
	}

	/**
	 * Returns the internal array, so a caller's writes change this object's settings.
	 */
	byte[] GetBytes() {
		return _baDSymbology;
	}

	ArrayList<Symbology> getSymbologyTypes(int type) {
		ArrayList<Symbology> tmp = new ArrayList<>();
		for (Symbology s : _symbologies) {
			if (s.GetType() == type) {
				tmp.add(s);
			}
		}
		return tmp;
	}

	public boolean IsEnabled(Symbology symbology) {
		boolean status = false;
		boolean isOcr = false;
		// MRZ/OCR symbologies are never read from the bit table
		boolean isOcrSymbology = false;

		switch (symbology) {
			case MRZ:
				isOcrSymbology = true;
				isOcr = (_mrzMode == MRZMode.MRZ_MODE_MRZ);
				break;

			case OCR_OFF:
			case OCR_A:
			case OCR_B:
			case OCR_US_CURRENCY:
			case OCR_MICR_E13B:
			case OCR_SEMI_FONT:
				isOcrSymbology = true;
				isOcr = (_mrzMode == MRZMode.MRZ_MODE_OCR);
				break;
		}

		// Byte 7's low three bits hold the OCR type code, 0 to 5, in the order OCR_OFF, OCR_A,
		// OCR_B, OCR_US_CURRENCY, OCR_MICR_E13B, OCR_SEMI_FONT; MRZ uses bit 0 alone. Example:
		// byte 7 = 0x0A gives type 2, so only OCR_B reads as enabled.
		if (isOcr) {
			switch (symbology) {
				case MRZ:
					status = (_baDSymbology[7] & 0x01) == 1;
					break;

				case OCR_OFF:
				case OCR_A:
				case OCR_B:
				case OCR_US_CURRENCY:
				case OCR_MICR_E13B:
				case OCR_SEMI_FONT:
					int ocrType = _baDSymbology[7] & 0x07;
					if ((ocrType == 0 && symbology == Symbology.OCR_OFF)
							|| (ocrType == 1 && symbology == Symbology.OCR_A)
							|| (ocrType == 2 && symbology == Symbology.OCR_B)
							|| (ocrType == 3 && symbology == Symbology.OCR_US_CURRENCY)
							|| (ocrType == 4 && symbology == Symbology.OCR_MICR_E13B)
							|| (ocrType == 5 && symbology == Symbology.OCR_SEMI_FONT))
						status = true;
					break;
			}
		} else if (!isOcrSymbology) {
			int bitPosition = _isSymbology2D == true ? symbology.GetBitC() : symbology.GetBitL();
			int index = bitPosition / 8;

			if (bitPosition != -1) {
				status = ByteToUnsignedInt((byte) (_baDSymbology[index] & MakeByteFromBitNumber(bitPosition))) > 0;
			}
		}

		return status;
	}

	public void Enable(Symbology symbology, boolean enable) {
		boolean isOcr = false;
		// MRZ/OCR symbologies are never written to the bit table
		boolean isOcrSymbology = false;

		switch (symbology) {
			case MRZ:
				isOcrSymbology = true;
				isOcr = (_mrzMode == MRZMode.MRZ_MODE_MRZ);
				break;

			case OCR_OFF:
			case OCR_A:
			case OCR_B:
			case OCR_US_CURRENCY:
			case OCR_MICR_E13B:
			case OCR_SEMI_FONT:
				isOcrSymbology = true;
				isOcr = (_mrzMode == MRZMode.MRZ_MODE_OCR);
				break;
		}

		// An MRZ or OCR entry whose mode does not match changes nothing and returns at the
		// isOcrSymbology check below.
		if (isOcr) {
			switch (symbology) {
				case MRZ: {
					if (enable == true)
						_baDSymbology[7] = (byte) (_baDSymbology[7] | 0x01);
					else
						_baDSymbology[7] = (byte) (_baDSymbology[7] & ~0x01);
				}
				break;

				case OCR_OFF:
				case OCR_A:
				case OCR_B:
				case OCR_US_CURRENCY:
				case OCR_MICR_E13B:
				case OCR_SEMI_FONT: {
					if (enable == true) {
						// Clears the three type bits before writing the new code. Example: 0x0B
						// with OCR_B becomes 0x08, then 0x0A. With enable false nothing changes,
						// so turning OCR off means enabling OCR_OFF.
						_baDSymbology[7] = (byte) (_baDSymbology[7] & 0xF8);

						if (symbology == Symbology.OCR_A)
							_baDSymbology[7] = (byte) (_baDSymbology[7] | 0x01);
						else if (symbology == Symbology.OCR_B)
							_baDSymbology[7] = (byte) (_baDSymbology[7] | 0x02);
						else if (symbology == Symbology.OCR_US_CURRENCY)
							_baDSymbology[7] = (byte) (_baDSymbology[7] | 0x03);
						else if (symbology == Symbology.OCR_MICR_E13B)
							_baDSymbology[7] = (byte) (_baDSymbology[7] | 0x04);
						else if (symbology == Symbology.OCR_SEMI_FONT)
							_baDSymbology[7] = (byte) (_baDSymbology[7] | 0x05);
					}
				}
				break;
			}

			return;
		}

		if (isOcrSymbology)
			return;

		int bitPosition = _isSymbology2D == true ? symbology.GetBitC() : symbology.GetBitL();
		int index = bitPosition / 8;

		if (bitPosition != -1) {
			if (enable == true)
				_baDSymbology[index] = (byte) (_baDSymbology[index] | MakeByteFromBitNumber(bitPosition));
			else
				_baDSymbology[index] = (byte) (_baDSymbology[index] & ~MakeByteFromBitNumber(bitPosition));
		}
	}

	public ArrayList<Symbology> GetAvailableSymbologies() {
		return _symbologies;
	}

	public ArrayList<Symbology> GetSelectedSymbologies() {
		ArrayList<Symbology> selected = new ArrayList<>();
		for (Symbology symbology : _symbologies) {
			if (IsEnabled(symbology) == true)
				selected.add(symbology);
		}
		return selected;
	}

	/**
	 * super.clone copies fields shallowly. The copy therefore gets its own byte array, and its
	 * list is rebuilt from the full per-model list instead of being shared.
	 */
	@Override
	public KDCSymbology clone() throws CloneNotSupportedException {
		KDCSymbology dupl = (KDCSymbology) super.clone();

		// Copy
		dupl._baDSymbology = new byte[8];
		System.arraycopy(_baDSymbology, 0, dupl._baDSymbology, 0, _baDSymbology.length);
		dupl._isSymbology2D = _isSymbology2D;
		if (_isSymbology2D == true)
			dupl._symbologies = Symbology.GetAllSymbologiesBitC();
		else
			dupl._symbologies = Symbology.GetAllSymbologiesBitL();

		return dupl;
	}
}
