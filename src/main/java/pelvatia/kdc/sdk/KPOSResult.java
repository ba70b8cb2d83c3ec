/*
 * Holds the values the package decodes from a device reply and exposes them through public
 * read-only getters. Package code creates it with the no-arg constructor and calls only the
 * setters for the fields a given reply carries. Fields it never sets keep their Java defaults: 0,
 * false or null. The string setters turn raw bytes into text. The array setters copy or convert
 * their input, and the flag setters turn raw shorts into booleans. For Parcelable, writeToParcel
 * packs every field into one Bundle keyed by field name, and CREATOR rebuilds the object by
 * reading those same keys back.
 */
package pelvatia.kdc.sdk;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Calendar;

public class KPOSResult implements Parcelable
{
	/**
	 * Android looks up this static field to unparcel the type. createFromParcel hands the Parcel
	 * to the constructor, which restores every field from one Bundle.
	 */
	public static final Parcelable.Creator<KPOSResult> CREATOR = new Parcelable.Creator<KPOSResult>()
	{
		public KPOSResult createFromParcel(Parcel in)
		{
			return new KPOSResult(in);
		}

		public KPOSResult[] newArray(int size)
		{
			return new KPOSResult[size];
		}
	};

	/**
	 * Stays 0 until a setResultCode overload runs. After unparceling it is also 0 if the bundle
	 * has no "_retCode" key.
	 */
	private int _retCode = 0;
	// Get
	public int GetResultCode() { return _retCode; }
	public String GetSerialNumber() { return _serialNumber; }
	public String GetLoaderVersion() { return _loaderVersion; }
	public String GetFirmwareVersion() { return _firmwareVersion; }
	public String GetApplicationVersion() { return _applicationVersion; }
	public String GetBluetoothVersion() { return _bluetoothVersion; }
	public short GetBarcodeType() { return _barcodeType; }
	public short GetBatteryStatus() { return _batteryStatus; }
	public short GetKeyToneVolume() { return _keyToneVolume; }
	public short GetBeepVolume() { return _beepVolume; }
	/**
	 * Only a stored value of exactly 1 gives true, so 0, 2 or any other short reads as false. The
	 * next three getters follow the same rule.
	 */
	public boolean GetBeepSoundFlag() { return _beepSoundFlag == 1; }
	public boolean IsBeepOnPowerOnEvent() { return _beepPowerOn == 1; }
	public boolean IsBeepOnBarcodeScanEvent() { return _beepBarcodeScan == 1; }
	public boolean IsBeepOnConnectionEvent() { return _beepConnection == 1; }

	public int GetNumOfEMVBatchData() { return _numOfEMVBatchData; }
	public String GetBluetoothName() { return _btName; }
	public boolean isMSREnabled() { return _msrEnabled; }
	public boolean isNFCEnabled() { return _nfcEnabled; }
	public boolean isKeypadMenuEntryEnabled() { return _keypadMenuEntryEnabled; }
	public Calendar GetDateTime() { return _date; }
	/**
	 * Each call builds a new String from the stored bytes with the platform default charset. It
	 * returns null if setRKLSerialNumber was never called.
	 */
	public String GetRKLSerialNumber() {
		return (_rklSerialNumber != null)? new String(_rklSerialNumber) : null;
	}
	public byte[] GetRKLSerialNumberSignatureBytes() { return _rklSerialNumber_Signature; }
	public byte[] GetKDCPublicKeyBytes() { return _kdcPublicKey; }
	public byte[] GetKDCPublicKeySignatureBytes() { return _kdcPublicKey_Signature; }
	public byte[] GetRandomNumberBytes() { return _randomNumber; }
	public String GetKTCHWModelNumber() {
		return (_ktcHWModelNumber != null)? new String(_ktcHWModelNumber) : null;
	}
	public byte[] GetKICCSessionKeyBytes() {return  _kiccSessionKey; }
	public KPOSKeyCheckValue[] GetKeyCheckValueList() { return  _kcvs; }
	public byte GetSupportedLocales() { return _locales; }

