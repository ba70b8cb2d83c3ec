/*
 * Parses one track-data packet into masked, encrypted and hashed track data plus a KSN. The
 * constructor copies everything from the first STX (0x02) byte onward, keeps a hex form of it and
 * runs ParseData. ParseData reads the card type and three track lengths from the header, then
 * walks a cursor through consecutive blocks whose presence and size depend on the card type and
 * indicator bytes. An exception while parsing is swallowed, so fields keep whatever was filled
 * before it. The getters hand out the parsed arrays, and toString dumps them as text and hex.
 */
package pelvatia.kdc.sdk;

import static pelvatia.kdc.sdk.KDCConverter.HexString2HexBytes;
import static pelvatia.kdc.sdk.KDCConverter.ShowBitsForByte;
import static pelvatia.kdc.sdk.KDCConverter.ToHexString;

class KDCTrackData{
    private static final String TAG = "KDCTrackData";

    /**
     * ENHANCED_MODE is a flag bit tested on its own, while ISO_ABA and RAW_MODE are compared
     * against the whole card-type byte.
     */
    private static final byte ISO_ABA		= 0x00;
    private static final byte AAMVA			= 0x01;
    private static final byte RAW_MODE		= 0x04;
    private static final byte ENHANCED_MODE	= (byte)0x80;
    private static final byte OTHERS		= 0x03;

    /**
     * Single-bit masks from 0x01 up to 0x80, tested against the masked and KSN indicator bytes.
     */
    private static final byte _bit1			= 0x01;
    private static final byte _bit2			= 0x02;
    private static final byte _bit3			= 0x04;
    private static final byte _bit4			= 0x08;
    private static final byte _bit5			= 0x10;
    private static final byte _bit6			= 0x20;
    private static final byte _bit7			= 0x40;
    private static final byte _bit8			= (byte)0x80;

    private byte[] _rawData;
    /**
     * Read cursor into _hexData. Each copied block advances it by that block's size, so the order
     * of the copies in ParseData fixes the packet layout.
     */
    private int _postion;
    private int _track1Length;
    private int _track2Length;
    private int _track3Length;
    /**
     * Track lengths rounded up to a multiple of 8, e.g. 37 becomes 40 and 16 stays 16; encrypted
     * blocks are read at these sizes.
     */
    private int _track1Length8;
    private int _track2Length8;
    private int _track3Length8;
    /**
     * Tracks 1 and 2 summed before rounding, e.g. 37 + 20 = 57 becomes 64. This is the size of the
     * combined track 1+2 encrypted block.
     */
    private int _track12Length8;


    private byte[] _hexData = null;
    private byte[] _track1Masked = null;
    private byte[] _track2Masked = null;
    private byte[] _track3Masked = null;
    private byte[] _track1Encrypted = null;
    private byte[] _track2Encrypted = null;
    private byte[] _track3Encrypted = null;
    /**
     * Hashes and KSN start as zero-filled arrays of fixed size and stay zero when their block is
     * absent.
     */
    private byte[] _track1Hashed = new byte[20];
    private byte[] _track2Hashed = new byte[20];
    private byte[] _track3Hashed = new byte[20];
    private byte[] _ksn = new byte[10];

    private byte _cardType = 0;
    private byte _trackDataBits = 0;
    private byte _trackMasked = 0;
    private byte _ksnIndicator = 0;
    private String _hexString = null;


    /**
     * If no STX byte is found, _hexData stays null and ParseData throws on its first read.
     */
    public KDCTrackData(byte[] rawTrackData){
        _rawData = rawTrackData;

        // Skip to the STX byte
        int ptr = 0;
        while(ptr < _rawData.length && _rawData[ptr] != 0x02) ptr++;
        if(ptr < _rawData.length){
            _hexData = new byte[_rawData.length - ptr];
            System.arraycopy(_rawData, ptr, _hexData, 0, _hexData.length);
        }
        _hexString = ToHexString(_hexData);
        // A packet shorter than its header and lengths announce makes arraycopy throw. The
        // exception is dropped, so the object holds a partial parse instead of failing
        // construction.
        try {
            ParseData();
        }
        catch (Exception ex) {

        }
    }

