package pelvatia.kdc.sdk;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import pelvatia.kdc.sdk.KDCConstants.AppDataType;
import pelvatia.kdc.sdk.KDCConstants.DataType;
import pelvatia.kdc.sdk.KDCConstants.NFCTag;
import pelvatia.kdc.sdk.KDCConstants.Symbology;
import pelvatia.kdc.sdk.KDCConstants.UHFDataType;

/**
 * One record received from a KDC device (or the software decoder): its type, the data, and what
 * came with it (symbology, timestamp, GPS, NFC tag, MSR tracks, UHF tags).
 *
 * Type byte of a wedge packet (KDCConnectionDeviceAgent): below 0x40 a barcode, the index into
 * _laserSymbologyMap (1D readers) or _cameraSymbologyMap (2D readers); 0x40 MSR tracks in clear,
 * 0x41 encrypted MSR; 0x50 GPS sentence; 0x60 key event; 0x70.. NFC, the index + 0x70 into
 * _nfcTagType. MSR tracks are separated by the ASCII field separator 0x1C; GPS data follows the
 * barcode data after 0x1D.
 */
public class KDCData {
    static final int TYPE_MSR = 0x40;
    static final int TYPE_MSR_ENCRYPTED = 0x41;
    static final int TYPE_GPS = 0x50;
    static final int TYPE_KEY_EVENT = 0x60;
    static final int TYPE_NFC = 0x70;
    static final int TYPE_APP_QUANTITY = 0x80;
    static final int TYPE_APP_KEYPAD = 0x81;
    private static final char TRACK_SEPARATOR = 0x1C;
    private static final char GPS_SEPARATOR = 0x1D;

    /**
     * Index i holds the symbology whose bitL is i - 1, and type 0 maps to UNDEFINED. With 22
     * entries the valid types are 0 to 21.
     */
    static final Symbology[] _laserSymbologyMap = {
            Symbology.UNDEFINED, Symbology.UPCA, Symbology.UPCE, Symbology.EAN13, Symbology.EAN8,
            Symbology.CODE39, Symbology.CODE128, Symbology.I2OF5, Symbology.CODABAR, Symbology.CODE93,
            Symbology.CODE11, Symbology.MSI, Symbology.PLESSEY_CODE, Symbology.S2OF5IND, Symbology.S2OF5IATA,
            Symbology.MATRIX2OF5, Symbology.TELEPEN, Symbology.TRIOPTIC, Symbology.CODE32,
            Symbology.GS1_OMNI, Symbology.GS1_LIMITED, Symbology.GS1_EXPANDED
    };

    /**
     * The order is not bitC order: index 22 is GS1_COMPOSIT and 23 is TLC39, OCR and MRZ come
     * last, and AZTEC_RUNES has no index. Map by index only (44 entries).
     */
    static final Symbology[] _cameraSymbologyMap = {
            Symbology.UNDEFINED, Symbology.UPCA, Symbology.UPCE, Symbology.EAN13, Symbology.EAN8,
            Symbology.CODE39, Symbology.CODE128, Symbology.I2OF5, Symbology.CODABAR, Symbology.CODE93,
            Symbology.CODE11, Symbology.MSI, Symbology.PLESSEY_CODE, Symbology.S2OF5IND, Symbology.S2OF5IATA,
            Symbology.MATRIX2OF5, Symbology.TELEPEN, Symbology.TRIOPTIC, Symbology.CODE32,
            Symbology.GS1_OMNI, Symbology.GS1_LIMITED, Symbology.GS1_EXPANDED, Symbology.GS1_COMPOSIT,
            Symbology.TLC39, Symbology.PDF417, Symbology.MICROPDF417, Symbology.DATA_MATRIX,
            Symbology.QR_CODE, Symbology.MAXICODE, Symbology.AZTEC_CODE, Symbology.CODABLOCK_F,
            Symbology.CODE16K, Symbology.HANXIN, Symbology.POSTNET, Symbology.PLANET_CODE,
            Symbology.BRITISH_POST, Symbology.KIX_POST, Symbology.AUSTRALIAN_POST,
            Symbology.JAPANESE_POST, Symbology.CANADIAN_POST, Symbology.CHINA_POST,
            Symbology.KOREA_POST, Symbology.OCR, Symbology.MRZ
    };