	private String _serialNumber;
	private String _loaderVersion;
	private String _firmwareVersion;
	private String _applicationVersion;
	private String _stringVersion;
	private String _bluetoothVersion;
    private short _barcodeType;
	private short _msrCapability;
    private short _batteryStatus;
    private short _keyToneVolume;
    private short _beepVolume;
    private short _beepSoundFlag;
    private short _beepPowerOn;
    private short _beepBarcodeScan;
    private short _beepConnection;
	private short _track1NullAllow;
	private short _track2NullAllow;
	private short _track3NullAllow;
    private short _cardTarget;
	private int _numOfEMVBatchData;
	private String _btName;
	private boolean _msrEnabled;
	private boolean _nfcEnabled;
	private short _messageFormat;
	private boolean _keypadMenuEntryEnabled;
	private short _emvFallbackCondition;
	private Calendar _date;
	private byte[] _rklSerialNumber;
	private byte[] _rklSerialNumber_Signature;
	private byte[] _kdcPublicKey;
	private byte[] _kdcPublicKey_Signature;
	private byte[] _randomNumber;
	private byte[] _ktcHWModelNumber;
	private byte[] _kiccSessionKey;
	private KPOSKeyCheckValue[] _kcvs;
	private byte _locales;

	/**
	 * Package-private, so only package code can create and fill a result. Every field starts at
	 * its Java default.
	 */
	KPOSResult() { }
	KPOSResult(Parcel in) {
		readFromParcel(in);
	}

	void setResultCode(int retCode) { _retCode = retCode; }
	/**
	 * Passes the two bytes at pos and pos + 1 to KDCConverter.ToInt. data must hold at least pos +
	 * 2 bytes, or an ArrayIndexOutOfBoundsException is thrown.
	 */
	void setResultCode(byte[] data, int pos) {
		_retCode = KDCConverter.ToInt(new byte[] { data[pos], data[pos + 1] });
	}

	/**
	 * new String(byte[]) decodes with the platform default charset and throws NullPointerException
	 * on null data. The other byte-to-String setters behave the same way.
	 */
	void setSerialNumber(byte[] data) { _serialNumber = new String(data); }

	void setLoaderVersion(byte[] data) { _loaderVersion = new String(data); }

	void setFirmwareVersion(byte[] data) { _firmwareVersion = new String(data); }

	void setApplicationVersion(byte[] data) { _applicationVersion = new String(data); }

	void setStringVersion(byte[] data) { _stringVersion = new String(data); }

	void setBluetoothVersion(byte[] data) { _bluetoothVersion = new String(data); }

	void setBarcodeType(short barcodeType) { _barcodeType = barcodeType; }

	void setMSRCapability(short capability) { _msrCapability = capability; }

	void setBatteryStatus(short batteryStatus) {_batteryStatus = batteryStatus;}

	// Card Target
	void setCardTarget(short cardTarget) { _cardTarget = cardTarget; }
	// Key Tone
	void setKeytoneVolume(short keytoneVolume) { _keyToneVolume = keytoneVolume; }

	// Beep
	void setBeepVolume(short beepVolume) { _beepVolume = beepVolume; }
	void setBeepSoundFlag(short beepSoundFlag) { _beepSoundFlag = beepSoundFlag; }
	void setBeepOnPowerOnEvent(short beepPowerOn) { _beepPowerOn = beepPowerOn; }
	void setBeepOnBarcodeScanEvent(short beepBarcodeScan) { _beepBarcodeScan = beepBarcodeScan; }
	void setBeepOnConnectionEvent(short beepConnection) { _beepConnection = beepConnection; }

	//Track
	void setTrack1NullAllow(short trackNull) {_track1NullAllow = trackNull;}
	void setTrack2NullAllow(short trackNull) {_track2NullAllow = trackNull;}
	void setTrack3NullAllow(short trackNull) {_track3NullAllow = trackNull;}

	/**
	 * Same two-byte read as setResultCode(byte[], int): data needs at least pos + 2 bytes.
	 */
	void setNumOfEMVBatchData(byte[] data, int pos) {
		_numOfEMVBatchData =  KDCConverter.ToInt(new byte[] {data[pos], data[pos+1]});
	}
	void setBTName(byte[] data) {
		_btName = new String(data);
	}

	/**
	 * Both flags are cleared before the bits are tested, so each call fully replaces the last one.
	 * For example, 0x03 enables both, 0x02 only NFC, and 0x04 neither, since only the two low bits
	 * are read.
	 */
	void setCardEnableStatus(short status ) {
		_msrEnabled = false;
		_nfcEnabled = false;

		if ((status & 0x01) == 0x01) {
			// If bit0 is 1, MSR is enabled
			_msrEnabled = true;
		}
		if ((status & 0x02) == 0x02) {
			// If bit1 is 1, NFC is enabled
			_nfcEnabled = true;
		}
	}

	void setMessageFormat(short messageFormat ) {
		_messageFormat = messageFormat;
	}

	void setKeypadMenuEntryEnabled(short status ) {
		_keypadMenuEntryEnabled = (status == 1);	// if status is 1, then keypad menu entry is enabled
	}

	void setEMVFallbackCondition(short emvFallbackCondition) {
		_emvFallbackCondition = emvFallbackCondition;
	}