    public KDCTrackData(String rawTrackDataString){
        this(HexString2HexBytes(rawTrackDataString));
    }


    /**
     * Handles the enhanced flag, ISO_ABA and RAW_MODE. Any other card type without the enhanced
     * bit, such as AAMVA, fills nothing past the header, so the masked and encrypted getters
     * return null.
     */
    private void ParseData(){

        // Get Track Data Infos
        this._cardType		= _hexData[3];
        this._trackDataBits	= _hexData[4];
        this._track1Length	= _hexData[5] & 0xFF;
        this._track1Length8 = this._track1Length % 8 == 0 ? this._track1Length : this._track1Length + (8 - this._track1Length % 8);
        this._track2Length	= _hexData[6] & 0xFF;
        this._track2Length8 = this._track2Length % 8 == 0 ? this._track2Length : this._track2Length + (8 - this._track2Length % 8);
        this._track12Length8 = this._track1Length + this._track2Length;
        this._track12Length8 = this._track12Length8 % 8 == 0 ? this._track12Length8 : this._track12Length8 + (8 - this._track12Length8 % 8);
        this._track3Length	= _hexData[7] & 0xFF;
        this._track3Length8 = this._track3Length % 8 == 0 ? this._track3Length : this._track3Length + (8 - this._track3Length % 8);

        // Check is Encrypted Mode
        if((this._cardType & ENHANCED_MODE) != 0){
            // Set Indicator
            this._trackMasked = _hexData[8];
            this._ksnIndicator = _hexData[9];
            this._postion = 10;
        }else{
            this._postion = 8;
        }

        // Masked arrays are sized to the track length even when their indicator bit is clear. In
        // that case they stay zero-filled and the cursor does not move.
        if((this._cardType & ENHANCED_MODE) != 0){
            // Get Masked Track Data
            this._track1Masked = new byte[this._track1Length];
            if(this._track1Length > 0 && (this._trackMasked & _bit1) != 0){
                System.arraycopy(_hexData, _postion, _track1Masked, 0, this._track1Length);
                this._postion += this._track1Length;
            }
            this._track2Masked = new byte[this._track2Length];
            if(this._track2Length > 0 && (this._trackMasked & _bit2) != 0 ){
                System.arraycopy(_hexData, _postion, _track2Masked, 0, this._track2Length);
                this._postion += this._track2Length;
            }
            this._track3Masked = new byte[this._track3Length];
            if(this._track3Length > 0 && (this._trackMasked & _bit3) != 0){
                System.arraycopy(_hexData, _postion, _track3Masked, 0, this._track3Length);
                this._postion += this._track3Length;
            }

            // KSN indicator bits 1 to 3 flag encrypted tracks at padded length, bits 4 to 6 their
            // 20-byte hashes, and bit 8 a 10-byte KSN; bit 7 is not read. Example: indicator 0x83
            // reads encrypted tracks 1 and 2, then the KSN.
            if((this._ksnIndicator & _bit1) != 0){
                this._track1Encrypted = new byte[this._track1Length8];
                System.arraycopy(_hexData, _postion, _track1Encrypted, 0, this._track1Length8);
                this._postion += this._track1Length8;
            }
            if((this._ksnIndicator & _bit2) != 0){
                this._track2Encrypted = new byte[this._track2Length8];
                System.arraycopy(_hexData, _postion, _track2Encrypted, 0, this._track2Length8);
                this._postion += this._track2Length8;
            }
            if((this._ksnIndicator & _bit3) != 0){
                this._track3Encrypted = new byte[this._track3Length8];
                System.arraycopy(_hexData, _postion, _track3Encrypted, 0, this._track3Length8);
                this._postion += this._track3Length8;
            }

            if((this._ksnIndicator & _bit4) != 0){
                System.arraycopy(_hexData, _postion, _track1Hashed, 0, 20);
                this._postion += 20;
            }
            if((this._ksnIndicator & _bit5) != 0){
                System.arraycopy(_hexData, _postion, _track2Hashed, 0, 20);
                this._postion += 20;
            }

            if((this._ksnIndicator & _bit6) != 0){
                System.arraycopy(_hexData, _postion, _track3Hashed, 0, 20);
                this._postion += 20;
            }

            if((this._ksnIndicator & _bit8) != 0){
                System.arraycopy(_hexData, _postion, _ksn, 0, 10);
            }
        } else if(this._cardType == ISO_ABA){
            this._track1Masked = new byte[this._track1Length];
            if(this._track1Length > 0){
                System.arraycopy(_hexData, _postion, _track1Masked, 0, this._track1Length);
                this._postion += this._track1Length;
            }
            this._track2Masked = new byte[this._track2Length];
            if(this._track2Length > 0){
                System.arraycopy(_hexData, _postion, _track2Masked, 0, this._track2Length);
                this._postion += this._track2Length;
            }
            this._track3Masked = new byte[this._track3Length];
            if(this._track3Length > 0){
                System.arraycopy(_hexData, _postion, _track3Masked, 0, this._track3Length);
                this._postion += this._track3Length;
            }

            // Tracks 1 and 2 arrive as one encrypted block of _track12Length8 bytes, and both
            // getters return that same array.
            if(this._track12Length8 > 0){
                this._track1Encrypted = new byte[this._track12Length8];
                System.arraycopy(_hexData, _postion, _track1Encrypted, 0, this._track12Length8);
                this._track2Encrypted = this._track1Encrypted;
                this._postion += this._track12Length8;
            }

            // Two hashes and the KSN always follow. Track 3 has no encrypted or hashed block in
            // this mode, so those fields keep their defaults.
            System.arraycopy(_hexData, _postion, _track1Hashed, 0, 20);
            this._postion += 20;
            System.arraycopy(_hexData, _postion, _track2Hashed, 0, 20);
            this._postion += 20;
            System.arraycopy(_hexData, _postion, _ksn, 0, 10);
        } else if(this._cardType == RAW_MODE){
            // RAW_MODE carries no masked data, so the masked getters return empty arrays. The
            // combined 1+2 encrypted block starts right after the 8-byte header.
            this._track1Masked = new byte[0];
            this._track2Masked = new byte[0];
            this._track3Masked = new byte[0];

            this._postion = 8;
            if(this._track12Length8 > 0){
                this._track1Encrypted = new byte[this._track12Length8];
                System.arraycopy(_hexData, 8, _track1Encrypted, 0, this._track12Length8);
                this._track2Encrypted = this._track1Encrypted;
                this._postion += this._track12Length8;
            }

            // Track 3's encrypted block follows the combined one only when its padded length is
            // non-zero.
            if(this._track3Length8 > 0){
                this._track3Encrypted = new byte[this._track3Length8];
                System.arraycopy(_hexData, this._postion, _track3Encrypted, 0, this._track3Length8);
                this._track2Encrypted = this._track1Encrypted;
                this._postion += this._track3Length8;
            }

            System.arraycopy(_hexData, _postion, _track1Hashed, 0, 20);
            this._postion += 20;
            System.arraycopy(_hexData, _postion, _track2Hashed, 0, 20);
            this._postion += 20;
            System.arraycopy(_hexData, _postion, _ksn, 0, 10);
        }
    }

