/*
 * Holds one event reported by a KDC device and decodes its payload into typed fields that callers
 * read through getters. The package-private byte constructor takes the command code and event code
 * from a fixed header, renumbers some card events according to the command that produced them, and
 * keeps the payload in _rawData. ParseData must then be called to decode that payload by event
 * code, and it hands encrypted card blocks to ParseEncryptionData. Fixed-size buffers for track,
 * digest and PayPass data sit beside separate length fields, and most byte-array getters copy out
 * just the first length bytes. The object also moves between Android components as a Parcelable by
 * packing every field into one Bundle under keys named after the fields.
 */
package pelvatia.kdc.sdk;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * Class used to store POS data obtained from a KDC device.
 */
public class KPOSData implements Parcelable
{
    /**
     * Android's parcel machinery calls this to rebuild instances that writeToParcel flattened.
     */
    public static final Parcelable.Creator<KPOSData> CREATOR = new Parcelable.Creator<KPOSData>()
    {
        public KPOSData createFromParcel(Parcel in)
        {
            // Goes through the Parcel constructor, which reads back the single Bundle that
            // writeToParcel wrote.
            return new KPOSData(in);
        }

        public KPOSData[] newArray(int size)
        {
            // Only sizes the array; its slots stay null until the platform fills them.
            return new KPOSData[size];
        }
    };

    /**
     * Filled from frame bytes 8-9. The constructor compares it with 0x5003 and 0x5005 to decide
     * whether to renumber the event.
     */
    private short _commandCode;
    /**
     * Selects the payload layout in ParseData. The constructor may rewrite it, so it can differ
     * from the value in the frame.
     */
    private short _eventCode;
    /**
     * The parsing code never assigns it. It only passes through readFromParcel and writeToParcel.
     */
    private byte[] _eventData;       //Pos data

    /**
     * The payload without the 12-byte header and the last two frame bytes. It stays null when the
     * frame carries no payload, and every ParseData layout reads from it.
     */
    private byte[] _rawData;
    /**
     * Hex form of the NFC UID bytes as received. _nfcUIDReversed holds the hex built after those
     * bytes pass through KDCConverter.Reverse.
     */
    private String _nfcUID;
    private String _nfcUIDReversed;

    private String _nfcData;
    private byte[] _nfcRawData;
    private byte[] _barcodeData;
    private short _nfcType;

    /**
     * The track buffers are fixed at 256 bytes and never trimmed. The string getters therefore
     * return the whole buffer, with zero bytes after the track data.
     */
    private byte[] _track1Data = new byte[256];
    private byte[] _track2Data = new byte[256];
    private byte[] _track3Data = new byte[256];
    private byte[] _pinblockData;
    private byte[] _ksnPINBlock;

    private short _errorCode;

    private byte[] _deviceSerialNumber;
    /**
     * initialize() in the byte constructor replaces this initial 1 with 0. A parsed object
     * therefore reports 0 until an encrypted-data event reads a spec byte.
     */
    private short _encryptionSpec = 1;    //1: spec1, 2:spec2
    private short _encryptionType;
    private int _encryptedDataSize;
    private byte[] _ksnCardData;
    private short _unencryptedTrack1Length;
    private short _unencryptedTrack2Length;
    private short _unencryptedTrack3Length;
    /**
     * Masked tracks fill from offset 0 up to the matching _unencryptedTrackNLength, and the bytes
     * past that stay zero.
     */
    private byte[] _maskedTrack1Data = new byte[256];
    private byte[] _maskedTrack2Data = new byte[256];
    private byte[] _maskedTrack3Data = new byte[256];

    private short _encryptedTrack1Length;
    private short _encryptedTrack2Length;
    private short _encryptedTrack3Length;
    private short _unencryptedPANLength;
    private short _encryptedPANLength;
    /**
     * Each encrypted buffer holds 512 bytes, and each length is read as one unsigned byte (0-255),
     * so any encrypted track or PAN length fits.
     */
    private byte[] _encryptedTrack1Data = new byte[512];
    private byte[] _encryptedTrack2Data = new byte[512];
    private byte[] _encryptedTrack3Data = new byte[512];
    private byte[] _encryptedPANData = new byte[512];
    private short _digestType;
    private short _track1DigestLength;
    private short _track2DigestLength;
    private short _track3DigestLength;
    private short _panDigestLength;
    /**
     * Digest buffers hold 128 bytes while digest lengths can reach 255. A longer digest makes the
     * copy in ParseEncryptionData throw, and that method then returns false.
     */
    private byte[] _track1Digest = new byte[128];
    private byte[] _track2Digest = new byte[128];
    private byte[] _track3Digest = new byte[128];
    private byte[] _panDigest = new byte[128];
    /**
     * 0x90 is the default entry mode. Only events 0x0103 and 0x0116 overwrite it.
     */
    private short _posEntryMode = 0x90;
    private byte[] _valueEntered;

    private boolean _isAutoAppSelection;
    private short _numberOfAIDs;
    private KPOSEMVApplication[] _emvApps;
    private KPOSEMVTagList _tagList;
    private short _emvResultCode;
    /**
     * -1 means no fallback event has been parsed. GetKTCEMVFallbackType maps it to 0.
     */
    private short _emvFallbackType = -1;
    /**
     * The PayPass UI-request and outcome buffers hold 128 bytes. ParseData rejects lengths above
     * 128 before copying into them.
     */
    private byte[] _paypassUIRequestData = new byte[128];
    private short _paypassUIRequestDataLength;
    private byte[] _paypassOutcomeData = new byte[128];
    private short _paypassOutcomeDataLength;
    private KPOSEMVTagList _paypassDataRecord;
    private short _paypassDataRecordLength;
    private KPOSEMVTagList _paypassDiscretionaryData;
    private short _paypassDiscretionaryDataLength;
    private short _paywaveTransactionResult;
    /**
     * Receives 32 bytes from a spec-2 encrypted block. GetSpec2EncodedPANBytes returns this array
     * itself.
     */
    private byte[] _SSG_encodedPanData = new byte[32];
    /**
     * One entry per VAN code found in a spec-2 block, each built from a 96-byte slice.
     */
    private KPOSCardDataEncSpec2[] _cardDataEncSpec2List;

    private short _numberOfAccounts;
    private KPOSICCashAccount[] _icCashAccounts;
    private KPOSICCashCard _icCashCard;

    private short _selectItemIdx;
    /**
     * Set from the first payload byte of event 0x0125.
     */
    private char _keyPressed;
    private short _batteryStatus;

    /**
     * Builds the object from a frame of nRawDataLength bytes. ParseData must be called afterwards
     * to decode the payload. A frame shorter than 14 bytes keeps only the defaults set by
     * initialize(), and _rawData stays null.
     */
    KPOSData(byte[] rawData, int nRawDataLength)
    {
        // Defaults are set before the early return so a short frame still leaves the fields in a
        // defined state.
        initialize();

        if (nRawDataLength < 14)
            return;

        // cc is reused: it first holds bytes 8-9 for the command code, then bytes 10-11 for the
        // event code.
        byte[] cc = new byte[2];
        System.arraycopy(rawData, 8, cc, 0, 2);
        // Byte order and sign handling are left to KDCConverter.ToShort.
        _commandCode = KDCConverter.ToShort(cc);
        System.arraycopy(rawData, 10, cc, 0, 2);
        _eventCode = KDCConverter.ToShort(cc);

        // remap card data events by the command that produced them
        if (_eventCode == 0x0101)
        {
            // Example: event 0x0101 from command 0x5003 becomes 0x0201, and from 0x5005 it becomes
            // 0x0301. Any other command keeps 0x0101. ParseData treats all of these codes as
            // events with nothing to decode.
            if (_commandCode == 0x5003)
                _eventCode = 0x0201;
            else if (_commandCode == 0x5005)
                _eventCode = 0x0301;
        } else if (_eventCode == 0x0102){
            if (_commandCode == 0x5003)
                _eventCode = 0x0202;
            else if (_commandCode == 0x5005)
                _eventCode = 0x0302;
        }

        // The payload starts at offset 12 and leaves out the final two bytes. A 20-byte frame
        // gives 20 - 14 = 6 payload bytes, copied from offsets 12-17.
        int nDataLength = nRawDataLength - 14;

        // A frame of exactly 14 bytes has no payload and _rawData stays null. Any ParseData layout
        // that reads _rawData then ends in its outer catch and returns false.
        if (nDataLength > 0)
        {
            // Copies the payload into a separate array, so later changes to the caller's frame
            // buffer do not reach it.
            _rawData = new byte[nDataLength];
            System.arraycopy(rawData, 12, _rawData, 0, nDataLength);
        }
    }

    /**
     * Sets the encryption, digest, fallback and entry-mode defaults. Only the byte constructor
     * calls it, so an object rebuilt from a Parcel takes these values from the Bundle instead.
     */
    private void initialize()
    {
        // 0 matches neither spec 1 nor spec 2, so ParseEncryptionData would return false for it.
        this._encryptionSpec = 0;
        this._encryptionType = 0;
        this._digestType = 1;

        this._emvFallbackType = -1;
        this._posEntryMode = 0x90;
    }