	/**
	 * year is an offset from 2000 and month is 1-based, while Calendar months start at 0. So (24,
	 * 3, 15, 9, 30, 0) becomes 15 March 2024, 09:30:00, in the default time zone.
	 */
	void setDateTime(int year, int month, int day, int hour, int minute, int second) {
		_date =  Calendar.getInstance();
		_date.set(2000 + year, month - 1, day, hour, minute, second);
	}

	/**
	 * Copies the first snLen bytes into a new array, so later writes to the caller's buffer do not
	 * change it. snLen must not exceed sn.length.
	 */
	void setRKLSerialNumber(byte[] sn, int snLen) {
		_rklSerialNumber = new byte[snLen];
		System.arraycopy(sn, 0, _rklSerialNumber, 0, snLen);
	}

	void setRKLSerialNumberSignature(byte[] sig) {
		// Stores the array returned by KDCConverter.ASCIIHexArray2HexArray, not sig itself. The
		// two public-key setters below do the same.
		_rklSerialNumber_Signature = KDCConverter.ASCIIHexArray2HexArray(sig);
	}

	void setKDCPublicKey(byte[] pubKey, int pubKeyLen) {
		// byte-array to hex-array
		_kdcPublicKey = KDCConverter.ASCIIHexArray2HexArray(pubKey);
	}

	void setKDCPublicKeySignature(byte[] pubKeySig) {
		// byte-array to hex-array
		_kdcPublicKey_Signature = KDCConverter.ASCIIHexArray2HexArray(pubKeySig);
	}

	/**
	 * Takes its own copy of the first randomNumLen bytes. randomNumLen must not exceed
	 * randomNum.length.
	 */
	void setRandomNumber(byte[] randomNum, int randomNumLen) {
		_randomNumber = new byte[randomNumLen];
		System.arraycopy(randomNum, 0, _randomNumber, 0, randomNumLen);
	}

	/**
	 * Always keeps exactly 16 bytes, copied from index modelNumLen onward. modelNum must therefore
	 * hold at least modelNumLen + 16 bytes.
	 */
	void setKTCHWModelNumber(byte[] modelNum, int modelNumLen) {
		_ktcHWModelNumber = new byte[16];
		System.arraycopy(modelNum, modelNumLen, _ktcHWModelNumber, 0, 16);
	}

	/**
	 * Takes its own copy of the first kICCSessionKeyLen bytes of the input.
	 */
	void setKICCSessionKeyBytes(byte[] kICCSessionKey, int kICCSessionKeyLen) {
		_kiccSessionKey = new byte[kICCSessionKeyLen];
		System.arraycopy(kICCSessionKey, 0, _kiccSessionKey, 0, kICCSessionKeyLen);
	}

	void setKeyCheckValueList(KPOSKeyCheckValue[] kcvs) { _kcvs = kcvs; }

	void setSupportedLocales(byte locales) {
		_locales = locales;
	}