    /**
     * Getters return the internal arrays, not copies. Unparsed masked and encrypted fields are
     * null; unparsed hashes and KSN are zero-filled.
     */
    public byte[] GetTrack1Masked(){
        return _track1Masked;
    }

    public byte[] GetTrack1Encrypted(){
        return _track1Encrypted;
    }

    public byte[] GetTrack1Hashed(){
        return _track1Hashed;
    }

    public byte[] GetTrack2Masked(){
        return _track2Masked;
    }

    public byte[] GetTrack2Encrypted(){
        return _track2Encrypted;
    }

    public byte[] GetTrack2Hashed(){
        return _track2Hashed;
    }

    public byte[] GetTrack3Masked(){
        return _track3Masked;
    }

    public byte[] GetTrack3Encrypted(){
        return _track3Encrypted;
    }

    public byte[] GetTrack3Hashed(){
        return _track3Hashed;
    }

    public byte[] GetKSN(){
        return _ksn;
    }

    /**
     * Each line sits in its own try, so a field that throws, such as a null array passed to new
     * String, drops only that line. The text part decodes bytes with the platform charset; the hex
     * part follows, then the hex string captured at construction.
     */
    @Override
    public String toString(){
        StringBuilder sbEdit = new StringBuilder();

        // Parse Raw - Readable
        try { sbEdit.append("Mode: " + ShowBitsForByte(_cardType)+ "\n"); }catch(Exception ex){}
        try { sbEdit.append("Track: " + ShowBitsForByte(_trackDataBits)+ "\n"); }catch(Exception ex){}
        try { sbEdit.append("Track Mack: " + ShowBitsForByte(_trackMasked)+ "\n"); }catch(Exception ex){}
        try { sbEdit.append("KSN Ind: " + new String(_ksn) + "\n\n"); }catch(Exception ex){	}


        try { sbEdit.append("Raw: " + new String(_hexData)+ "\n"); }catch(Exception ex){}


        try { sbEdit.append("1 Masked:" + new String(_track1Masked) + "\n");}catch(Exception ex){}
        try { sbEdit.append("1 Encrypted: " + new String(_track1Encrypted)+ "\n");}catch(Exception ex){}
        try { sbEdit.append("1 Hashed: " + new String(_track1Hashed)+ "\n");	}catch(Exception ex){}
        try { sbEdit.append("2 Masked:" + new String(_track2Masked) + "\n");}catch(Exception ex){}
        try { sbEdit.append("2 Encrypted: " + new String(_track2Encrypted)+ "\n");}catch(Exception ex){}
        try { sbEdit.append("2 Hashed: " + new String(_track2Hashed)+ "\n");	}catch(Exception ex){}
        try { sbEdit.append("3 Masked:" + new String(_track3Masked) + "\n");}catch(Exception ex){}
        try { sbEdit.append("3 Encrypted: " + new String(_track3Encrypted)+ "\n");}catch(Exception ex){}
        try { sbEdit.append("3 Hashed: " + new String(_track3Hashed)+ "\n");	}catch(Exception ex){}
        try { sbEdit.append("KSN: " + new String(_ksn)+ "\n");	}catch(Exception ex){}

        // Parse Raw - Hex
        try { sbEdit.append("KSN Ind: " + ShowBitsForByte(_ksnIndicator) + "\n"); }catch(Exception ex){ }

        try { sbEdit.append("Raw: " + ToHexString(_hexData)+ "\n");		}	catch(Exception ex){}
        try { sbEdit.append("1 Masked:" + ToHexString(_track1Masked)+ "\n"); }catch(Exception ex){}
        try { sbEdit.append("1 Encrypted: " + ToHexString(_track1Encrypted)+ "\n");}catch(Exception ex){}
        try { sbEdit.append("1 Hashed: " + ToHexString(_track1Hashed)+ "\n");	}catch(Exception ex){}
        try { sbEdit.append("2 Masked:" + ToHexString(_track2Masked)+ "\n"); }catch(Exception ex){}
        try { sbEdit.append("2 Encrypted: " + ToHexString(_track2Encrypted)+ "\n");}catch(Exception ex){}
        try { sbEdit.append("2 Hashed: " + ToHexString(_track2Hashed)+ "\n");	}catch(Exception ex){}
        try { sbEdit.append("3 Masked:" + ToHexString(_track3Masked)+ "\n"); }catch(Exception ex){}
        try { sbEdit.append("3 Encrypted: " + ToHexString(_track3Encrypted)+ "\n");}catch(Exception ex){}
        try { sbEdit.append("3 Hashed: " + ToHexString(_track3Hashed)+ "\n"); }catch(Exception ex){	}
        try { sbEdit.append("KSN: " + ToHexString(_ksn)+ "\n"); }catch(Exception ex){	}


        return sbEdit.toString() + "\n\n" + _hexString;
    }


    /**
     * Recomputes hex from _hexData, which is not modified after construction.
     */
    public String GetHexString(){
        return ToHexString(_hexData);
    }
}