    /**
     * Entry i is type byte 0x70 + i, so 0x70 to 0x78. RFID has no entry.
     */
    static final NFCTag[] _nfcTagType = {
            NFCTag.UNKNOWN, NFCTag.MIFARE_ULTRALIGHT, NFCTag.MIFARE_1K, NFCTag.MIFARE_4K,
            NFCTag.MIFARE_DESFIRE, NFCTag.ISO14443A, NFCTag.ISO14443B, NFCTag.FELICA, NFCTag.ISO15693
    };

    DataType _dataType = DataType.UNKNOWN;
    Symbology _barcodeSymbology = Symbology.UNDEFINED;
    NFCTag _nfcTag = NFCTag.UNKNOWN;
    int _dataLength;
    byte[] _rawData;
    String _data;
    Date _timestamp;
    String _record;
    String _gpsData;
    String _nfcData;
    String _nfcUID;
    String _msrData;
    KDCTrackData _trackData;
    boolean _isEncrypted;
    int _keyEvent = -1;
    AppDataType _appDataType = AppDataType.UNKNOWN;
    int _appQuantity;
    UHFDataType _uhfDataType = UHFDataType.EPC;
    ArrayList<String> _uhfList = new ArrayList<>();
    ArrayList<Integer> _uhfRssiList = new ArrayList<>();
    /** Software decoder only. */
    boolean isBarcodeMatching = true;
    KDCDataBounds bounds;

    public KDCData() {
    }

    public DataType GetDataType() { return _dataType; }

    public String GetData() { return _data; }

    public String GetNFCData() { return _nfcData; }

    /** The tag UID, bytes in reverse order as hex. */
    public String GetNFCUIDReversed() { return _nfcUID; }

    public String GetMSRData() { return _msrData; }

    public boolean IsMSREncrypted() { return _isEncrypted; }

    public AppDataType GetAppDataType() { return _appDataType; }

    public int GetAppQuantity() { return _appQuantity; }

    public UHFDataType GetUHFListDataType() { return _uhfDataType; }

    public ArrayList<String> GetUHFList() { return _uhfList; }

    public ArrayList<Integer> GetUHFRssiList() { return _uhfRssiList; }

    boolean IsBarcodeData(boolean is2D, int type) {
        // Every type from 0x00 to 0x3F, 0 included, counts as a barcode.
        return type >= 0 && type < TYPE_MSR;
    }

    boolean IsMSRNonEncrypted(int type) {
        return type == TYPE_MSR;
    }

    boolean IsMSREncrypted(int type) {
        return type == TYPE_MSR_ENCRYPTED;
    }

    boolean IsGPSData(boolean is2D, int type) {
        return type == TYPE_GPS;
    }

    boolean isKeyEvent(int type) {
        return type == TYPE_KEY_EVENT;
    }

    boolean IsNFCData(int type) {
        // The range follows the table length, now 0x70 to 0x78; more than 16 entries would reach
        // TYPE_APP_QUANTITY 0x80.
        return type >= TYPE_NFC && type < TYPE_NFC + _nfcTagType.length;
    }

    /** MSR tracks: clear text as sent, or the encrypted frame read through KDCTrackData. */
    void parseMSRData(boolean decryptRequired, byte[] key) {
        // Other records and records without raw bytes are left unchanged.
        if (_dataType != DataType.MSR || _rawData == null) return;
        if (_isEncrypted) {
            _trackData = new KDCTrackData(_rawData);
            _msrData = _trackData.toString();
        } else {
            _msrData = _data != null ? _data.replace(TRACK_SEPARATOR, '\n').trim() : null;
        }
    }