    /**
     * Decodes _rawData according to _eventCode and fills the matching fields. It returns false for
     * an unknown event code, for a payload shorter than the layout's minimum, or when any
     * exception is raised while parsing, and true otherwise. Multi-byte lengths go through
     * KDCConverter. Single-byte counts and lengths are read as signed Java bytes unless masked
     * with 0xFF.
     */
    boolean ParseData()
    {
        byte[] shortBytes = new byte[2];
        // Holds two bytes despite its name. It carries the 16-bit length fields passed to
        // KDCConverter.ToInt or ToShort.
        byte[] intBytes = new byte[2];
        byte[] dataBytes;
        short nTagLength1;
        // Running read offset into _rawData for the layouts whose field positions depend on
        // earlier lengths.
        int nPos = 0;

        try
        {
            switch (_eventCode)
            {
                // These events carry nothing to decode; the event code alone is the result.
                case 0x0101:
                case 0x0102:
                case 0x0201:
                case 0x0202:
                case 0x0301:
                case 0x0302:
                case 0x0108:
                case 0x011F:
                case 0x0122:
                    break;
                case 0x0103:
                    // track lengths followed by fixed-position track data
                    byte dataLengthTrack1, dataLengthTrack2, dataLengthTrack3;
                    // 243 bytes cover the three length bytes plus the track slots at offsets 3, 83
                    // and 131. The last of these ends by offset 237 at most.
                    if (_rawData.length < 243)
                        return false;
                    // The lengths are signed bytes. A byte of 0x80 or above reads as negative,
                    // passes the maximum check below, and then leaves its track untouched because
                    // of the greater-than-zero tests.
                    dataLengthTrack1 = _rawData[0];
                    dataLengthTrack2 = _rawData[1];
                    dataLengthTrack3 = _rawData[2];
                    // make sure card length is good
                    if (dataLengthTrack1 > 79 || dataLengthTrack2 > 40 || dataLengthTrack3 > 107)
                        return false;
                    // With limits of 79, 40 and 107 the slots never overlap: 3 + 79 = 82 ends
                    // before 83, and 83 + 40 = 123 ends before 131. Each track is copied to the
                    // start of its 256-byte buffer.
                    if (dataLengthTrack1 > 0)
                    {
                        try
                        {
                            System.arraycopy(_rawData, 3, _track1Data, 0, dataLengthTrack1);
                        }
                        catch (Exception ex)
                        {
                            return false;
                        }
                    }

                    if (dataLengthTrack2 > 0)
                    {
                        try
                        {
                            System.arraycopy(_rawData, 83, _track2Data, 0, dataLengthTrack2);
                        }
                        catch (Exception ex)
                        {
                            return false;
                        }
                    }

                    if (dataLengthTrack3 > 0)
                    {
                        try
                        {
                            System.arraycopy(_rawData, 131, _track3Data, 0, dataLengthTrack3);
                        }
                        catch (Exception ex)
                        {
                            return false;
                        }
                    }

                    // The entry mode is read only when the payload has at least 246 bytes, since
                    // length - 2 must exceed 243. The mask turns the signed byte into 0-255, so
                    // 0x90 becomes 144 rather than -112.
                    if (_rawData.length - 2 > 243)
                        this._posEntryMode = (short) (0xFF & this._rawData[243]);
                    break;
                case 0x0104:
                    // EMV application list
                    if (_rawData.length < 2)
                        return false;
                    // Byte 0 equal to 1 means automatic selection. Byte 1 gives the number of
                    // application entries, which start at offset 2.
                    _isAutoAppSelection = _rawData[0] == 1;
                    _numberOfAIDs = _rawData[1];
                    // A count byte of 0x80 or above is negative once widened to short, so _emvApps
                    // stays null.
                    if (_numberOfAIDs > 0)
                    {
                        _emvApps = new KPOSEMVApplication[_numberOfAIDs];
                        nPos = 2;
                        // Each entry is an index byte, a priority byte, an AID length byte and
                        // then the AID bytes. An entry with a 3-byte AID uses 6 bytes, so the next
                        // entry starts 6 bytes later. An entry whose AID length is zero gets no
                        // name.
                        for (int i = 0; i < _numberOfAIDs; i++)
                        {
                            _emvApps[i] = new KPOSEMVApplication();
                            _emvApps[i].SetIndex(_rawData[nPos++]);
                            _emvApps[i].SetPriority(_rawData[nPos++]);
                            short nAIDLength = _rawData[nPos++];
                            if (nAIDLength > 0)
                            {
                                dataBytes = new byte[nAIDLength];
                                System.arraycopy(_rawData, nPos, dataBytes, 0, nAIDLength);
                                _emvApps[i].SetName(dataBytes);
                                nPos += nAIDLength;
                            }
                        }
                    }
                    break;
                case 0x0106:
                    // error code
                    if (_rawData.length >= 2)
                    {
                        // The error code needs two bytes. A shorter payload leaves _errorCode at
                        // 0, and the event still counts as parsed.
                        try
                        {
                            System.arraycopy(_rawData, 0, shortBytes, 0, 2);
                        }
                        catch (Exception ex)
                        {
                            return false;
                        }
                        _errorCode = KDCConverter.ToShort(shortBytes);
                    }
                    break;
                case 0x0107:
                    // PIN block
                    if (_rawData.length < 17)
                        return false;
                    // Layout: a 16-byte PIN block, a KSN length byte at offset 16, then that many
                    // KSN bytes from offset 17. The 17-byte minimum covers the length byte, and a
                    // KSN running past the payload makes the copy throw, which ends in the outer
                    // catch.
                    this._pinblockData = new byte[16];
                    try
                    {
                        System.arraycopy(_rawData, 0, _pinblockData, 0, 16);
                    }
                    catch (Exception ex)
                    {
                        return false;
                    }

                    nTagLength1 = _rawData[16];
                    if (nTagLength1 > 0)
                    {
                        _ksnPINBlock = new byte[nTagLength1];
                        System.arraycopy(_rawData, 17, _ksnPINBlock, 0, nTagLength1);
                    }
                    break;
                case 0x010B:
                    // barcode
                    if (_rawData.length < 4)
                        return false;
                    // Bytes 0-1 are not read. Bytes 2-3 give the barcode length, and the barcode
                    // starts at offset 4. A length that does not fit leaves _barcodeData null
                    // without failing; a 10-byte payload, for example, accepts lengths 1-6.
                    intBytes[0] = _rawData[2];
                    intBytes[1] = _rawData[3];
                    int nBarcodeLength = KDCConverter.ToInt(intBytes);
                    if (nBarcodeLength > 0 && nBarcodeLength <= _rawData.length - 4)
                    {
                        _barcodeData = new byte[nBarcodeLength];
                        System.arraycopy(_rawData, 4, _barcodeData, 0, nBarcodeLength);
                    }
                    break;
                case 0x010C:
                    // NFC
                    if (_rawData.length < 16)
                        return false;
                    // Layout: type at offset 0, UID length at 1, the UID in a 12-byte slot at
                    // 2-13, the data length at 14-15, and the data from 16.
                    _nfcType = _rawData[0];
                    int nNFCIDLength = _rawData[1];

                    // Only UIDs of 1-12 bytes are kept. Any other length leaves both UID strings
                    // null, and parsing continues with the data part.
                    if (nNFCIDLength > 0 && nNFCIDLength <= 12)
                    {
                        byte[] NFCId = new byte[nNFCIDLength];
                        System.arraycopy(_rawData, 2, NFCId, 0, nNFCIDLength);
                        _nfcUID = KDCConverter.ToHexString(NFCId);
                        // The first hex string is built before KDCConverter.Reverse is applied to
                        // the array, so _nfcUID reflects the bytes in the order received.
                        KDCConverter.Reverse(NFCId);
                        _nfcUIDReversed = KDCConverter.ToHexString(NFCId);
                    }
                    intBytes[0] = _rawData[14];
                    intBytes[1] = _rawData[15];
                    int nNFCDataLength = KDCConverter.ToInt(intBytes);

                    // The NFC data is kept only when its length fits in the bytes after offset 16.
                    // _nfcData is the hex form of those same bytes.
                    if (nNFCDataLength > 0 && nNFCDataLength <= _rawData.length - 16)
                    {
                        _nfcRawData = new byte[nNFCDataLength];
                        System.arraycopy(_rawData, 16, _nfcRawData, 0, nNFCDataLength);
                        _nfcData = KDCConverter.ToHexString(_nfcRawData);
                    }
                    break;
                case 0x010D:
                    // selected menu item
                    if (_rawData.length < 1)
                        return false;
                    // Signed byte, so a menu index byte above 0x7F comes out negative.
                    this._selectItemIdx = _rawData[0];
                    break;
                case 0x010E:
                    // value entered on keypad
                    if (_rawData.length < 1)
                        return false;
                    // Byte 0 gives the number of value bytes, which follow from offset 1. A length
                    // byte of 0x80 or above reads as negative and leaves _valueEntered null.
                    byte nValueLength = _rawData[0];
                    if (nValueLength > 0 && nValueLength <= 255)
                    {
                        _valueEntered = new byte[nValueLength];
                        System.arraycopy(_rawData, 1, _valueEntered, 0, nValueLength);
                    }
                    break;
                case 0x0114:
                    // PIN block with encrypted card data
                    if (_rawData.length < 22)
                        return false;
                    // Starts with the same head as event 0x0107 (PIN block, KSN length, KSN), then
                    // a 2-byte tag-list length, the tag list and an optional encrypted card block.
                    this._pinblockData = new byte[16];
                    System.arraycopy(_rawData, 0, _pinblockData, 0, 16);

                    nPos = 16;
                    // nPos passes the KSN length byte, so it is 17 where the KSN starts.
                    nTagLength1 = _rawData[nPos++];
                    if (nTagLength1 > 0)
                    {
                        _ksnPINBlock = new byte[nTagLength1];
                        System.arraycopy(_rawData, 17, _ksnPINBlock, 0, nTagLength1);
                        nPos += nTagLength1;
                    }

                    //Parse tag list
                    intBytes[0] = _rawData[nPos++];
                    intBytes[1] = _rawData[nPos++];
                    nTagLength1 = KDCConverter.ToShort(intBytes);

                    // The tag list is copied into its own array and handed to KPOSEMVTagList, and
                    // nPos moves past it.
                    if (nTagLength1 > 0)
                    {
                        dataBytes = new byte[nTagLength1];
                        System.arraycopy(_rawData, nPos, dataBytes, 0, nTagLength1);
                        _tagList = new KPOSEMVTagList(dataBytes, nTagLength1);
                        nPos += nTagLength1;
                    }
                    // The encrypted block needs a spec byte plus 2 size bytes. If fewer than three
                    // bytes remain (length - 2 <= nPos), the event ends successfully and
                    // _encryptionSpec stays 0.
                    if ((_rawData.length - 2) <= nPos)
                        break;

                    // The spec byte is not masked here. Values 1 and 2 read the same either way.
                    _encryptionSpec = _rawData[nPos++];

                    intBytes[0] = _rawData[nPos++];
                    intBytes[1] = _rawData[nPos++];
                    _encryptedDataSize = KDCConverter.ToInt(intBytes);
                    // This case does not check the result of ParseEncryptionData. Only events
                    // 0x0119, 0x011A and 0x011E turn its failure into false.
                    if (_encryptedDataSize > 0)
                        ParseEncryptionData(_rawData, nPos, _encryptionSpec);
                    break;
                case 0x0115:
                    // EMV result code
                    if (_rawData.length < 2)
                        return false;
                    shortBytes[0] = _rawData[0];
                    shortBytes[1] = _rawData[1];
                    _emvResultCode = KDCConverter.ToShort(shortBytes);
                    break;
                case 0x0116:
                    // device serial number with encrypted card data
                    if (_rawData.length < 80)
                        return false;
                    // Layout: a 20-byte serial at offset 0, bytes 20-75 not read here, the entry
                    // mode at 76, the spec at 77, the encrypted size at 78-79, and the encrypted
                    // block from 80.
                    _deviceSerialNumber = new byte[20];
                    System.arraycopy(_rawData, 0, _deviceSerialNumber, 0, 20);
                    _posEntryMode = (short) (0xFF & _rawData[76]);
                    _encryptionSpec = (short) (0xFF & _rawData[77]);
                    intBytes[0] = _rawData[78];
                    intBytes[1] = _rawData[79];
                    _encryptedDataSize = KDCConverter.ToInt(intBytes);
                    if (_encryptedDataSize > 0)
                        ParseEncryptionData(_rawData, 80, _encryptionSpec);
                    break;
                case 0x0119:
                case 0x011A:
                case 0x011E:
                    // tag list with encrypted card data
                    if (_rawData.length < 5)
                        return false;
                    // The tag-list length is at 0-1 and the tag list starts at 2, followed by the
                    // spec byte, a 2-byte size and the encrypted block. A 10-byte tag list, for
                    // example, puts the spec at 12, the size at 13-14 and the block at 15.
                    intBytes[0] = _rawData[0];
                    intBytes[1] = _rawData[1];
                    nTagLength1 = KDCConverter.ToShort(intBytes);
                    if (nTagLength1 > 0)
                    {
                        dataBytes = new byte[nTagLength1];
                        System.arraycopy(_rawData, 2, dataBytes, 0, nTagLength1);
                        _tagList = new KPOSEMVTagList(dataBytes, nTagLength1);
                        nPos = 2 + nTagLength1;
                    }
                    else
                        nPos = 2;

                    _encryptionSpec = (short) (0xFF & _rawData[nPos++]);
                    intBytes[0] = _rawData[nPos++];
                    intBytes[1] = _rawData[nPos++];
                    _encryptedDataSize = KDCConverter.ToInt(intBytes);

                    if (_encryptedDataSize > 0)
                    {
                        // These three event codes are the only ones that fail when the encrypted
                        // block cannot be parsed.
                        if(ParseEncryptionData(_rawData, nPos, _encryptionSpec) == false)
                            return false;
                    }
                    break;
                case 0x011B:
                    // PayPass UI request data
                    if (_rawData.length < 1)
                        return false;
                    // A length byte is followed by that many bytes, copied into the fixed 128-byte
                    // buffer; the check against 128 keeps the copy inside it. A byte of 0x80 or
                    // above reads as negative and copies nothing, and the getter then returns
                    // null.
                    _paypassUIRequestDataLength = _rawData[0];
                    if (_paypassUIRequestDataLength > 128)
                        return false;
                    if (_paypassUIRequestDataLength > 0)
                        System.arraycopy(_rawData, 1, _paypassUIRequestData, 0, _paypassUIRequestDataLength);
                    break;
                case 0x011C:
                    // PayPass outcome, data record and discretionary data
                    if (_rawData.length < 8)
                        return false;
                    // Layout: an outcome length byte and its data, a 2-byte data-record length and
                    // its tag list, a 2-byte discretionary length and its tag list, then spec,
                    // size and encrypted block. Example: with outcome length 5 and both tag lists
                    // empty, the record length sits at 6-7, the discretionary length at 8-9 and
                    // the spec at 10.
                    _paypassOutcomeDataLength = _rawData[0];
                    if (_paypassOutcomeDataLength > 128)
                        return false;
                    if (_paypassOutcomeDataLength > 0)
                    {
                        System.arraycopy(_rawData, 1, _paypassOutcomeData, 0, _paypassOutcomeDataLength);
                        nPos = _paypassOutcomeDataLength + 1;
                    }
                    else
                        nPos = 1;

                    intBytes[0] = _rawData[nPos++];
                    intBytes[1] = _rawData[nPos++];
                    _paypassDataRecordLength = KDCConverter.ToShort(intBytes);
                    if (_paypassDataRecordLength > 0)
                    {
                        dataBytes = new byte[_paypassDataRecordLength];
                        System.arraycopy(_rawData, nPos, dataBytes, 0, _paypassDataRecordLength);
                        _paypassDataRecord = new KPOSEMVTagList(dataBytes, _paypassDataRecordLength);
                        nPos += _paypassDataRecordLength;
                    }

                    intBytes[0] = _rawData[nPos++];
                    intBytes[1] = _rawData[nPos++];
                    _paypassDiscretionaryDataLength = KDCConverter.ToShort(intBytes);
                    if (_paypassDiscretionaryDataLength > 0)
                    {
                        dataBytes = new byte[_paypassDiscretionaryDataLength];
                        System.arraycopy(_rawData, nPos, dataBytes, 0, _paypassDiscretionaryDataLength);
                        _paypassDiscretionaryData = new KPOSEMVTagList(dataBytes, _paypassDiscretionaryDataLength);
                        nPos += _paypassDiscretionaryDataLength;
                    }

                    _encryptionSpec = (short) (0xFF & _rawData[nPos++]);
                    intBytes[0] = _rawData[nPos++];
                    intBytes[1] = _rawData[nPos++];
                    _encryptedDataSize = KDCConverter.ToInt(intBytes);
                    if (_encryptedDataSize > 0)
                        ParseEncryptionData(_rawData, nPos, _encryptionSpec);
                    break;
                case 0x011D:
                    // payWave transaction result
                    if (_rawData.length < 6)
                        return false;
                    // Layout: the result byte at 0, the tag-list length at 1-2, the tag list from
                    // 3, then spec, size and encrypted block.
                    _paywaveTransactionResult = _rawData[0];
                    intBytes[0] = _rawData[1];
                    intBytes[1] = _rawData[2];
                    nTagLength1 = KDCConverter.ToShort(intBytes);
                    if (nTagLength1 > 0)
                    {
                        dataBytes = new byte[nTagLength1];
                        System.arraycopy(_rawData, 3, dataBytes, 0, nTagLength1);
                        _tagList = new KPOSEMVTagList(dataBytes, nTagLength1);
                        nPos = 3 + nTagLength1;
                    }
                    else
                        nPos = 3;

                    _encryptionSpec = (short) (0xFF & _rawData[nPos++]);
                    intBytes[0] = _rawData[nPos++];
                    intBytes[1] = _rawData[nPos++];
                    _encryptedDataSize = KDCConverter.ToInt(intBytes);
                    if (_encryptedDataSize > 0)
                        ParseEncryptionData(_rawData, nPos, _encryptionSpec);
                    break;
                case 0x0123:
                    // EMV fallback type
                    if (_rawData.length < 1)
                        return false;
                    // Replaces the -1 default. GetKTCEMVFallbackType translates this value.
                    _emvFallbackType = _rawData[0];
                    break;
                case 0x0125:
                    // key press
                    if (_rawData.length < 1)
                        return false;
                    this._keyPressed = (char)_rawData[0];
                    break;
                case 0x0126:
                    // battery status
                    if (_rawData.length < 1)
                        return false;
                    this._batteryStatus = _rawData[0];
                    break;
                case 0x0127:
                    // IC cash card
                    dataBytes = new byte[3];
                    // Fixed 183-byte layout: 3 bytes at offset 0, a 30-byte serial at 3, a 16-byte
                    // KSN at 33, 2 bytes at 49 and 132 bytes at 51, since 51 + 132 = 183. No
                    // length check precedes the copies, so a shorter payload makes one throw and
                    // the outer catch returns false.
                    byte[] deviceSN = new byte[30];
                    byte[] ksnCardData = new byte[16];
                    byte[] unencryptedData = new byte[2];
                    byte[] encryptedData = new byte[132];

                    System.arraycopy(_rawData, 0, dataBytes, 0, 3);
                    System.arraycopy(_rawData, 3, deviceSN, 0, 30);
                    System.arraycopy(_rawData, 33, ksnCardData, 0, 16);
                    System.arraycopy(_rawData, 49, unencryptedData, 0, 2);
                    System.arraycopy(_rawData, 51, encryptedData, 0, 132);
                    _icCashCard = new KPOSICCashCard(dataBytes, deviceSN, ksnCardData, unencryptedData, encryptedData);
                    break;
                case 0x0128:
                    // IC cash accounts
                    if (_rawData.length < 3)
                        return false;
                    // Byte 0 is the account count. Each account is a type byte, a digit-count byte
                    // and then that many digit bytes, so accounts with 4 and 6 digits use 6 + 8 =
                    // 14 bytes after the count.
                    _numberOfAccounts = _rawData[0];
                    if (_numberOfAccounts > 0)
                    {
                        _icCashAccounts = new KPOSICCashAccount[_numberOfAccounts];
                        nPos = 1;
                        short accountType, accountDigits;
                        for (int i = 0; i < _numberOfAccounts; i++)
                        {
                            accountType = _rawData[nPos++];
                            accountDigits = _rawData[nPos++];
                            if (accountDigits > 0)
                            {
                                dataBytes = new byte[accountDigits];
                                System.arraycopy(_rawData, nPos, dataBytes, 0, accountDigits);
                                nPos += accountDigits;
                            } else
                                dataBytes = null;
                            // An account with zero digits is built with null data bytes.
                            _icCashAccounts[i] = new KPOSICCashAccount(accountType, dataBytes);
                        }
                    }
                    break;
                default:
                    // An unknown event code counts as a parse failure.
                    return false;
            }
        } catch (Exception ex)
        {
            // An out-of-range index, a null _rawData or a failed copy all end here as false.
            // Fields set before the exception keep their values.
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Decodes an encrypted card-data block starting at nPos according to the spec number. It
     * returns true for spec 1 or 2 once their fields are read, and false for any other spec or on
     * an exception. Spec 1 fills the length, masked, encrypted and digest fields and the card-data
     * KSN; spec 2 fills the encoded PAN and the VAN list.
     */
    private boolean ParseEncryptionData(byte[] dataBytes, int nPos, int nEncryptionSpec)
    {
        try
        {
            if (nEncryptionSpec == 1)
            {
                //Don't care ksnCardData field length
                _encryptionType = (short) (0xFF & dataBytes[nPos++]);
                // Spec 1 opens with 14 one-byte fields, each read unsigned: the encryption type,
                // four unencrypted lengths, four encrypted lengths, the digest type and four
                // digest lengths. A 20-byte KSN follows them.
                _unencryptedTrack1Length = (short) (0xFF & dataBytes[nPos++]);
                _unencryptedTrack2Length = (short) (0xFF & dataBytes[nPos++]);
                _unencryptedTrack3Length = (short) (0xFF & dataBytes[nPos++]);
                _unencryptedPANLength = (short) (0xFF & dataBytes[nPos++]);

                _encryptedTrack1Length = (short) (0xFF & dataBytes[nPos++]);
                _encryptedTrack2Length = (short) (0xFF & dataBytes[nPos++]);
                _encryptedTrack3Length = (short) (0xFF & dataBytes[nPos++]);
                _encryptedPANLength = (short) (0xFF & dataBytes[nPos++]);

                _digestType = (short) (0xFF & dataBytes[nPos++]);
                _track1DigestLength = (short) (0xFF & dataBytes[nPos++]);
                _track2DigestLength = (short) (0xFF & dataBytes[nPos++]);
                _track3DigestLength = (short) (0xFF & dataBytes[nPos++]);
                _panDigestLength = (short) (0xFF & dataBytes[nPos++]);
                // The KSN is always taken as 20 bytes, whatever the device sent.
                _ksnCardData = new byte[20];
                System.arraycopy(dataBytes, nPos, _ksnCardData, 0, 20);
                nPos += 20;
                // The variable parts follow in a fixed order: masked tracks 1-3, encrypted tracks
                // 1-3, encrypted PAN, then digests for tracks 1-3 and PAN. Each part present
                // advances nPos by its length. Masked lengths 10, 20 and 0, for example, put
                // encrypted track 1 at 30 bytes past the end of the KSN.
                if (_unencryptedTrack1Length > 0)
                {
                    System.arraycopy(dataBytes, nPos, _maskedTrack1Data, 0, _unencryptedTrack1Length);
                    nPos += _unencryptedTrack1Length;
                }
                if (_unencryptedTrack2Length > 0)
                {
                    System.arraycopy(dataBytes, nPos, _maskedTrack2Data, 0, _unencryptedTrack2Length);
                    nPos += _unencryptedTrack2Length;
                }
                if (_unencryptedTrack3Length > 0)
                {
                    System.arraycopy(dataBytes, nPos, _maskedTrack3Data, 0, _unencryptedTrack3Length);
                    nPos += _unencryptedTrack3Length;
                }
                if (_encryptedTrack1Length > 0)
                {
                    System.arraycopy(dataBytes, nPos, _encryptedTrack1Data, 0, _encryptedTrack1Length);
                    nPos += _encryptedTrack1Length;
                }
                if (_encryptedTrack2Length > 0)
                {
                    System.arraycopy(dataBytes, nPos, _encryptedTrack2Data, 0, _encryptedTrack2Length);
                    nPos += _encryptedTrack2Length;
                }
                if (_encryptedTrack3Length > 0)
                {
                    System.arraycopy(dataBytes, nPos, _encryptedTrack3Data, 0, _encryptedTrack3Length);
                    nPos += _encryptedTrack3Length;
                }
                if (_encryptedPANLength > 0)
                {
                    System.arraycopy(dataBytes, nPos, _encryptedPANData, 0, _encryptedPANLength);
                    nPos += _encryptedPANLength;
                }

                // A digest longer than its 128-byte buffer makes arraycopy throw, and the catch
                // then leads to return false.
                if (_track1DigestLength > 0)
                {
                    System.arraycopy(dataBytes, nPos, _track1Digest, 0, _track1DigestLength);
                    nPos += _track1DigestLength;
                }
                if (_track2DigestLength > 0)
                {
                    System.arraycopy(dataBytes, nPos, _track2Digest, 0, _track2DigestLength);
                    nPos += _track2DigestLength;
                }
                if (_track3DigestLength > 0)
                {
                    System.arraycopy(dataBytes, nPos, _track3Digest, 0, _track3DigestLength);
                    nPos += _track3DigestLength;
                }
                // nPos is not advanced after this last part because nothing else is read.
                if (_panDigestLength > 0)
                {
                    System.arraycopy(dataBytes, nPos, _panDigest, 0, _panDigestLength);
                }

                return true;
            }
            else if (nEncryptionSpec == 2)
            {
                //Spec2 : Fixed field length
                nPos += 41;
                // Spec 2 skips a fixed 41-byte head, copies the 32-byte encoded PAN, then reads a
                // 2-byte length. The length bytes are taken from _rawData, the same array that
                // every caller passes as dataBytes.
                System.arraycopy(dataBytes, nPos, _SSG_encodedPanData, 0, 32);
                nPos += 32;
                byte[] dataBytes2 = new byte[2];
                dataBytes2[0] = _rawData[nPos++];
                dataBytes2[1] = _rawData[nPos++];
                int nSpec2DataLength = KDCConverter.ToShort(dataBytes2);
                // A non-zero length means a VAN count byte follows, then one entry per VAN code: a
                // 4-byte header that is skipped and 96 bytes of entry data, 100 bytes in all. Two
                // entries therefore span 200 bytes after the count.
                if (nSpec2DataLength > 0)
                {
                    short nNumberOfVANCode = (short) (0xFF & dataBytes[nPos++]);
                    if (nNumberOfVANCode > 0)
                    {
                        _cardDataEncSpec2List = new KPOSCardDataEncSpec2[nNumberOfVANCode];
                        dataBytes2 = new byte[96];
                        // nSpec2DataLength is reset to 0 and reused as the destination offset, so
                        // each 96-byte slice fills dataBytes2 from its start.
                        nSpec2DataLength = 0;
                        for (int i = 0; i < nNumberOfVANCode; i++)
                        {
                            nPos += 4; // skip the 4-byte entry header
                            // dataBytes2 is the same array for every entry. Each entry's ParseData
                            // receives it right after that entry's slice is copied in.
                            System.arraycopy(dataBytes, nPos, dataBytes2, nSpec2DataLength, 96);
                            nPos += 96;
                            _cardDataEncSpec2List[i] = new KPOSCardDataEncSpec2();
                            // One entry that fails to parse makes the whole block fail.
                            if (_cardDataEncSpec2List[i].ParseData(dataBytes2) == false)
                                return false;
                        }
                    }
                }
                return true;
            }
        } catch (Exception ex)
        {
            // The exception is printed and control falls through to return false.
            ex.printStackTrace();
        }
        // Reached for spec values other than 1 and 2, including the 0 default, and after an
        // exception.
        return false;
    }

    /**
     * Get raw data read from the barcode scanner.
     *
     * @return Barcode data.
     */
    public byte[] GetBarcodeBytes()
    {
        // Null unless a 0x010B event carried a barcode length that fits in the payload.
        return this._barcodeData;
    }

    /**
     * Get PINBlock data.
     *
     * @return PINBlock data or null.
     */
    public byte[] GetPinBlockBytes()
    {
        // Events 0x0107 and 0x0114 set it, always as exactly 16 bytes.
        return _pinblockData;
    }

    /**
     * Get KSN(Key Serial Number) of card data.
     * Only valid when EncryptionSpec is 1.
     *
     * @return KSN of card data
     * @see KPOSData#GetEncryptionSpec()
     */
    public String GetCardDataKSN()
    {
        // Null when no KSN was parsed or its first byte is zero. Otherwise all 20 bytes are
        // decoded with the platform default charset.
        if (_ksnCardData == null || _ksnCardData[0] == 0)
            return null;
        return new String(_ksnCardData);
    }

    /**
     * Get KSN(Key Serial Number) of pin-block data.
     *
     * @return KSN of pin-block data or null.
     */
    public String GetPinBlockKSN()
    {
        // The same rule applies to the PIN-block KSN, whose length comes from the payload.
        if (_ksnPINBlock == null || _ksnPINBlock[0] == 0)
            return null;
        return new String(_ksnPINBlock);
    }

    /**
     * Get Decrypted track-1 data.
     *
     * @return Decrypted track 1 data.
     */
    public String GetTrack1()
    {
        // Converts the whole 256-byte buffer, including the zeros after the track. An event
        // without track data gives 256 zero characters rather than null.
        if (_track1Data != null)
            return new String(_track1Data);
        return null;
    }

    /**
     * Get Decrypted track-2 data.
     *
     * @return Decrypted track 2 data.
     */
    public String GetTrack2()
    {
        // Converts all 256 bytes, so the track ends where the zero bytes begin.
        if (_track2Data != null)
            return new String(_track2Data);
        return null;
    }

    /**
     * Get Decrypted track-3 data.
     *
     * @return Decrypted track 3 data.
     */
    public String GetTrack3()
    {
        // Converts all 256 bytes, so the track ends where the zero bytes begin.
        if (_track3Data != null)
            return new String(_track3Data);
        return null;
    }

    /**
     * Encryption spec identifier.
     * @return Encryption spec.
     */
    public short GetEncryptionSpec()
    {
        // 0 until an encrypted-data event is parsed, then the spec byte from its payload.
        return this._encryptionSpec;
    }

    /**
     * Encrypted data size
     * @return Encrypted data size
     */
    public int GetEncryptedDataSize()
    {
        // Read from the payload. ParseEncryptionData runs only when this is above 0, but the
        // parser does not use it to bound the block.
        return this._encryptedDataSize;
    }

    /**
     * Encryption type field that indicates the encryption type in encrypted card data.
     * @return Encryption type field
     */
    public short GetEncryptionType()
    {
        // Set only by spec-1 blocks, as one unsigned byte.
        return this._encryptionType;
    }

    /**
     * Get Device serial number.
     *
     * @return Device serial number.
     */
    public String GetDeviceSerialNumber()
    {
        // Twenty bytes decoded with the default charset. Only event 0x0116 sets them.
        if (_deviceSerialNumber != null)
            return new String(_deviceSerialNumber);
        return null;
    }

    /**
     * Get Unencrypted track-1 length.
     *
     * @return Unencrypted track 1 length.
     */
    public short GetUnencryptedTrack1Length()
    {
        // Read as one unsigned byte, 0-255. It tells how much of the masked buffer is filled.
        return this._unencryptedTrack1Length;
    }

    /**
     * Get Unencrypted track-2 length.
     *
     * @return Unencrypted track 2 length.
     */
    public short GetUnencryptedTrack2Length()
    {
        return this._unencryptedTrack2Length;
    }

    /**
     * Get Unencrypted track-3 length.
     *
     * @return Unencrypted track 3 length.
     */
    public short GetUnencryptedTrack3Length()
    {
        return this._unencryptedTrack3Length;
    }

    /**
     * Get Masked track-1 data. The length of data can be obtained by using GetUnencryptedTrack1Length().
     * For example, 213312****1234^DOE/JOHN^**********^0000
     *
     * @return Masked Track 1 data.
     */
    public String GetMaskedTrack1()
    {
        // Parsed lengths are never negative, so this returns the whole 256-byte buffer. Callers
        // trim it with GetUnencryptedTrack1Length.
        if (this._unencryptedTrack1Length >= 0)
        {
            return new String(_maskedTrack1Data);
        }
        return null;
    }

    /**
     * Get Masked track-2 data. The length of data can be obtained by using GetUnencryptedTrack2Length().
     * For example, 4444444444************5632=**********0000
     *
     * @return Masked track 2 data.
     */
    public String GetMaskedTrack2()
    {
        // Returns the full 256-byte buffer; trim it with GetUnencryptedTrack2Length.
        if (this._unencryptedTrack2Length >= 0)
            return new String(_maskedTrack2Data);
        return null;
    }

    /**
     * Get Masked track-3 data. The length of data can be obtained by using GetUnencryptedTrack3Length().
     * For example, 9876**********5678^**********
     *
     * @return Masked track 3 data
     */
    public String GetMaskedTrack3()
    {
        // Returns the full 256-byte buffer; trim it with GetUnencryptedTrack3Length.
        if (this._unencryptedTrack3Length >= 0)
            return new String(_maskedTrack3Data);
        return null;
    }

    /**
     * Get the length of encrypted track-1 data.
     *
     * @return Encrypted Track 1 length.
     */
    public short GetEncryptedTrack1Length()
    {
        // Read as one unsigned byte, so it always fits the 512-byte buffer.
        return this._encryptedTrack1Length;
    }

    /**
     * Get the length of encrypted track 2 data.
     *
     * @return Encrypted Track 2 length.
     */
    public short GetEncryptedTrack2Length()
    {
        return this._encryptedTrack2Length;
    }

    /**
     * Get the length of encrypted track 3 data.
     *
     * @return Encrypted Track 3 length.
     */
    public short GetEncryptedTrack3Length()
    {
        return this._encryptedTrack3Length;
    }

    /**
     * Get encrypted track-1 data.
     * @return Encrypted track 1 data
     */
    public byte[] GetEncryptedTrack1Bytes()
    {
        // Copies exactly the reported number of bytes into a new array. A length of 0 gives an
        // empty array rather than null, and the result does not share storage with the internal
        // buffer.
        if (this._encryptedTrack1Length >= 0)
        {
            byte[] ret = new byte[this._encryptedTrack1Length];
            System.arraycopy(this._encryptedTrack1Data, 0, ret, 0, this._encryptedTrack1Length);
            return ret;
        }
        return null;
    }

    /**
     * Get encrypted track-2 data.
     * @return Encrypted track 2 data
     */
    public byte[] GetEncryptedTrack2Bytes()
    {
        // Same copy rule as track 1: a new array of exactly _encryptedTrack2Length bytes.
        if (this._encryptedTrack2Length >= 0)
        {
            byte[] ret = new byte[this._encryptedTrack2Length];
            System.arraycopy(this._encryptedTrack2Data, 0, ret, 0, this._encryptedTrack2Length);
            return ret;
        }
        return null;
    }

    /**
     * Get encrypted track-3 data.
     * @return Encrypted track 3 data
     */
    public byte[] GetEncryptedTrack3Bytes()
    {
        // Same copy rule as track 1: a new array of exactly _encryptedTrack3Length bytes.
        if (this._encryptedTrack3Length >= 0)
        {
            byte[] ret = new byte[this._encryptedTrack3Length];
            System.arraycopy(this._encryptedTrack3Data, 0, ret, 0, this._encryptedTrack3Length);
            return ret;
        }
        return null;
    }

    /**
     * Digest type
     * @return Digest type
     */
    public short GetDigestType()
    {
        // Starts at 1 from initialize(). A spec-1 block overwrites it.
        return this._digestType;
    }

    /**
     * Get track1 digest length
     * @return track1 digest length
     */
    public short GetTrack1DigestLength()
    {
        return this._track1DigestLength;
    }

    /**
     * Get track2 digest length
     * @return track2 digest length
     */
    public short GetTrack2DigestLength()
    {
        return this._track2DigestLength;
    }

    /**
     * Get track3 digest length
     * @return track3 digest length
     */
    public short GetTrack3DigestLength()
    {
        return this._track3DigestLength;
    }

    /**
     * Get digest bytes of track1 data.
     * @return Digest bytes of track1 data
     */
    public byte[] GetTrack1DigestBytes()
    {
        // Copies exactly the digest length out of the 128-byte buffer into a new array.
        if (this._track1DigestLength >= 0)
        {
            byte[] ret = new byte[this._track1DigestLength];
            System.arraycopy(this._track1Digest, 0, ret, 0, this._track1DigestLength);
            return ret;
        }
        return null;
    }

    /**
     * Get digest bytes of track2 data.
     * @return Digest bytes of track2 data
     */
    public byte[] GetTrack2DigestBytes()
    {
        // Same copy rule as the track 1 digest.
        if (this._track2DigestLength >= 0)
        {
            byte[] ret = new byte[this._track2DigestLength];
            System.arraycopy(this._track2Digest, 0, ret, 0, this._track2DigestLength);
            return ret;
        }
        return null;
    }

    /**
     * Get digest bytes of track3 data.
     * @return Digest of track3 data
     */
    public byte[] GetTrack3DigestBytes()
    {
        // Same copy rule as the track 1 digest.
        if (this._track3DigestLength >= 0)
        {
            byte[] ret = new byte[this._track3DigestLength];
            System.arraycopy(this._track3Digest, 0, ret, 0, this._track3DigestLength);
            return ret;
        }
        return null;
    }

    /**
     * Get command code value from KDC device. It is internally used.
     *
     * @return Command code.
     */
    public short GetCommandCode()
    {
        // Taken from frame bytes 8-9.
        return this._commandCode;
    }

    /**
     * Get event code for POS data event. It is internally used.
     *
     * @return Event code.
     */
    public short GetEventCode()
    {
        // May hold a renumbered 0x02xx or 0x03xx code rather than the one in the frame.
        return this._eventCode;
    }

    /**
     * Specifies whether the application is selected automatically or not.
     *
     * @return true(yes), or false(no)
     */
    public boolean IsAutoAppSelection()
    {
        // True only when byte 0 of an 0x0104 payload equals 1.
        return this._isAutoAppSelection;
    }

    /**
     * Get number of AIDs.
     *
     * @return the number of AIDs
     */
    public short GetNumberOfAIDs()
    {
        // A signed byte from the payload. When positive it equals the length of
        // GetEMVApplicationList.
        return this._numberOfAIDs;
    }

    /**
     * List of EMV applications.
     *
     * @return EMV Application List.
     */
    public KPOSEMVApplication[] GetEMVApplicationList()
    {
        // Null unless event 0x0104 reported at least one application.
        return this._emvApps;
    }

    /**
     * List of tags from the card with EMV.
     *
     */
    public KPOSEMVTagList GetEMVTagList()
    {
        // Events 0x0114, 0x0119, 0x011A, 0x011E and 0x011D fill it when their tag-list length is
        // positive.
        return this._tagList;
    }

    /**
     * Get EMV transaction result.
     *
     * @return EMV transaction result code.
     */
    public short GetEMVResultCode()
    {
        // Two bytes from an 0x0115 payload, converted by KDCConverter.ToShort.
        return this._emvResultCode;
    }

    /**
     * Get value entered directly by operation of keypad.
     *
     * @return User value entered.
     */
    public String GetValueEntered()
    {
        // Decoded with the default charset. Null unless event 0x010E carried a positive length.
        if (this._valueEntered != null)
            return new String(this._valueEntered);
        return null;
    }

    /**
     * Get Error code.
     *
     * @return Error code
     */
    public short GetErrorCode()
    {
        // 0 unless event 0x0106 carried at least two bytes.
        return this._errorCode;
    }

    /**
     * Get EMV fallback type.
     *
     * @return EMV fallback type.
     */
    public short GetEMVFallbackType()
    {
        // -1 until event 0x0123 is parsed.
        return _emvFallbackType;
    }

    /**
     * Translates the device fallback type into a second numbering: 1 becomes 5, and each of 2 to 5
     * drops by one (2 to 1, 5 to 4). Any other value, including the -1 default, gives 0.
     */
    public short GetKTCEMVFallbackType()
    {
        switch (_emvFallbackType)
        {
            case 1:
                return 5;
            case 2:
                return 1;
            case 3:
                return 2;
            case 4:
                return 3;
            case 5:
                return 4;
            default:
                return 0;
        }
    }

    /**
     * Get battery status of KDC.
     *
     * @return Battery status
     */
    public short GetBatteryStatus()
    {
        // Signed byte from event 0x0126, or 0 when no such event was parsed.
        return _batteryStatus;
    }

    /**
     * POS Entry mode.
     *
     * @return The POSEntryMode.
     */
    public short GetPOSEntryMode()
    {
        // Stays 0x90 unless event 0x0103 with a long enough payload, or event 0x0116, supplied a
        // byte.
        return _posEntryMode;
    }

    /**
     * Returns the size of unencrypted PAN field transmitted.
     *
     * @return The PAN size.
     */
    public short GetUnencryptedPANLength()
    {
        // Read as one unsigned byte from the spec-1 header.
        return _unencryptedPANLength;
    }

    /**
     * Returns the size of encrypted PAN field transmitted.
     *
     * @return PAN size.
     */
    public short GetEncryptedPANLength()
    {
        return _encryptedPANLength;
    }

    /**
     * Get encrypted PAN data array of bytes.
     *
     * @return Encrypted PAN data bytes.
     */
    public byte[] GetEncryptedPANBytes()
    {
        // Copies the first _encryptedPANLength bytes of the 512-byte buffer into a new array.
        if (this._encryptedPANLength >= 0)
        {
            byte[] ret = new byte[this._encryptedPANLength];
            System.arraycopy(this._encryptedPANData, 0, ret, 0, this._encryptedPANLength);
            return ret;
        }
        return null;
    }

    /**
     * Get PAN digest length.
     *
     * @return PAN digest length.
     */
    public short GetPANDigestLength()
    {
        return this._panDigestLength;
    }

    /**
     * Returns PAN digest bytes.
     *
     * @return PAN digest bytes.
     */
    public byte[] GetPANDigestBytes()
    {
        // Returns a new array of exactly the PAN digest length, taken from the 128-byte buffer.
        if (this._panDigestLength >= 0)
        {
            byte[] ret = new byte[this._panDigestLength];
            System.arraycopy(this._panDigest, 0, ret, 0, this._panDigestLength);
            return ret;
        }
        return null;
    }

    /**
     * Get the key pressed on the device.
     *
     * @return Pressed key on POS.
     */
    public char GetPressedKey()
    {
        // A char made from one byte of event 0x0125, or the zero char when none was parsed.
        return this._keyPressed;
    }
    
    /**
     * Get Encoded PAN bytes
     *
     * @return Encoded PAN array of bytes.
     */
    public byte[] GetSpec2EncodedPANBytes()
    {
    	// Returns the internal 32-byte array itself, so a caller's changes alter this object. It
    	// is all zeros unless a spec-2 block was parsed.
    	return this._SSG_encodedPanData;
    }
    
    /**
     * returns VAN code list 
     * 
     * @return VAN Code list
     */
    public String[] GetSpec2VANCodeList()
    {
    	// Null when no spec-2 block with VAN entries was parsed. Otherwise it gives one string per
    	// entry, in parse order, decoded with the default charset.
    	if(this._cardDataEncSpec2List == null || this._cardDataEncSpec2List.length == 0)
    		return null;
    	
    	String[] vanCodeList = new String[_cardDataEncSpec2List.length];
    	for(int i = 0; i < _cardDataEncSpec2List.length; i++)
    	{
    		vanCodeList[i] = new String(_cardDataEncSpec2List[i].GetVANCode());
    	}
    	return vanCodeList;
    }
    
    /**
     * returns spec2 encrypted card data using VAN code
     * 
     * @return Encrypted Card data
     */
    public byte[] GetSpec2EncryptedCardDataBytes(String vanCode)
    {
    	// Searches the entries in order, comparing VAN codes without regard to case. The first
    	// match wins, and a code with no match gives null.
    	if(this._cardDataEncSpec2List == null || vanCode == null)
    		return null;
    	
    	for(int i = 0; i < _cardDataEncSpec2List.length; i++)
    	{
    		if(_cardDataEncSpec2List[i].GetVANCode().equalsIgnoreCase(vanCode))
    		{
    			return _cardDataEncSpec2List[i].GetCardDataBytes();
    		}
    	}
    	return null;
    }
    
    /**
     * Returns IC Cash card information.
     *
     * @return IC Cash card information
     */
    public KPOSICCashCard GetICCashCardData()
    {
    	// Null unless event 0x0127 was parsed.
    	return _icCashCard;
	}
    
    /**
     * Returns IC Cash card account list size.
     *
     * @return IC Cash card account list size.
     */
    public short GetNumberOfICCashAccounts()
    {
    	// Signed count byte from event 0x0128.
    	return _numberOfAccounts;
    }

    /**
     * Returns IC Cash card account list information.
     *
     * @return IC Cash card account list information.
     */
    public KPOSICCashAccount[] GetICCashCardAccountList()
    {
    	// Null when the account count was zero or negative.
    	return _icCashAccounts;
    }

    public short GetPaypassUIRequestDataLength()
    {
    	// Length byte from event 0x011B, at most 128 when parsed.
    	return this._paypassUIRequestDataLength;
    }

    public byte[] GetPaypassUIRequestDataBytes()
    {
        // Copies that many bytes into a new array. A negative length gives null, and so does a
        // failed copy.
        if (this._paypassUIRequestDataLength >= 0)
        {
            byte[] ret = new byte[this._paypassUIRequestDataLength];
            try
            {
                System.arraycopy(this._paypassUIRequestData, 0, ret, 0, this._paypassUIRequestDataLength);
                return ret;
            }
            catch (Exception ex)
            {
                return null;
            }
        }
        return null;
    }

    public byte[] GetPaypassOutcomeParameterSetBytes()
    {
        // Same rule as the UI-request bytes, applied to the 128-byte outcome buffer.
        if (this._paypassOutcomeDataLength >= 0)
        {
            byte[] ret = new byte[this._paypassOutcomeDataLength];
            try
            {
                System.arraycopy(this._paypassOutcomeData, 0, ret, 0, this._paypassOutcomeDataLength);
                return ret;
            }
            catch (Exception ex)
            {
                return null;
            }
        }
        return null;
    }

    public KPOSEMVTagList GetPaypassDataRecordEMVTagList()
    {
        // The tag list built from the data-record part of event 0x011C. Null when its length was
        // not positive.
        return this._paypassDataRecord;
    }

    public KPOSEMVTagList GetPaypassDiscretionaryDataEMVTagList()
    {
        // The tag list built from the discretionary part of event 0x011C. Null when its length was
        // not positive.
        return this._paypassDiscretionaryData;
    }

    public short GetPaywaveTransactionResult()
    {
    	// Signed result byte from event 0x011D.
    	return this._paywaveTransactionResult;
    }

    /**
     * Get selected menu.
     *
     * @return Selected menu index.
     */
    public short GetSelectedItemIndex()
    {
    	// Signed byte from event 0x010D.
    	return this._selectItemIdx;
    }

    /**
     * Get raw data read from the device.
     *
     * @return Original raw data.
     */
    public byte[] GetDataBytes()
    {
    	// Returns the internal payload array itself, not a copy. Null for frames without a
    	// payload.
    	return this._rawData;
    }

    /**
     * Get length of raw data read from the device.
     *
     * @return Length of original raw data.
     */
    public int GetDataBytesLength()
    {
    	// 0 when the frame carried no payload.
    	if(this._rawData == null)
    		return 0;
    	return this._rawData.length;
    }

    /**
     * Get NFC UID
     *
     * @return String of NFC UID.
     */
    public String GetNFCUID() { return this._nfcUID; }
    
    /**
     * Hex of the UID bytes after KDCConverter.Reverse. Null when the UID length was outside 1-12.
     */
    public String GetNFCUIDReversed() { return this._nfcUIDReversed; }

    /**
     * Get NFC Data
     *
     * @return Hex string of NFC Data.
     */
    public String GetNFCData() { return this._nfcData; }

    /**
     * Returns the internal array, not a copy. _nfcData holds its hex form.
     */
    public byte[] GetNFCDataBytes() { return this._nfcRawData; }

    /**
     * Get Length of NFC Data
     *
     * @return Length of raw data of NFC.
     */
    public int GetNFCDataBytesLength()
    {
    	// 0 when no NFC data was kept.
    	if(this._nfcRawData == null)
    		return 0;
    	return this._nfcRawData.length;
    }
        
    /**
     * Used through CREATOR. It skips initialize() because every field, defaults included, comes
     * from the Bundle.
     */
    KPOSData(Parcel in)
    {
        readFromParcel(in);
    }

    private void readFromParcel(Parcel inParcel)
    {
        // The class loader is passed so the Bundle can rebuild the nested Parcelable objects, such
        // as the tag lists and the IC cash card.
        Bundle bundle = inParcel.readBundle(this.getClass().getClassLoader());

        // The keys must match the ones written in writeToParcel. A missing key gives the Bundle
        // default of 0, false or null.
        this._commandCode = bundle.getShort("_commandCode");
        this._eventCode = bundle.getShort("_eventCode");
        this._eventData = bundle.getByteArray("_eventData");
        this._rawData = bundle.getByteArray("_rawData");
        this._nfcUID = bundle.getString("_nfcUID");
        this._nfcUIDReversed = bundle.getString("_nfcUIDReversed");
        this._nfcData = bundle.getString("_nfcData");
        this._nfcRawData = bundle.getByteArray("_nfcRawData");
        this._barcodeData = bundle.getByteArray("_barcodeData");
        this._nfcType = bundle.getShort("_nfcType");
        this._track1Data = bundle.getByteArray("_track1Data");
        this._track2Data = bundle.getByteArray("_track2Data");
        this._track3Data = bundle.getByteArray("_track3Data");
        this._pinblockData = bundle.getByteArray("_pinblockData");
        this._ksnPINBlock = bundle.getByteArray("_ksnPINBlock");
        this._errorCode = bundle.getShort("_errorCode");
        this._deviceSerialNumber = bundle.getByteArray("_deviceSerialNumber");
        this._encryptionSpec = bundle.getShort("_encryptionSpec");
        this._encryptionType = bundle.getShort("_encryptionType");
        this._encryptedDataSize = bundle.getInt("_encryptedDataSize");
        this._ksnCardData = bundle.getByteArray("_ksnCardData");
        this._unencryptedTrack1Length = bundle.getShort("_unencryptedTrack1Length");
        this._unencryptedTrack2Length = bundle.getShort("_unencryptedTrack2Length");
        this._unencryptedTrack3Length = bundle.getShort("_unencryptedTrack3Length");
        this._unencryptedPANLength = bundle.getShort("_unencryptedPANLength");
        this._maskedTrack1Data = bundle.getByteArray("_maskedTrack1Data");
        this._maskedTrack2Data = bundle.getByteArray("_maskedTrack2Data");
        this._maskedTrack3Data = bundle.getByteArray("_maskedTrack3Data");
        this._encryptedTrack1Length = bundle.getShort("_encryptedTrack1Length");
        this._encryptedTrack2Length = bundle.getShort("_encryptedTrack2Length");
        this._encryptedTrack3Length = bundle.getShort("_encryptedTrack3Length");
        this._encryptedPANLength = bundle.getShort("_encryptedPANLength");
        this._encryptedTrack1Data = bundle.getByteArray("_encryptedTrack1Data");
        this._encryptedTrack2Data = bundle.getByteArray("_encryptedTrack2Data");
        this._encryptedTrack3Data = bundle.getByteArray("_encryptedTrack3Data");
        this._encryptedPANData = bundle.getByteArray("_encryptedPANData");
        this._digestType = bundle.getShort("_digestType");
        this._track1DigestLength = bundle.getShort("_track1DigestLength");
        this._track2DigestLength = bundle.getShort("_track2DigestLength");
        this._track3DigestLength = bundle.getShort("_track3DigestLength");
        this._panDigestLength = bundle.getShort("_panDigestLength");
        this._track1Digest = bundle.getByteArray("_track1Digest");
        this._track2Digest = bundle.getByteArray("_track2Digest");
        this._track3Digest = bundle.getByteArray("_track3Digest");
        this._panDigest = bundle.getByteArray("_panDigest");
        this._posEntryMode = bundle.getShort("_posEntryMode");
        this._valueEntered = bundle.getByteArray("_valueEntered");
        this._isAutoAppSelection = bundle.getBoolean("_isAutoAppSelection");
        this._numberOfAIDs = bundle.getShort("_numberOfAIDs");
        // getParcelableArray returns Parcelable[]. Arrays.copyOf with a target class builds a
        // properly typed array, where a plain cast would throw ClassCastException.
        Parcelable[] emvApps = bundle.getParcelableArray("_emvApps");
        this._emvApps = (emvApps != null) ? Arrays.copyOf(emvApps, emvApps.length, KPOSEMVApplication[].class) : null;
        // The nested tag list comes back as Parcelable and is cast to its own type.
        this._tagList = (KPOSEMVTagList) bundle.getParcelable("_tagList");
        this._emvResultCode = bundle.getShort("_emvResultCode");
        this._emvFallbackType = bundle.getShort("_emvFallbackType");
        this._keyPressed = bundle.getChar("_keyPressed");
        this._batteryStatus = bundle.getShort("_batteryStatus");
        this._paypassUIRequestDataLength = bundle.getShort("_paypassUIRequestDataLength");
        this._paypassUIRequestData = bundle.getByteArray("_paypassUIRequestData");
        this._paypassOutcomeDataLength = bundle.getShort("_paypassOutcomeDataLength");
        this._paypassOutcomeData = bundle.getByteArray("_paypassOutcomeData");
        this._paypassDataRecordLength = bundle.getShort("_paypassDataRecordLength");
        this._paypassDataRecord = (KPOSEMVTagList) bundle.getParcelable("_paypassDataRecord");
        this._paypassDiscretionaryDataLength = bundle.getShort("_paypassDiscretionaryDataLength");
        this._paypassDiscretionaryData = (KPOSEMVTagList) bundle.getParcelable("_paypassDiscretionaryData");
        this._paywaveTransactionResult = bundle.getShort("_paywaveTransactionResult");
        this._SSG_encodedPanData = bundle.getByteArray("_SSG_encodedPanData");
        Parcelable[] cardDataEncSpec2List = bundle.getParcelableArray("_cardDataEncSpec2List");
        // Same typed-array conversion as _emvApps, here for the spec-2 entries.
        this._cardDataEncSpec2List = (cardDataEncSpec2List != null) ? Arrays.copyOf(cardDataEncSpec2List, cardDataEncSpec2List.length, KPOSCardDataEncSpec2[].class) : null;
        this._numberOfAccounts = bundle.getShort("_numberOfAccounts");
        Parcelable[] icCashAccounts = bundle.getParcelableArray("_icCashAccounts");
        // Same typed-array conversion for the IC cash accounts.
        this._icCashAccounts = (icCashAccounts != null) ? Arrays.copyOf(icCashAccounts, icCashAccounts.length, KPOSICCashAccount[].class) : null;
        this._icCashCard = (KPOSICCashCard) bundle.getParcelable("_icCashCard");
        this._selectItemIdx = bundle.getShort("_selectItemIdx");
    }

    public void writeToParcel(Parcel dest, int flags)
    {
        // Every field goes into one Bundle, and the Bundle is written as a single value. Adding a
        // field therefore takes a put here and a matching get in readFromParcel.
        Bundle bundle = new Bundle();

        bundle.putShort("_commandCode", this._commandCode);
        bundle.putShort("_eventCode", this._eventCode);
        bundle.putByteArray("_eventData", this._eventData);
        bundle.putByteArray("_rawData", this._rawData);
        bundle.putString("_nfcUID", this._nfcUID);
        bundle.putString("_nfcUIDReversed", this._nfcUIDReversed);
        bundle.putString("_nfcData", this._nfcData);
        bundle.putByteArray("_nfcRawData", this._nfcRawData);
        bundle.putByteArray("_barcodeData", this._barcodeData);
        bundle.putShort("_nfcType", this._nfcType);
        bundle.putByteArray("_track1Data", this._track1Data);
        bundle.putByteArray("_track2Data", this._track2Data);
        bundle.putByteArray("_track3Data", this._track3Data);
        bundle.putByteArray("_pinblockData", this._pinblockData);
        bundle.putByteArray("_ksnPINBlock", this._ksnPINBlock);
        bundle.putShort("_errorCode", this._errorCode);
        bundle.putByteArray("_deviceSerialNumber", this._deviceSerialNumber);
        bundle.putShort("_encryptionSpec", this._encryptionSpec);
        bundle.putShort("_encryptionType", this._encryptionType);
        bundle.putInt("_encryptedDataSize", this._encryptedDataSize);
        bundle.putByteArray("_ksnCardData", this._ksnCardData);
        bundle.putShort("_unencryptedTrack1Length", this._unencryptedTrack1Length);
        bundle.putShort("_unencryptedTrack2Length", this._unencryptedTrack2Length);
        bundle.putShort("_unencryptedTrack3Length", this._unencryptedTrack3Length);
        bundle.putShort("_unencryptedPANLength", this._unencryptedPANLength);
        bundle.putByteArray("_maskedTrack1Data", this._maskedTrack1Data);
        bundle.putByteArray("_maskedTrack2Data", this._maskedTrack2Data);
        bundle.putByteArray("_maskedTrack3Data", this._maskedTrack3Data);
        bundle.putShort("_encryptedTrack1Length", this._encryptedTrack1Length);
        bundle.putShort("_encryptedTrack2Length", this._encryptedTrack2Length);
        bundle.putShort("_encryptedTrack3Length", this._encryptedTrack3Length);
        bundle.putShort("_encryptedPANLength", this._encryptedPANLength);
        bundle.putByteArray("_encryptedTrack1Data", this._encryptedTrack1Data);
        bundle.putByteArray("_encryptedTrack2Data", this._encryptedTrack2Data);
        bundle.putByteArray("_encryptedTrack3Data", this._encryptedTrack3Data);
        bundle.putByteArray("_encryptedPANData", this._encryptedPANData);
        bundle.putShort("_digestType", this._digestType);
        bundle.putShort("_track1DigestLength", this._track1DigestLength);
        bundle.putShort("_track2DigestLength", this._track2DigestLength);
        bundle.putShort("_track3DigestLength", this._track3DigestLength);
        bundle.putShort("_panDigestLength", this._panDigestLength);
        bundle.putByteArray("_track1Digest", this._track1Digest);
        bundle.putByteArray("_track2Digest", this._track2Digest);
        bundle.putByteArray("_track3Digest", this._track3Digest);
        bundle.putByteArray("_panDigest", this._panDigest);
        bundle.putShort("_posEntryMode", this._posEntryMode);
        bundle.putByteArray("_valueEntered", this._valueEntered);
        bundle.putBoolean("_isAutoAppSelection", this._isAutoAppSelection);
        bundle.putShort("_numberOfAIDs", this._numberOfAIDs);
        // Arrays of the nested types are stored as Parcelable arrays, and readFromParcel turns
        // them back into typed arrays.
        bundle.putParcelableArray("_emvApps", this._emvApps);
        bundle.putParcelable("_tagList", this._tagList);
        bundle.putShort("_emvResultCode", this._emvResultCode);
        bundle.putShort("_emvFallbackType", this._emvFallbackType);
        bundle.putChar("_keyPressed", this._keyPressed);
        bundle.putShort("_batteryStatus", this._batteryStatus);
        bundle.putShort("_paypassUIRequestDataLength", this._paypassUIRequestDataLength);
        bundle.putByteArray("_paypassUIRequestData", this._paypassUIRequestData);
        bundle.putShort("_paypassOutcomeDataLength", this._paypassOutcomeDataLength);
        bundle.putByteArray("_paypassOutcomeData", this._paypassOutcomeData);
        bundle.putShort("_paypassDataRecordLength", this._paypassDataRecordLength);
        bundle.putParcelable("_paypassDataRecord", this._paypassDataRecord);
        bundle.putShort("_paypassDiscretionaryDataLength", this._paypassDiscretionaryDataLength);
        bundle.putParcelable("_paypassDiscretionaryData", this._paypassDiscretionaryData);
        bundle.putShort("_paywaveTransactionResult", this._paywaveTransactionResult);
        bundle.putByteArray("_SSG_encodedPanData", this._SSG_encodedPanData);
        bundle.putParcelableArray("_cardDataEncSpec2List", this._cardDataEncSpec2List);
        bundle.putShort("_numberOfAccounts", this._numberOfAccounts);
        bundle.putParcelableArray("_icCashAccounts", this._icCashAccounts);
        bundle.putParcelable("_icCashCard", this._icCashCard);
        bundle.putShort("_selectItemIdx", this._selectItemIdx);

        // One writeBundle call carries the whole object, matching the single readBundle call in
        // readFromParcel.
        dest.writeBundle(bundle);
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    public int describeContents()
    {
        return 0;
    }
}