	/**
	 * 0 means the parcel carries no file descriptors.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * The class loader is passed so the bundle can rebuild the KPOSKeyCheckValue entries. Each key
	 * here must match a key in writeToParcel exactly, and a missing key reads back as 0, false or
	 * null.
	 */
	private void readFromParcel(Parcel in) {
		Bundle bundle = in.readBundle(getClass().getClassLoader());
		_retCode = bundle.getInt("_retCode");
		_cardTarget = bundle.getShort("_cardTarget");
		_serialNumber = bundle.getString("_serialNumber");
		_loaderVersion = bundle.getString("_loaderVersion");
		_firmwareVersion = bundle.getString("_firmwareVersion");
		_applicationVersion = bundle.getString("_applicationVersion");
		_stringVersion = bundle.getString("_stringVersion");
		_bluetoothVersion = bundle.getString("_bluetoothVersion");
		_barcodeType = bundle.getShort("_barcodeType");
		_msrCapability = bundle.getShort("_msrCapability");
		_batteryStatus = bundle.getShort("_batteryStatus");
		_keyToneVolume = bundle.getShort("_keyToneVolume");
		_beepVolume = bundle.getShort("_beepVolume");
		_beepSoundFlag = bundle.getShort("_beepSoundFlag");
		_beepPowerOn = bundle.getShort("_beepPowerOn");
		_beepBarcodeScan = bundle.getShort("_beepBarcodeScan");
		_beepConnection = bundle.getShort("_beepConnection");
		_track1NullAllow = bundle.getShort("_track1NullAllow");
		_track2NullAllow = bundle.getShort("_track2NullAllow");
		_track3NullAllow = bundle.getShort("_track3NullAllow");
		_numOfEMVBatchData = bundle.getInt(("_numOfEMVBatchData"));
		_btName = bundle.getString("_btName");
		_msrEnabled = bundle.getBoolean("_msrEnabled");
		_nfcEnabled = bundle.getBoolean("_nfcEnabled");
		_messageFormat = bundle.getShort("_messageFormat");
		_keypadMenuEntryEnabled = bundle.getBoolean("_keypadMenuEntryEnabled");
		_emvFallbackCondition = bundle.getShort("_emvFallbackCondition");
		// The Calendar was stored as a Serializable, so it comes back as one and is cast.
		_date = (Calendar)bundle.getSerializable("_date");
		_rklSerialNumber = bundle.getByteArray("_rklSerialNumber");
		_rklSerialNumber_Signature = bundle.getByteArray("_rklSerialNumber_Signature");

		_kdcPublicKey = bundle.getByteArray("_kdcPublicKey");
		_kdcPublicKey_Signature = bundle.getByteArray("_kdcPublicKey_Signature");

		_randomNumber = bundle.getByteArray("_randomNumber");
		_ktcHWModelNumber = bundle.getByteArray("_ktcHWModelNumber");
		_kiccSessionKey = bundle.getByteArray("_kiccSessionKey");
		Parcelable[] kcvs = bundle.getParcelableArray("_kcvs");
		// getParcelableArray returns a Parcelable[], which cannot be cast to KPOSKeyCheckValue[].
		// Arrays.copyOf with the target class builds a correctly typed array, and it throws
		// ArrayStoreException if any element is another type.
		_kcvs = (kcvs != null) ? Arrays.copyOf(kcvs, kcvs.length, KPOSKeyCheckValue[].class) : null;
		_locales = bundle.getByte("_locales");
	}

	/**
	 * Every field goes into one Bundle, which is written in a single call so the read side needs
	 * one readBundle. A new field must be put here and read back under the same key in
	 * readFromParcel.
	 */
	public void writeToParcel(Parcel out, int flags) {
		Bundle bundle = new Bundle();
		bundle.putInt("_retCode", _retCode);
		bundle.putShort("_cardTarget", _cardTarget);
		bundle.putString("_serialNumber", _serialNumber);
		bundle.putString("_loaderVersion", _loaderVersion);
		bundle.putString("_firmwareVersion", _firmwareVersion);
		bundle.putString("_applicationVersion", _applicationVersion);
		bundle.putString("_stringVersion", _stringVersion);
		bundle.putString("_bluetoothVersion", _bluetoothVersion);
		bundle.putShort("_barcodeType", _barcodeType);
		bundle.putShort("_msrCapability", _msrCapability);
		bundle.putShort("_batteryStatus",_batteryStatus);
		bundle.putShort("_keyToneVolume", _keyToneVolume);
		bundle.putShort("_beepVolume", _beepVolume);
		bundle.putShort("_beepSoundFlag", _beepSoundFlag);
		bundle.putShort("_beepPowerOn", _beepPowerOn);
		bundle.putShort("_beepBarcodeScan", _beepBarcodeScan);
		bundle.putShort("_beepConnection", _beepConnection);
		bundle.putShort("_track1NullAllow", _track1NullAllow);
		bundle.putShort("_track2NullAllow", _track2NullAllow);
		bundle.putShort("_track3NullAllow", _track3NullAllow);

		bundle.putInt("_numOfEMVBatchData", _numOfEMVBatchData);
		bundle.putString("_btName", _btName);
		bundle.putBoolean("_msrEnabled", _msrEnabled);
		bundle.putBoolean("_nfcEnabled", _nfcEnabled);
		bundle.putShort("_messageFormat", _messageFormat);
		bundle.putBoolean("_keypadMenuEntryEnabled", _keypadMenuEntryEnabled);
		bundle.putShort("_emvFallbackCondition", _emvFallbackCondition);
		bundle.putSerializable("_date", _date);
		bundle.putByteArray("_rklSerialNumber", _rklSerialNumber);
		bundle.putByteArray("_rklSerialNumber_Signature", _rklSerialNumber_Signature);
		bundle.putByteArray("_kdcPublicKey", _kdcPublicKey);
		bundle.putByteArray("_kdcPublicKey_Signature", _kdcPublicKey_Signature);
		bundle.putByteArray("_randomNumber", _randomNumber);
		bundle.putByteArray("_ktcHWModelNumber", _ktcHWModelNumber);
		bundle.putByteArray("_kiccSessionKey", _kiccSessionKey);
		bundle.putParcelableArray("_kcvs", _kcvs);
		bundle.putByte("_locales", _locales);

		out.writeBundle(bundle);
	}
}