    /** NFC payload: UID length byte, UID, then the tag data (text). */
    void parseNFCData(KDCDeviceInfo deviceInfo) {
        if (_dataType != DataType.NFC || _rawData == null || _rawData.length < 1) return;
        int uidLen = _rawData[0] & 0xFF;
        // Clamps the UID length to the bytes present, so a short packet can't read past the end.
        if (uidLen > _rawData.length - 1) uidLen = _rawData.length - 1;
        StringBuilder uid = new StringBuilder();
        // Takes bytes 1..uidLen last byte first; e.g. {3, 0x01, 0x02, 0x03} gives "030201".
        for (int i = uidLen; i >= 1; i--) uid.append(String.format(Locale.US, "%02X", _rawData[i]));
        _nfcUID = uidLen > 0 ? uid.toString() : null;
        int rest = _rawData.length - 1 - uidLen;
        _nfcData = rest > 0 ? new String(_rawData, 1 + uidLen, rest, StandardCharsets.ISO_8859_1) : null;
        // _data is replaced by the tag text, null when no bytes follow the UID.
        _data = _nfcData;
    }

    /** A GPS record holds the sentence; a barcode may carry one after GPS_SEPARATOR. */
    void parseGPSData() {
        // _data must already be set; a GPS record keeps its whole text in _data as well.
        if (_data == null) return;
        if (_dataType == DataType.GPS) {
            _gpsData = _data;
            return;
        }
        int idx = _data.indexOf(GPS_SEPARATOR);
        if (idx >= 0) {
            _gpsData = _data.substring(idx + 1);
            _data = _data.substring(0, idx);
        }
    }

    void parseKeyEvent() {
        if (_dataType != DataType.KEY_EVENT || _rawData == null || _rawData.length == 0) return;
        _keyEvent = _rawData[0] & 0xFF;
    }

    /** UHF list: [data type][count] then per tag [rssi if any][length][EPC bytes]. */
    void parseUHFList() {
        // Cleared first, so parsing again doesn't append twice.
        _uhfList.clear();
        _uhfRssiList.clear();
        // When fewer than 2 bytes arrive, _data and the type are left unchanged.
        if (_rawData == null || _rawData.length < 2) return;
        int t = _rawData[0] & 0xFF;
        // An unknown type byte falls back to EPC, read without RSSI bytes.
        _uhfDataType = t < UHFDataType.values().length ? UHFDataType.values()[t] : UHFDataType.EPC;
        boolean rssi = _uhfDataType == UHFDataType.RSSI_EPC || _uhfDataType == UHFDataType.RSSI_PC_EPC;
        int count = _rawData[1] & 0xFF;
        int pos = 2;
        // Stops at count or at the end of the data, whichever comes first. An RSSI byte read at
        // the very end leaves _uhfRssiList one entry longer than _uhfList.
        for (int i = 0; i < count && pos < _rawData.length; i++) {
            if (rssi) _uhfRssiList.add(_rawData[pos++] & 0xFF);
            if (pos >= _rawData.length) break;
            int len = _rawData[pos++] & 0xFF;
            // Clamps the EPC length to the bytes that remain.
            len = Math.min(len, _rawData.length - pos);
            StringBuilder epc = new StringBuilder();
            for (int k = 0; k < len; k++) epc.append(String.format(Locale.US, "%02X", _rawData[pos + k]));
            _uhfList.add(epc.toString());
            pos += len;
        }
        // Comma-joined hex EPCs, e.g. "3000AB,3000CD"; "" when count is 0.
        _data = String.join(",", _uhfList);
    }

    /** Display models send a quantity (or keypad) record with 2 bytes of application data. */
    void parseApplicationData(boolean is2D, int type, byte[] appData, int appDataSize) {
        if (type == TYPE_APP_QUANTITY) _appDataType = AppDataType.QUANTITY;
        else if (type == TYPE_APP_KEYPAD) _appDataType = AppDataType.KEY_PAD;
        else return;
        // With fewer than 2 bytes the type is still set but _appQuantity is left unchanged.
        if (appData != null && appData.length >= appDataSize && appDataSize >= 2) {
            // Big-endian; e.g. 0x01 0x2C gives 300.
            _appQuantity = ((appData[0] & 0xFF) << 8) | (appData[1] & 0xFF);
        }
    }

    @Override
    public String toString() {
        // When _data is null too, the result is the text "null".
        return _record != null ? _record : String.valueOf(_data);
    }
}
