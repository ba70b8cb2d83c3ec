/*
 * Runs a camera-based software barcode decoder behind the same command interface that
 * KDCConnection uses for hardware readers. execCommand turns short command strings into bitmask
 * settings, applies them to the shared HSMDecoder instance and persists them in
 * KDCSWDecoderConfiguration, so that initialize can apply them again on the next start. Decoded
 * symbols arrive through onHSMDecodeResult. Each one becomes a KDCData record, using three static
 * lookup tables for its symbology, is checked against the match filters, and is then stored in the
 * database, passed to the listener, or both, depending on dataProcessMode. The constructor opens
 * the database and dispose closes it. initialize must run before any result is decoded because
 * makeRecord reads the stored device info and sync options.
 */
package pelvatia.kdc.sdk;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseIntArray;

import com.honeywell.barcode.ActiveCamera;
import com.honeywell.barcode.BarcodeBounds;
import com.honeywell.barcode.HSMDecodeResult;
import com.honeywell.barcode.HSMDecoder;
import com.honeywell.barcode.WindowMode;
import com.honeywell.camera2.Camera_2_Manager;
import com.honeywell.plugins.decode.DecodeResultListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*package*/ class KDCConnectionSWDecodeAgent implements KDCConnectionAgent, DecodeResultListener {
    /**
     * Held weakly, so the caller must keep the Context alive. Every decoder call re-reads it, and
     * most helpers return early when it has been collected.
     */
    private WeakReference<Context> wrContext;
    /**
     * Set only by setAgentListener. onHSMDecodeResult reads it once per batch and drops the whole
     * batch if the listener has been collected.
     */
    private WeakReference<KDCConnectionAgentListener> wrListener;

    private KDCConnection connection;

    /**
     * Both are stored by initialize and read by makeRecord for the serial number, the delimiters
     * and the attach flags. If a result is decoded before initialize, makeRecord throws inside
     * createKDCData's try block, and the record comes out typed UNKNOWN.
     */
    private KDCDeviceInfo deviceInfo;
    private KDCSyncOptions syncOptions;

    /**
     * At most one filter is active at a time, because setting the full filter clears the partial
     * one and the reverse. A partialFilterOffset of -1 switches the partial filter off even when
     * partialFilter holds text.
     */
    private String fullFilter = "";
    private String partialFilter = "";
    private int partialFilterOffset = -1;

    /**
     * When true, every decoded result is passed on and carries its match outcome in
     * isBarcodeMatching. When false, only matching results are passed on.
     */
    private boolean isSendAllEnabled = false;
    /**
     * Holds an ordinal of KDCConstants.DataProcess, not the enum itself, because it is persisted
     * as an int under "DATA_PROCESS" and reloaded in initialize. Reordering that enum would change
     * the meaning of values already stored.
     */
    private int dataProcessMode = KDCConstants.DataProcess.WEDGE_ONLY.ordinal();

    private KDCSWDecoderDB decodeDB;
    /**
     * A persistent key-value store. The keys "ONE_SYMBOL", "TWO_SYMBOL", "ONE_OPTIONS",
     * "TWO_OPTIONS", "MINIMUM_LENGTH" and "DATA_PROCESS" are written by execCommand and read back
     * by initialize and by the getters.
     */
    private KDCSWDecoderConfiguration decoderConfiguration;

    private static final String STR_EMPTY = "";
    /**
     * The values written to on/off decoder properties. DEC_RESULT_SUCCESS is compared against the
     * return value of setDecoderProperty to detect rejected values.
     */
    private static final int DEC_CONST_DISABLED = 0;
    private static final int DEC_CONST_ENABLED = 1;
    private static final int DEC_RESULT_SUCCESS = 1;
    // bits of the second symbol word that carry the OCR mode
    private static final int OCR_FIELD = 0x7000000;

    /**
     * The first table consulted, keyed by the decoder's primary symbology id. Lookup is by exact
     * key, not by bit test, so 0x00000011 yields CODABLOCK_F rather than CODE128. Several distinct
     * ids, such as the GS1 variants, share one symbology.
     */
    private static Map<Long, KDCConstants.Symbology> symbolMappingTable = new HashMap<Long, KDCConstants.Symbology>();
    /**
     * Consulted only when the primary id has no entry. It is keyed by the extended symbology id.
     */
    private static Map<Long, KDCConstants.Symbology> symbolExMappingTable;
    /**
     * The last resort before UNDEFINED, keyed by the single-character code id that the decoder
     * reports with each result.
     */
    private static Map<Character, KDCConstants.Symbology> codeMappingTable;

    static {
        // Keys carry the l suffix so they box to Long and match the long ids passed to
        // getKDCSymbologyFromId. Integer keys would never equal a Long in a HashMap.
        symbolMappingTable.put(0x00000010l, KDCConstants.Symbology.CODE128);
        symbolMappingTable.put(0x00000011l, KDCConstants.Symbology.CODABLOCK_F);
        symbolMappingTable.put(0x00000020l, KDCConstants.Symbology.CODE39);
        symbolMappingTable.put(0x00000040l, KDCConstants.Symbology.CODABAR);
        symbolMappingTable.put(0x10000000l, KDCConstants.Symbology.CODE11);
        symbolMappingTable.put(0x00000008l, KDCConstants.Symbology.AUSTRALIAN_POST);
        symbolMappingTable.put(0x00000080l, KDCConstants.Symbology.PLANET_CODE);
        symbolMappingTable.put(0x00000100l, KDCConstants.Symbology.DATA_MATRIX);
        symbolMappingTable.put(0x00000200l, KDCConstants.Symbology.I2OF5);
        symbolMappingTable.put(0x00000800l, KDCConstants.Symbology.MAXICODE);
        symbolMappingTable.put(0x00001000l, KDCConstants.Symbology.PDF417);
        symbolMappingTable.put(0x00002000l, KDCConstants.Symbology.POSTNET);
        symbolMappingTable.put(0x00004000l, KDCConstants.Symbology.QR_CODE);
        symbolMappingTable.put(0x00008000l, KDCConstants.Symbology.GS1_OMNI);
        symbolMappingTable.put(0x00008001l, KDCConstants.Symbology.GS1_EXPANDED);
        symbolMappingTable.put(0x00008002l, KDCConstants.Symbology.GS1_EXPANDED);
        symbolMappingTable.put(0x00008004l, KDCConstants.Symbology.GS1_LIMITED);
        symbolMappingTable.put(0x00008008l, KDCConstants.Symbology.GS1_OMNI);
        symbolMappingTable.put(0x00008010l, KDCConstants.Symbology.GS1_OMNI);
        symbolMappingTable.put(0x00020000l, KDCConstants.Symbology.JAPANESE_POST);
        symbolMappingTable.put(0x00040000l, KDCConstants.Symbology.CODE93);
        symbolMappingTable.put(0x00080000l, KDCConstants.Symbology.AZTEC_CODE);
        symbolMappingTable.put(0x00200001l, KDCConstants.Symbology.KIX_POST);
        symbolMappingTable.put(0x00400000l, KDCConstants.Symbology.S2OF5IND);

        symbolExMappingTable = new HashMap<Long, KDCConstants.Symbology>();
        symbolExMappingTable.put(0x00000002l, KDCConstants.Symbology.TELEPEN);
        symbolExMappingTable.put(0x00000008l, KDCConstants.Symbology.TRIOPTIC);
        symbolExMappingTable.put(0x00004000l, KDCConstants.Symbology.KOREA_POST);
        symbolExMappingTable.put(0x00008000l, KDCConstants.Symbology.HANXIN);
        symbolExMappingTable.put(0x00010000l, KDCConstants.Symbology.CANADIAN_POST);

        codeMappingTable = new HashMap<Character, KDCConstants.Symbology>();
        codeMappingTable.put('D', KDCConstants.Symbology.EAN8);
        codeMappingTable.put('E', KDCConstants.Symbology.UPCE);
        codeMappingTable.put('a', KDCConstants.Symbology.CODABAR);
        codeMappingTable.put('b', KDCConstants.Symbology.CODE39);
        codeMappingTable.put('c', KDCConstants.Symbology.UPCA);
        codeMappingTable.put('d', KDCConstants.Symbology.EAN13);
        codeMappingTable.put('h', KDCConstants.Symbology.CODE11);
        codeMappingTable.put('i', KDCConstants.Symbology.CODE93);
        codeMappingTable.put('j', KDCConstants.Symbology.CODE128);
        codeMappingTable.put('s', KDCConstants.Symbology.QR_CODE);
        codeMappingTable.put('g', KDCConstants.Symbology.MSI);
        codeMappingTable.put('n', KDCConstants.Symbology.PLESSEY_CODE);
        codeMappingTable.put('=', KDCConstants.Symbology.TRIOPTIC);
        codeMappingTable.put('?', KDCConstants.Symbology.KOREA_POST);
        codeMappingTable.put('B', KDCConstants.Symbology.BRITISH_POST);
        codeMappingTable.put('H', KDCConstants.Symbology.HANXIN);
        codeMappingTable.put('O', KDCConstants.Symbology.OCR);
        codeMappingTable.put('R', KDCConstants.Symbology.MICROPDF417);
        codeMappingTable.put('T', KDCConstants.Symbology.TLC39);
        codeMappingTable.put('m', KDCConstants.Symbology.MATRIX2OF5);
        codeMappingTable.put('o', KDCConstants.Symbology.CODE16K);
        codeMappingTable.put('f', KDCConstants.Symbology.S2OF5IND);
        codeMappingTable.put('y', KDCConstants.Symbology.GS1_OMNI);
        codeMappingTable.put('z', KDCConstants.Symbology.AZTEC_CODE);
    }

    /**
     * Decoder property ids, grouped by symbology and used as the first argument to
     * setDecoderProperty or enableSymbology. The *_MIN_LENGTH entries are the set that
     * setMinimumBarcodeLength walks.
     */
    private static class Property {
        private static final int DEC_AZTEC_ENABLED = 0x1A027001;
        private static final int DEC_AZTEC_MIN_LENGTH = 0x1A027002;
        private static final int DEC_AZTEC_MAX_LENGTH = 0x1A027003;
        private static final int DEC_AZTEC_APPEND_ENABLED = 0x1A027004;
        private static final int DEC_AZTEC_APPEND_STRIP_INFO = 0x1A027005;
        private static final int DEC_CODABAR_MIN_LENGTH = 0x1A01F002;
        private static final int DEC_CODABAR_MAX_LENGTH = 0x1A01F003;
        private static final int DEC_CODABAR_START_STOP_TRANSMIT = 0x1A01F004;
        private static final int DEC_CODABAR_CHECK_DIGIT_MODE = 0x1A01F005;
        private static final int DEC_CODABAR_CONCAT_ENABLED = 0x1A01F007;
        private static final int DEC_CODABAR_VESTA = 0xFD000007;
        private static final int DEC_CODABLOCK_F_MIN_LENGTH = 0x1A023002;
        private static final int DEC_CODABLOCK_F_MAX_LENGTH = 0x1A023003;
        private static final int DEC_CODABLOCK_A_MIN_LENGTH = 0x1A030002;
        private static final int DEC_CODABLOCK_A_MAX_LENGTH = 0x1A030003;
        private static final int DEC_COUPON_CODE_MODE = 0x1A006001;
        private static final int DEC_CODE11_MIN_LENGTH = 0x1A01E002;
        private static final int DEC_CODE11_MAX_LENGTH = 0x1A01E003;
        private static final int DEC_CODE11_CHECK_DIGIT_MODE = 0x40011802;
        private static final int DEC_CODE93_MIN_LENGTH = 0x1A01D002;
        private static final int DEC_CODE93_MAX_LENGTH = 0x1A01D003;
        private static final int DEC_CODE93_APPEND_ENABLED = 0x1A01D004;
        private static final int DEC_CODE93_HIGH_DENSITY = 0x40011104;
        private static final int DEC_CODE128_APPEND_ENABLED = 0x1A014004;
        private static final int DEC_CODE128_MIN_LENGTH = 0x1A014002;
        private static final int DEC_CODE128_MAX_LENGTH = 0x1A014003;
        private static final int DEC_CODE128_ISBT_ENABLED = 0x1A014005;
        private static final int DEC_CODE128_FNC1_SUBSTITUTE = 0x1A014006;
        private static final int DEC_CODE128_FNC_TRANSMIT = 0x1A014007;
        private static final int DEC_CODE128_PARTIAL = 0x40010207;
        private static final int DEC_CODE39_MIN_LENGTH = 0x1A016002;
        private static final int DEC_CODE39_MAX_LENGTH = 0x1A016003;
        private static final int DEC_CODE39_CHECK_DIGIT_MODE = 0x1A016004;
        private static final int DEC_CODE39_FULL_ASCII_ENALED = 0x1A016006;
        private static final int DEC_CODE39_APPEND_ENABLED = 0x1A016005;
        private static final int DEC_CODE39_START_STOP_TRANSMIT = 0x1A016007;
        private static final int DEC_CODE39_BASE32_ENABLED = 0x1A016008;
        private static final int DEC_CODE39_PARTIAL = 0x40010309;
        private static final int DEC_TELEPEN_MIN_LENGTH = 0x1A020002;
        private static final int DEC_TELEPEN_MAX_LENGTH = 0x1A020003;
        private static final int DEC_DATAMATRIX_MIN_LENGTH = 0x1A029002;
        private static final int DEC_DATAMATRIX_MAX_LENGTH = 0x1A029003;
        private static final int DEC_DATAMATRIX_LOW_CONTRAST = 0x40010414;
        private static final int DEC_MICROPDF_MIN_LENGTH = 0x1A025002;
        private static final int DEC_MICROPDF_MAX_LENGTH = 0x1A025003;
        private static final int DEC_QR_MIN_LENGTH = 0x1A02A002;
        private static final int DEC_QR_MAX_LENGTH = 0x1A02A003;
        private static final int DEC_QR_WITHOUT_QZ = 0x40010905;
        private static final int DEC_QR_USE_ALT_MICROQR_ID = 0x1B02A003;
        private static final int DEC_HANXIN_MIN_LENGTH = 0x1A02B002;
        private static final int DEC_HANXIN_MAX_LENGTH = 0x1A02B003;
        private static final int DEC_I25_MIN_LENGTH = 0x1A019002;
        private static final int DEC_I25_MAX_LENGTH = 0x1A019003;
        private static final int DEC_I25_HIGH_DENSITY = 0x40010507;
        private static final int DEC_IATA25_MIN_LENGTH = 0x1A01B002;
        private static final int DEC_IATA25_MAX_LENGTH = 0x1A01B003;
        private static final int DEC_KOREA_POST_ENABLED = 0x1A100001;
        private static final int DEC_KOREA_POST_MIN_LENGTH = 0x1A100002;
        private static final int DEC_KOREA_POST_MAX_LENGTH = 0x1A100003;
        private static final int DEC_KOREA_POST_CHECK_DIGIT_TRANSMIT = 0x1A100004;
        private static final int DEC_M25_MIN_LENGTH = 0x1A01C002;
        private static final int DEC_M25_MAX_LENGTH = 0x1A01C003;
        private static final int DEC_MSI_MIN_LENGTH = 0x1A021002;
        private static final int DEC_MSI_MAX_LENGTH = 0x1A021003;
        private static final int DEC_DOTCODE_MIN_LENGTH = 0x1A161002;
        private static final int DEC_OCR_MODE = 0x1A02D001;
        private static final int DEC_OCR_PASSPORT_IGNORE_CHECKSUM = 0x1B02D006;
        private static final int DEC_MAXICODE_MIN_LENGTH = 0x1A028002;
        private static final int DEC_MAXICODE_MAX_LENGTH = 0x1A028003;
        private static final int DEC_PDF417_MIN_LENGTH = 0x1A024002;
        private static final int DEC_PDF417_MAX_LENGTH = 0x1A024003;
        private static final int DEC_HK25_ENABLED = 0x1A02C001;
        private static final int DEC_HK25_MIN_LENGTH = 0x1A02C002;
        private static final int DEC_HK25_MAX_LENGTH = 0x1A02C003;
        private static final int DEC_LINEAR_DAMAGE_IMPROVEMENTS = 0x40005025;
        private static final int DEC_RSS_EXPANDED_MIN_LENGTH = 0x1A022004;
        private static final int DEC_RSS_EXPANDED_MAX_LENGTH = 0x1A022005;
        private static final int DEC_S25_MIN_LENGTH = 0x1A01A002;
        private static final int DEC_S25_MAX_LENGTH = 0x1A01A003;
        private static final int DEC_TLC39_ENABLED = 0x1A017001;
        private static final int DEC_COMPOSITE_ENABLED = 0x1A026001;
        private static final int DEC_MSI_ENABLED = 0x1A021001;
        private static final int DEC_NEC25_MIN_LENGTH = 0x1A02F002;
        private static final int DEC_NEC25_MAX_LENGTH = 0x1A02F003;
        private static final int DEC_MAXICODE_MESSAGE_FORMAT = 0x40010603;
        private static final int DEC_GS1_128_MIN_LENGTH = 0x1A015002;
        private static final int DEC_GS1_128_MAX_LENGTH = 0x1A015003;
        private static final int DEC_GRIDMATRIX_MIN_LENGTH = 0x1A160002;
        private static final int DEC_GRIDMATRIX_MAX_LENGTH = 0x1A160003;
        private static final int DEC_POSTAL_ENABLED = 0x1A110001;
        private static final int DEC_POSTNET_CHECK_DIGIT_TRANSMIT = 0x1A120001;
        private static final int DEC_PLANETCODE_CHECK_DIGIT_TRANSMIT = 0x1A130001;
        private static final int DEC_UPCE0_ENABLED = 0x1A011001;
        private static final int DEC_UPCE1_ENABLED = 0x1A011002;
        private static final int DEC_UPCE_EXPAND = 0x1A011003;
        private static final int DEC_UPCA_TRANSLATE_TO_EAN13 = 0x1A010001;
        private static final int DEC_UPCA_CHECK_DIGIT_TRANSMIT = 0x1A010002;
        private static final int DEC_UPCA_NUMBER_SYSTEM_TRANSMIT = 0x1A010003;
        private static final int DEC_UPCA_2CHAR_ADDENDA_ENABLED = 0x1A010004;
        private static final int DEC_UPCA_5CHAR_ADDENDA_ENABLED = 0x1A010005;
        private static final int DEC_UPCA_ADDENDA_REQUIRED = 0x1A010006;
        private static final int DEC_UPCA_ADDENDA_SEPARATOR = 0x1A010007;
        private static final int DEC_UPCE_CHECK_DIGIT_TRANSMIT = 0x1A011004;
        private static final int DEC_UPCE_NUMBER_SYSTEM_TRANSMIT = 0x1A011005;
        private static final int DEC_UPCE_2CHAR_ADDENDA_ENABLED = 0x1A011006;
        private static final int DEC_UPCE_5CHAR_ADDENDA_ENABLED = 0x1A011007;
        private static final int DEC_UPCE_ADDENDA_REQUIRED = 0x1A011008;
        private static final int DEC_UPCE_ADDENDA_SEPARATOR = 0x1A011009;
        private static final int DEC_EAN13_2CHAR_ADDENDA_ENABLED = 0x1A013003;
        private static final int DEC_EAN13_5CHAR_ADDENDA_ENABLED = 0x1A013004;
        private static final int DEC_EAN13_ADDENDA_REQUIRED = 0x1A013005;
        private static final int DEC_EAN13_ADDENDA_SEPARATOR = 0x1A013006;
        private static final int DEC_EAN13_ISBN_ENABLED = 0x1A013007;
        private static final int DEC_EAN8_CHECK_DIGIT_TRANSMIT = 0x1A012002;
        private static final int DEC_EAN8_2CHAR_ADDENDA_ENABLED = 0x1A012003;
        private static final int DEC_EAN8_5CHAR_ADDENDA_ENABLED = 0x1A012004;
        private static final int DEC_EAN8_ADDENDA_REQUIRED = 0x1A012005;
        private static final int DEC_EAN8_ADDENDA_SEPARATOR = 0x1A012006;
    }

    /**
     * The database of stored scans is opened here and closed in dispose.
     */
    KDCConnectionSWDecodeAgent(Context context) {
        wrContext = new WeakReference<Context>(context);
        decoderConfiguration = new KDCSWDecoderConfiguration();
        decodeDB = new KDCSWDecoderDB(context);

        if (decodeDB != null) {
            // Opened here so that onHSMDecodeResult can insert rows as soon as results arrive.
            // dispose closes it, so the agent is not meant to store data after dispose.
            decodeDB.open();
        }
    }

    /**
     * Dispatches on the exact command string. Each branch sets a raw result and/or a status. An
     * unknown string falls to default, and the result is returned without setStatus ever being
     * called.
     */
    public KDCCommandResult execCommand(KDCCommand command) {
        boolean status = false;
        Context context = wrContext.get();
        String param;
        KDCCommandResult result = new KDCCommandResult(command);
        String cmd = command.getCommandString();

        switch (cmd) {
            case "M"://getSerialNumber
                // Both "M" and "V" return a stored string from the configuration as bytes, not a
                // value queried from the decoder.
                result.setRawResult(decoderConfiguration.getString(context, "SERIAL_NUMBER").getBytes());
                result.setStatus(true);
                break;
            case "V"://getFirmwareVersion
                result.setRawResult(decoderConfiguration.getString(context, "FIRMWARE_VERION").getBytes());
                result.setStatus(true);
                break;
            //region barcode symbol/options/minimum length
            case "S"://config2DBarcodeSymbol
                // The parameter is a list of hex words separated by '#'. For example, "1F#200"
                // gives [0x1F, 0x200]: the first word is the 1D symbol mask and the second covers
                // 2D, postal and OCR. Integer.valueOf with radix 16 parses a signed int, so a word
                // like "80000000" throws NumberFormatException, which is not caught here.
                param = command.getParam();
                String[] symbols = param.split("#");
                ArrayList<Integer> symbolInts = new ArrayList<>();
                for (String symbol : symbols) {
                    symbolInts.add(Integer.valueOf(symbol, 16));
                }

                // With fewer than two words nothing is applied or stored, yet the status is still
                // reported as true below. Extra words beyond two are parsed and ignored.
                if (symbolInts.size() >= 2) {
                    // The words are applied to the live decoder first and then persisted, so that
                    // initialize can replay the same two words on the next start.
                    set2DBarcodeSymbol(context, symbolInts.get(0), symbolInts.get(1));
                    decoderConfiguration.putInt(context, "ONE_SYMBOL", symbolInts.get(0));
                    decoderConfiguration.putInt(context, "TWO_SYMBOL", symbolInts.get(1));
                }

                result.setStatus(true);
                break;
            case "s"://get2DBarcodeSymbol
                // Returns the persisted words, 8 bytes in total, not a readback from the decoder.
                result.setRawResult(get2DBarcodeSymbol(context));
                result.setStatus(true);
                break;
            case "O"://config2DBarcodeOption
                // Same '#'-separated hex format as "S", with the same two-word minimum, but the
                // words are option masks for set2DBarcodeOptions.
                param = command.getParam();
                String[] options = param.split("#");
                ArrayList<Integer> optionInts = new ArrayList<>();
                for (String option : options) {
                    optionInts.add(Integer.valueOf(option, 16));
                }

                if (optionInts.size() >= 2) {
                    set2DBarcodeOptions(context, optionInts.get(0), optionInts.get(1));
                    decoderConfiguration.putInt(context, "ONE_OPTIONS", optionInts.get(0));
                    decoderConfiguration.putInt(context, "TWO_OPTIONS", optionInts.get(1));
                }

                result.setStatus(true);
                break;
            case "o"://get2DBarcodeOption
                result.setRawResult(get2DBarcodeOptions(context));
                result.setStatus(true);
                break;
            case "L"://configMinimumLength
                param = command.getParam();
                // The length is sent in hex, so "A" means 10. It is persisted only when
                // setMinimumBarcodeLength reports success.
                int numParam = Integer.valueOf(param, 16);
                status = setMinimumBarcodeLength(context, numParam);

                if (status) {
                    decoderConfiguration.putInt(context, "MINIMUM_LENGTH", numParam);
                }

                result.setStatus(status);
                break;
            case "l"://get minimum length;
                // Reads the persisted value. A negative value is reported as a failed command. A
                // non-negative value comes back as 4 bytes from KDCConverter.To4ByteArray.
                int length = getMinimumBarcodeLength(context);
                if (length > -1) {
                    result.setRawResult(KDCConverter.To4ByteArray(length));
                    result.setStatus(true);
                } else result.setStatus(false);

                break;
            //endregion

            //region software decoder full setting
            case "SWdS"://set software decoder setting
                try {
                    // The ClassCastException catch covers the cast of the deserialized object and
                    // also the value casts inside setSoftwareDecoderSetting. If one map entry has
                    // the wrong type, every entry applied before it stays in effect and the status
                    // is left unset.
                    setSoftwareDecoderSetting(context, (KDCSWDecoderSetting) KDCUtils.deserialize(command.getByteParam(), KDCSWDecoderSetting.class));
                    result.setStatus(true);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
                break;
            case "SWdG"://get software decoder setting
                // Serializes a fresh snapshot of the decoder state built by
                // getSoftwareDecoderSetting.
                result.setRawResult(KDCUtils.serialize(getSoftwareDecoderSetting(context)));
                result.setStatus(true);
                break;
            //endregion

            //region filter
            case "SWdfmS"://set full barcode match filter
                // Setting the full-match filter clears the partial filter. An empty parameter
                // leaves both filters empty, which makes isDecodeResultMatched accept every
                // barcode.
                param = command.getParam();
                partialFilter = STR_EMPTY;
                partialFilterOffset = -1;
                fullFilter = param;
                result.setStatus(true);
                break;
            case "SWdpmS"://set partial barcode match filter
                param = command.getParam();
                // The parameter has the form "filter#offsetHex" and is split at the last '#', so
                // the filter text may itself contain '#'. For example, "AB#C#4" gives filter
                // "AB#C" at offset 4. The parameter must contain a '#', since substring(0, -1)
                // would throw.
                int sepIndex = param.lastIndexOf("#");

                String filter = param.substring(0, sepIndex);

                String offsetHex = param.substring(sepIndex + 1);

                fullFilter = STR_EMPTY;
                partialFilter = filter;

                try {
                    // An unparsable offset becomes -1, which leaves the partial filter inactive
                    // even though its text has just been stored.
                    partialFilterOffset = Integer.parseInt(offsetHex, 16);
                } catch (NumberFormatException e) {
                    partialFilterOffset = -1;
                }

                result.setStatus(true);
                break;
            case "SWdsaS"://set whether showing every decoding result(matched or not)
                param = command.getParam();
                try {
                    // Only a value that parses to exactly 1 turns send-all on. Any other number,
                    // and any unparsable text, turns it off.
                    isSendAllEnabled = Integer.parseInt(param) == 1;
                } catch (NumberFormatException e) {
                    isSendAllEnabled = false;
                }

                result.setStatus(true);
                break;
            //endregion

            case "W":
                // Acknowledged with success and no other action.
                result.setStatus(true);
                break;
            default:
                break;
        }
        return result;
    }


    /**
     * Nothing is executed. The result is returned with its initial state.
     */
    public KDCCommandResult execCommandWoTerminator(KDCCommand command) {
        KDCCommandResult result = new KDCCommandResult(command);

        return result;
    }

    /**
     * Only "D" is handled: it asks the decoder to scan. Decode results reach this agent only
     * through onHSMDecodeResult, after setAgentListener has registered it.
     */
    public void execCommandNoWait(KDCCommand command) {
        Context context = wrContext.get();
        String cmd = command.getCommandString();

        switch (cmd) {
            case "D":
                HSMDecoder.getInstance(context).scanBarcode();
                break;
            default:
                break;
        }
    }

    /**
     * POS commands have no software-decoder counterpart here, so both POS entry points return
     * results without running anything.
     */
    public KPOSCommandResult execCommand(KPOSCommand command) {
        KPOSCommandResult result = new KPOSCommandResult(command);

        return result;
    }

    public KPOSCommandResult execDownloadCommand(KPOSCommand command) {
        KPOSCommandResult result = new KPOSCommandResult(command);
        return result;
    }

    /**
     * Replacing the Context does not move the decoder listener registration. Call setAgentListener
     * again if the decoder belongs to a different Context.
     */
    public void setContext(Context context) {
        wrContext = new WeakReference<Context>(context);
    }

    /**
     * Registers this agent, not the listener, with the decoder, because onHSMDecodeResult here is
     * what converts and forwards results. Passing null unregisters. If the Context has been
     * collected, the decoder registration is left unchanged, but wrListener is still replaced.
     */
    public void setAgentListener(KDCConnectionAgentListener listener) {
        wrListener = new WeakReference<KDCConnectionAgentListener>(listener);

        Context context = wrContext.get();
        if (context != null) {
            HSMDecoder decoder = HSMDecoder.getInstance(context);

            if (listener != null) {
                decoder.addResultListener(this);
            } else {
                decoder.removeResultListener(this);
            }
        }
    }

    public void setConnection(KDCConnection connection) {
        this.connection = connection;
    }

    /**
     * These hooks are left empty because data arrives through the decoder callback rather than as
     * bytes pushed from a connection.
     */
    public void clearBuffer() {

    }

    public void sendSignal() {

    }

    /**
     * Always reports not busy, so callers never wait on this agent.
     */
    public boolean isBusy() {
        return false;
    }

    public void handleReceivedKDCData(byte[] data, int length) {
    }

    public void handleReceivedPOSData(byte[] data, int length) {

    }

    /**
     * Stores the info and options needed by makeRecord, then applies the persisted configuration
     * again in this order: symbols, minimum length, options, and finally the data-process mode.
     * Without a live Context, only the info and options are stored, and dataProcessMode keeps its
     * previous value.
     */
    public void initialize(KDCDeviceInfo info, KDCSyncOptions options) {
        this.deviceInfo = info;
        this.syncOptions = options;

        Context context = wrContext.get();
        if (context != null) {
            //set decode symbols
            int symbol1 = decoderConfiguration.getInt(context, "ONE_SYMBOL");
            int symbol2 = decoderConfiguration.getInt(context, "TWO_SYMBOL");

            set2DBarcodeSymbol(context, symbol1, symbol2);

            //set minimum length
            int minLength = decoderConfiguration.getInt(context, "MINIMUM_LENGTH");
            setMinimumBarcodeLength(context, minLength);

            //set barcode options
            int option1 = decoderConfiguration.getInt(context, "ONE_OPTIONS");
            int option2 = decoderConfiguration.getInt(context, "TWO_OPTIONS");
            set2DBarcodeOptions(context, option1, option2);

            //set dataProcessMode;
            dataProcessMode = decoderConfiguration.getInt(context, "DATA_PROCESS");
        }
    }

    public void dispose() {
        // Unregistering goes through setAgentListener, so it only reaches the decoder while the
        // Context is still alive.
        setAgentListener(null);

        if (decodeDB != null) {
            decodeDB.close();
        }

        connection = null;
    }

    /**
     * The full filter takes priority over the partial one. For example, with partialFilter "12"
     * and offset 2, "AB12CD" matches because startsWith("12", 2) is true, while "12ABCD" does not.
     * A null barcode, or no active filter, counts as a match.
     */
    private boolean isDecodeResultMatched(HSMDecodeResult decodeResult) {
        boolean match = true;
        String barcode = decodeResult.getBarcodeData();
        if (barcode != null) {
            if (!fullFilter.equals(STR_EMPTY)) {
                match = barcode.equals(fullFilter);
            } else if (!partialFilter.equals(STR_EMPTY) && partialFilterOffset != -1) {
                match = barcode.startsWith(partialFilter, partialFilterOffset);
            }
        }

        return match;
    }

    @Override
    public void onHSMDecodeResult(HSMDecodeResult[] result) {
        // A null wrListener here means setAgentListener was never called. Once it has been called,
        // the listener is resolved once and used for every result in the batch.
        KDCConnectionAgentListener listener = wrListener.get();

        if (listener != null) {
            KDCData data;
            for (HSMDecodeResult decodeResult : result) {
                // The record is built before filtering, so makeRecord also runs for results that
                // are then skipped.
                data = createKDCData(decodeResult);
                //check barcode data with filter
                boolean isBarcodeDataMatch = isDecodeResultMatched(decodeResult);

                //whether the result is passed on at all
                boolean passBarcodeDataIntoActionFlow = false;
                //sendAll currently
                if (isSendAllEnabled) {
                    // isBarcodeMatching is set only in send-all mode. Without send-all, only
                    // matching results get this far, and the field keeps whatever KDCData
                    // initialises it to.
                    data.isBarcodeMatching = isBarcodeDataMatch;
                    passBarcodeDataIntoActionFlow = true;
                } else {
                    if (isBarcodeDataMatch) {
                        passBarcodeDataIntoActionFlow = true;
                    }
                }
                if (!passBarcodeDataIntoActionFlow) {
                    continue;
                }
                // Bounds are copied only for results that are passed on, and only when the decoder
                // supplied them.
                BarcodeBounds decodeResultBounds = decodeResult.getBarcodeBounds();
                if (decodeResultBounds != null) {
                    data.bounds = new KDCDataBounds(decodeResultBounds.getTopLeft(), decodeResultBounds.getTopRight(),
                            decodeResultBounds.getBottomLeft(), decodeResultBounds.getBottomRight(),
                            decodeResultBounds.getOriginalImageWidth(), decodeResultBounds.getOriginalImageHeight());
                }


                //region process with decoder configuration setting
                if (dataProcessMode == KDCConstants.DataProcess.WEDGE_ONLY.ordinal() || dataProcessMode == KDCConstants.DataProcess.STORE_IF_NOT_SENT.ordinal()) {
                } else {
                    if (decodeDB != null) {
                        // The row holds the symbology ordinal, the decoded text and the date as
                        // bytes from ToDateBytes, which is the layout createKDCData(int) reads
                        // back. getKDCSymbologyFromId falls back to UNDEFINED instead of null, so
                        // ordinal() has a value to work with.
                        decodeDB.insertRow(data._barcodeSymbology.ordinal(), data._data, KDCConverter.ToDateBytes(data._timestamp));
                    }
                }

                if (dataProcessMode == KDCConstants.DataProcess.STORE_ONLY.ordinal()) {
                } else {
                    listener.onSWDecoderDataReceived(data);
                }
                //endregion
            }

        }
    }

    /**
     * Tries the tables in a fixed order. A primary id of 0x00004000 gives QR_CODE whatever the
     * other ids are. If the primary id has no entry, an extended id of 0x00008000 gives HANXIN. If
     * neither matches, code id 'd' gives EAN13. Anything still unmatched becomes UNDEFINED.
     */
    private KDCConstants.Symbology getKDCSymbologyFromId(long symbologyId, long symbologyIdEx, char codeId) {
        KDCConstants.Symbology type = symbolMappingTable.get(symbologyId);

        if (type == null) {
            type = symbolExMappingTable.get(symbologyIdEx);

            if (type == null) {
                type = codeMappingTable.get(codeId);
            }

            if (type == null) {
                type = KDCConstants.Symbology.UNDEFINED;
            }
        }

        return type;
    }

    /**
     * The symbology is resolved outside the try block, so the record keeps its symbology even when
     * reading the data fails and the type is set to UNKNOWN. The record is always returned, never
     * null.
     */
    private KDCData createKDCData(HSMDecodeResult result) {
        KDCData data = new KDCData();

        data._dataType = KDCConstants.DataType.BARCODE;
        data._barcodeSymbology = getKDCSymbologyFromId(result.getSymbologyId(), result.getSymbologyIdEx(), result.getCodeId());

        try {
            data._dataLength = result.getBarcodeDataLength();
            data._rawData = result.getBarcodeDataBytes();
            data._data = result.getBarcodeData();
            // The current time is passed through the byte form that the database stores. A live
            // record and the same scan read back from a stored row then carry timestamps of the
            // same precision.
            data._timestamp = KDCConverter.FourBytesToDateTime(KDCConverter.ToDateBytes(new Date(System.currentTimeMillis())));
            makeRecord(data);
        } catch (Exception e) {
            e.printStackTrace();
            data._dataType = KDCConstants.DataType.UNKNOWN;
        }

        return data;
    }

    /**
     * rowId is a zero-based cursor position in the result of selectRows, not a database key. If
     * the position does not exist, or there is no database, an empty KDCData is returned.
     */
    private KDCData createKDCData(int rowId) {
        KDCData data = new KDCData();
        Cursor cursor = null;
        if (decodeDB != null) {
            cursor = decodeDB.selectRows();
        }

        if (cursor != null) {
            if (cursor.moveToPosition(rowId)) {
                int symbol = cursor.getInt(cursor.getColumnIndex("symbology"));
                String barcodeData = cursor.getString(cursor.getColumnIndex("barcode"));
                byte[] timeBytes = cursor.getBlob(cursor.getColumnIndex("time"));

                cursor.close();

                data._dataType = KDCConstants.DataType.BARCODE;
                // Maps the stored ordinal back to the enum by scanning every value. If no value
                // has that ordinal, _barcodeSymbology keeps its default. Reordering
                // KDCConstants.Symbology would change the meaning of rows already stored.
                for (KDCConstants.Symbology symbology : KDCConstants.Symbology.values()) {
                    if (symbology.ordinal() == symbol) {
                        data._barcodeSymbology = symbology;
                    }
                }

                try {
                    // The length is measured in bytes of the platform default charset, so it can
                    // differ from the character count for non-ASCII text.
                    data._dataLength = barcodeData.getBytes().length;
                    data._rawData = barcodeData.getBytes();
                    data._data = barcodeData;
                    data._timestamp = KDCConverter.FourBytesToDateTime(timeBytes);
                    makeRecord(data);
                } catch (Exception e) {
                    e.printStackTrace();
                    data._dataType = KDCConstants.DataType.UNKNOWN;
                }
            }
        }

        return data;
    }

    //region makeRecord()
    private void makeRecord(KDCData data) {
        // Builds the text form as [serial delim][symbology delim]data[delim
        // timestamp]recordDelimiter, with each optional part controlled by syncOptions. For
        // example, with all three flags on and ',' as the delimiter, a QR code reading "abc"
        // becomes "<serial>,QR_CODE,abc,<timestamp>" followed by the record delimiter. A null
        // timestamp drops that part together with its delimiter.
        StringBuilder builder = new StringBuilder();
        String delimiter = KDCReader.GetDataDelimiter(syncOptions.dataDelimiter);

        if (syncOptions.attachSerialNumber) {
            builder.append(deviceInfo.GetSerialNumber());
            builder.append(delimiter);
        }
        if (syncOptions.attachType) {
            builder.append(data._barcodeSymbology);
            builder.append(delimiter);
        }

        builder.append(data.GetData());

        if (syncOptions.attachTimestamp) {
            if (data._timestamp != null) {
                builder.append(delimiter);
                builder.append(data._timestamp);
            }
        }

        builder.append(KDCReader.GetRecordDelimiter(syncOptions.recordDelimiter));

        data._record = builder.toString();
    }
    //endregion

    //region get/set software decoder setting
    private void setSoftwareDecoderSetting(Context context, KDCSWDecoderSetting setting) {
        // Applies the entries in the map's iteration order and ignores unknown keys. Each value is
        // cast to the type its key expects, such as Boolean, List<Integer>, int[], the window-mode
        // enum, Integer, byte[] or String, and a mismatch throws ClassCastException to
        // execCommand.
        if (context == null || setting == null || setting.getSettings() == null) {
            return;
        }

        HSMDecoder decoder = HSMDecoder.getInstance(context);

        for (Map.Entry<String, Object> entry : setting.getSettings().entrySet()) {
            String key = entry.getKey();
            switch (key) {
                case "ENABLE_DECODE":
                    decoder.enableDecoding((Boolean) entry.getValue());
                    break;
                case "ENABLE_SYMBOL":
                    List<Integer> enabledSymbolList = (List<Integer>) entry.getValue();
                    for (int symbol : enabledSymbolList) {
                        decoder.enableSymbology(symbol);
                    }
                    break;
                case "DISABLE_SYMBOL":
                    List<Integer> disabledSymbolList = (List<Integer>) entry.getValue();
                    for (int symbol : disabledSymbolList) {
                        decoder.disableSymbology(symbol);
                    }
                    break;
                case "ENABLE_FLASH_ON_DECODE":
                    decoder.enableFlashOnDecode((Boolean) entry.getValue());
                    break;
                case "WINDOW_MODE":
                    KDCSWConstants.KDCSWDecoderWindowMode mode = (KDCSWConstants.KDCSWDecoderWindowMode) entry.getValue();
                    if (mode != null) {
                        // Matches the SDK's window mode to the decoder's by ordinal, so both enums
                        // must keep their constants in the same order for the mapping to hold.
                        for (WindowMode windowMode : WindowMode.values()) {
                            if (windowMode.ordinal() == mode.ordinal()) {
                                decoder.setWindowMode(windowMode);
                            }
                        }
                    }

                    break;
                case "WINDOW_RECT":
                    int[] rects = (int[]) entry.getValue();
                    // Arrays shorter than four are ignored. The first four values are passed to
                    // setWindow in the order given.
                    if (rects != null && rects.length >= 4) {
                        decoder.setWindow(rects[0], rects[1], rects[2], rects[3]);
                    }
                    break;
                case "FULL_RESOLUTION":
                    // Full-resolution decoding is a setting of the camera manager singleton rather
                    // than of the decoder, so it is routed there.
                    Camera_2_Manager manager = Camera_2_Manager.getInstance(context);
                    if (manager != null) {
                        manager.setFullResolutionDecoding((Boolean) entry.getValue());
                    }
                    break;
                case "SET_OCR_ACTIVE_TEMPLATE":
                    decoder.setOCRActiveTemplate((Integer) entry.getValue());
                    break;
                case "SET_OCR_USER_TEMPLATE":
                    decoder.setOCRUserTemplate((byte[]) entry.getValue());
                    break;
                case "SET_ACTIVE_CAMERA":
                    // The value must be a boxed Integer for this cast. 0 selects the rear camera,
                    // and any other value selects the front one.
                    int active = (int) entry.getValue();
                    decoder.setActiveCamera(active == 0 ? ActiveCamera.REAR_FACING : ActiveCamera.FRONT_FACING);
                    break;
                case "ENABLE_AIMER":
                    decoder.enableAimer((Boolean) entry.getValue());
                    break;
                case "AIMER_COLOR":
                    decoder.setAimerColor(((int) entry.getValue()));
                    break;
                case "ENABLE_SOUND":
                    decoder.enableSound((Boolean) entry.getValue());
                    break;
                case "OVERLAY_TEXT":
                    decoder.setOverlayText((String) entry.getValue());
                    break;
                case "OVERLAY_TEXT_COLOR":
                    decoder.setOverlayTextColor((int) entry.getValue());
                    break;

            }
        }
    }

    /**
     * Builds a snapshot by walking every key the setting type declares, but only five of them are
     * read back from the decoder. The other keys, such as sound, aimer and overlay, keep the
     * setting object's own defaults.
     */
    private KDCSWDecoderSetting getSoftwareDecoderSetting(Context context) {
        if (context == null) {
            return null;
        }
        KDCSWDecoderSetting setting = new KDCSWDecoderSetting();

        HSMDecoder decoder = HSMDecoder.getInstance(context);

        for (String key : setting.getAllKey()) {
            switch (key) {
                case "ENABLE_DECODE":
                    setting.EnableDecoding(decoder.isDecodingEnabled());
                    break;
                case "ENABLE_SYMBOL":
                    for (int codeid : setting.getAllSymbol()) {
                        // small ids are postal modes, reported through the postal property
                        if (codeid > 30) {
                            if (decoder.isSymbologyEnabled(codeid)) {
                                setting.EnableSymbol(codeid);
                            }
                        } else if (codeid == decoder.getDecoderProperty(Property.DEC_POSTAL_ENABLED)) {
                            setting.EnableSymbol(codeid);
                        }
                    }
                    break;

                case "ENABLE_FLASH_ON_DECODE":
                    setting.EnableFlashOnDecode(decoder.isFlashOnDecodeEnabled());
                    break;
                case "WINDOW_MODE":
                    WindowMode mode = decoder.getWindowMode();
                    for (KDCSWConstants.KDCSWDecoderWindowMode kdcswDecoderWindowMode : KDCSWConstants.KDCSWDecoderWindowMode.values()) {
                        if (kdcswDecoderWindowMode.ordinal() == mode.ordinal()) {
                            setting.SetWindowMode(kdcswDecoderWindowMode);
                        }
                    }
                    break;
                case "WINDOW_RECT":
                    int[] rects = decoder.getWindow();
                    // Assumes getWindow returns at least four values.
                    setting.SetWindow(rects[0], rects[1], rects[2], rects[3]);
                    break;
            }
        }
        return setting;
    }
    //endregion

    private byte[] get2DBarcodeSymbol(Context context) {
        // Reads the persisted words, not the decoder. The first word fills bytes 0 to 3 and the
        // second fills bytes 4 to 7, in whatever byte order KDCConverter.To4ByteArray uses.
        if (context == null) {
            return null;
        }

        int symbol1 = decoderConfiguration.getInt(context, "ONE_SYMBOL");
        int symbol2 = decoderConfiguration.getInt(context, "TWO_SYMBOL");

        byte[] result = new byte[8];

        byte[] symbol1Bytes = KDCConverter.To4ByteArray(symbol1);
        byte[] symbol2Bytes = KDCConverter.To4ByteArray(symbol2);

        System.arraycopy(symbol1Bytes, 0, result, 0, symbol1Bytes.length);
        System.arraycopy(symbol2Bytes, 0, result, 4, symbol2Bytes.length);

        return result;
    }

    /**
     * symbol1 carries the 1D masks and symbol2 carries the 2D, postal and OCR masks. Every
     * symbology listed below is explicitly enabled or disabled, so a bit left clear actively turns
     * that symbology off. Sending 0 for symbol1 therefore disables every 1D symbology listed here.
     */
    private void set2DBarcodeSymbol(Context context, int symbol1, int symbol2) {
        if (context == null) {
            return;
        }

        HSMDecoder decoder = HSMDecoder.getInstance(context);

        Map<Integer, Integer> symbolBits = new HashMap<>();

        //1D barcode
        symbolBits.put(KDCConstants.Symbology.CODABAR.GetMask(), 0x1A01F001);
        symbolBits.put(KDCConstants.Symbology.CODE11.GetMask(), 0x1A01E001);
        symbolBits.put(KDCConstants.Symbology.CODE39.GetMask(), 0x1A016001);
        symbolBits.put(KDCConstants.Symbology.CODE93.GetMask(), 0x1A01D001);
        symbolBits.put(KDCConstants.Symbology.CODE128.GetMask(), 0x1A014001);
        symbolBits.put(KDCConstants.Symbology.EAN8.GetMask(), 0x1A012001);
        symbolBits.put(KDCConstants.Symbology.EAN13.GetMask(), 0x1A013001);
        symbolBits.put(KDCConstants.Symbology.I2OF5.GetMask(), 0x1A019001);
        symbolBits.put(KDCConstants.Symbology.MATRIX2OF5.GetMask(), 0x1A01C001);
        symbolBits.put(KDCConstants.Symbology.GS1_OMNI.GetMask(), 0x1A022001);
        symbolBits.put(KDCConstants.Symbology.GS1_LIMITED.GetMask(), 0x1A022002);
        symbolBits.put(KDCConstants.Symbology.GS1_EXPANDED.GetMask(), 0x1A022003);
        symbolBits.put(KDCConstants.Symbology.S2OF5IND.GetMask(), 0x1A01A001);
        symbolBits.put(KDCConstants.Symbology.S2OF5IATA.GetMask(), 0x1A01B001);
        symbolBits.put(KDCConstants.Symbology.TELEPEN.GetMask(), 0x1A020001);
        symbolBits.put(KDCConstants.Symbology.TRIOPTIC.GetMask(), 0x1A018001);
        symbolBits.put(KDCConstants.Symbology.UPCA.GetMask(), 0x1A010011);

        for (Map.Entry<Integer, Integer> symbolItem : symbolBits.entrySet()) {
            int symbologyBit = symbolItem.getKey();
            int propertyBit = symbolItem.getValue();
            // The test requires every bit of the mask to be set, so a mask with more than one bit
            // is enabled only when all of its bits are present.
            if ((symbol1 & symbologyBit) == symbologyBit) {
                decoder.enableSymbology(propertyBit);
            } else {
                decoder.disableSymbology(propertyBit);
            }
        }
        //region individual property setting
        //CODE32
        int symbolData = KDCConstants.Symbology.CODE32.GetMask();
        // CODE32 has no symbology id of its own here. It is switched through a property of the
        // Code 39 decoder.
        int propertyData = (symbol1 & symbolData) == symbolData ? DEC_CONST_ENABLED : DEC_CONST_DISABLED;
        decoder.setDecoderProperty(Property.DEC_CODE39_BASE32_ENABLED, propertyData);

        //MSI/PLESSEY
        symbolData = KDCConstants.Symbology.MSI.GetMask();
        int symbolData2 = KDCConstants.Symbology.PLESSEY_CODE.GetMask();
        // MSI and Plessey share one decoder property, so setting either bit enables both, and both
        // bits must be clear to disable it.
        propertyData = (((symbol1 & symbolData) == symbolData) || ((symbol1 & symbolData2) == symbolData2)) ? DEC_CONST_ENABLED : DEC_CONST_DISABLED;
        decoder.setDecoderProperty(Property.DEC_MSI_ENABLED, propertyData);

        //COMPOSITE TLC39 UPCE0 UPCE1
        Map<Integer, Integer> _1dPropertyBits = new HashMap<>();
        _1dPropertyBits.put(KDCConstants.Symbology.GS1_COMPOSIT.GetMask(), Property.DEC_COMPOSITE_ENABLED);
        _1dPropertyBits.put(KDCConstants.Symbology.TLC39.GetMask(), Property.DEC_TLC39_ENABLED);
        _1dPropertyBits.put(KDCConstants.Symbology.UPCE0.GetMask(), Property.DEC_UPCE0_ENABLED);
        _1dPropertyBits.put(KDCConstants.Symbology.UPCE1.GetMask(), Property.DEC_UPCE1_ENABLED);

        for (Map.Entry<Integer, Integer> _1dPropertyItem : _1dPropertyBits.entrySet()) {
            symbolData = _1dPropertyItem.getKey();
            propertyData = _1dPropertyItem.getValue();
            // These symbologies are switched through on/off properties rather than
            // enableSymbology, so each one is written as DEC_CONST_ENABLED or DEC_CONST_DISABLED.
            decoder.setDecoderProperty(propertyData, (symbol1 & symbolData) == symbolData ? DEC_CONST_ENABLED : DEC_CONST_DISABLED);
        }
        //endregion

        //2D barcode
        Map<Integer, Integer> BCTypeMap_2D = new HashMap<>();
        BCTypeMap_2D.put(KDCConstants.Symbology.CODABLOCK_F.GetMask(), 0x1A023001);
        BCTypeMap_2D.put(KDCConstants.Symbology.DATA_MATRIX.GetMask(), 0x1A029001);
        BCTypeMap_2D.put(KDCConstants.Symbology.MAXICODE.GetMask(), 0x1A028001);
        BCTypeMap_2D.put(KDCConstants.Symbology.MICROPDF417.GetMask(), 0x1A025001);
        BCTypeMap_2D.put(KDCConstants.Symbology.PDF417.GetMask(), 0x1A024001);
        BCTypeMap_2D.put(KDCConstants.Symbology.QR_CODE.GetMask(), 0x1A02A001);
        BCTypeMap_2D.put(KDCConstants.Symbology.HANXIN.GetMask(), 0x1A02B001);
        for (Map.Entry<Integer, Integer> _2dPropertyItem : BCTypeMap_2D.entrySet()) {
            symbolData = _2dPropertyItem.getKey();
            propertyData = _2dPropertyItem.getValue();

            // The 2D masks are tested against the second word only. A 2D bit set in symbol1 has no
            // effect here.
            if ((symbol2 & symbolData) == symbolData) {
                decoder.enableSymbology(propertyData);
            } else {
                decoder.disableSymbology(propertyData);
            }
        }

        //region individual property setting
        symbolData = KDCConstants.Symbology.AZTEC_CODE.GetMask();
        symbolData2 = KDCConstants.Symbology.AZTEC_RUNES.GetMask();
        // Written as a double negative: Aztec is disabled only when both the AZTEC_CODE and
        // AZTEC_RUNES bits are clear, so either bit alone enables it.
        propertyData = ((symbol2 & symbolData) != symbolData && (symbol2 & symbolData2) != symbolData2) ? DEC_CONST_DISABLED : DEC_CONST_ENABLED;
        decoder.setDecoderProperty(Property.DEC_AZTEC_ENABLED, propertyData);
        //endregion

        //region 1DBarcode POSTS

        Map<Integer, Integer> propertyBits_1DPosts = new HashMap<>();
        // Postal symbologies are switched by passing these small ids to enableSymbology and
        // disableSymbology. getSoftwareDecoderSetting treats ids of 30 and below as postal modes
        // for the same reason.
        propertyBits_1DPosts.put(KDCConstants.Symbology.POSTNET.GetMask(), 6);
        propertyBits_1DPosts.put(KDCConstants.Symbology.PLANET_CODE.GetMask(), 5);
        propertyBits_1DPosts.put(KDCConstants.Symbology.BRITISH_POST.GetMask(), 7);
        propertyBits_1DPosts.put(KDCConstants.Symbology.KIX_POST.GetMask(), 4);
        propertyBits_1DPosts.put(KDCConstants.Symbology.AUSTRALIAN_POST.GetMask(), 1);
        propertyBits_1DPosts.put(KDCConstants.Symbology.JAPANESE_POST.GetMask(), 3);
        for (Map.Entry<Integer, Integer> _1dPropertyItem : propertyBits_1DPosts.entrySet()) {
            symbolData = _1dPropertyItem.getKey();
            propertyData = _1dPropertyItem.getValue();
            if ((symbol2 & symbolData) == symbolData) {
                decoder.enableSymbology(propertyData);
            } else {
                decoder.disableSymbology(propertyData);
            }
        }
        //endregion

        //region individual property setting
        symbolData = KDCConstants.Symbology.CHINA_POST.GetMask();
        // The CHINA_POST bit drives the HK25 property, and KOREA_POST has its own enable property.
        // Both are written as 1 or 0.
        propertyData = (symbol2 & symbolData) == symbolData ? 1 : 0;
        decoder.setDecoderProperty(Property.DEC_HK25_ENABLED, propertyData);

        symbolData = KDCConstants.Symbology.KOREA_POST.GetMask();
        propertyData = (symbol2 & symbolData) == symbolData ? 1 : 0;
        decoder.setDecoderProperty(Property.DEC_KOREA_POST_ENABLED, propertyData);
        //endregion

        //region ocr setting
        propertyData = symbol2 & OCR_FIELD;
        // When none of the OCR bits are set, OCR is neither enabled nor disabled, so whatever OCR
        // state the decoder already has stays in place.
        if (propertyData != 0) {

            decoder.enableSymbology(Property.DEC_OCR_MODE);
            // The OCR_OFF mask value is used as a shift count, to bring the masked bits down to a
            // small mode number.
            int ocrMode = propertyData >> KDCConstants.Symbology.OCR_OFF.GetMask();

            // Modes 2 to 5 choose their own active template, and modes 2 and 5 also load a user
            // template. Any other nonzero mode, including 1, falls to the default branch.
            switch (ocrMode) {
                case 2:
                    decoder.setOCRActiveTemplate(1);
                    byte[] usertemp = new byte[]{1, 2, 7, 7, 7, 7, 7, 7, 7, 7, 0};
                    decoder.setOCRUserTemplate(usertemp);
                    break;
                case 3:
                    decoder.setOCRActiveTemplate(2);
                    break;
                case 4:
                    decoder.setOCRActiveTemplate(16);
                    break;
                case 5:
                    decoder.setOCRActiveTemplate(1);
                    usertemp = new byte[]{1, 5, 7, 7, 7, 7, 7, 7, 7, 7, 0};
                    decoder.setOCRUserTemplate(usertemp);
                    break;
                default:
                    decoder.setOCRActiveTemplate(1);
                    usertemp = new byte[]{1, 1, 7, 7, 7, 7, 7, 7, 7, 7, 0};
                    decoder.setOCRUserTemplate(usertemp);
                    break;
            }
        }

        //endregion
    }

    /**
     * Returns the persisted value, not a readback from the decoder.
     */
    private int getMinimumBarcodeLength(Context context) {
        return decoderConfiguration.getInt(context, "MINIMUM_LENGTH");
    }

    private boolean setMinimumBarcodeLength(Context context, int length) {
        if (context == null && length < 0) {
            return false;
        }

        // property -> default used when the decoder rejects the requested length
        SparseIntArray defParams = new SparseIntArray();

        defParams.append(Property.DEC_AZTEC_MIN_LENGTH, 1);
        defParams.append(Property.DEC_CODABLOCK_A_MIN_LENGTH, 1);
        defParams.append(Property.DEC_CODABLOCK_F_MIN_LENGTH, 1);
        defParams.append(Property.DEC_CODABAR_MIN_LENGTH, 4);
        defParams.append(Property.DEC_CODE128_MIN_LENGTH, 1);
        defParams.append(Property.DEC_CODE11_MIN_LENGTH, 4);
        defParams.append(Property.DEC_CODE39_MIN_LENGTH, 1);
        defParams.append(Property.DEC_CODE93_MIN_LENGTH, 0);
        defParams.append(Property.DEC_DATAMATRIX_MIN_LENGTH, 0);
        defParams.append(Property.DEC_GS1_128_MIN_LENGTH, 0);
        defParams.append(Property.DEC_HANXIN_MIN_LENGTH, 0);
        defParams.append(Property.DEC_I25_MIN_LENGTH, 0);
        defParams.append(Property.DEC_IATA25_MIN_LENGTH, 0);
        defParams.append(Property.DEC_KOREA_POST_MIN_LENGTH, 0);
        defParams.append(Property.DEC_M25_MIN_LENGTH, 0);
        defParams.append(Property.DEC_MICROPDF_MIN_LENGTH, 0);
        defParams.append(Property.DEC_MSI_MIN_LENGTH, 0);
        defParams.append(Property.DEC_NEC25_MIN_LENGTH, 0);
        defParams.append(Property.DEC_PDF417_MIN_LENGTH, 0);
        defParams.append(Property.DEC_QR_MIN_LENGTH, 0);
        defParams.append(Property.DEC_RSS_EXPANDED_MIN_LENGTH, 0);
        defParams.append(Property.DEC_S25_MIN_LENGTH, 0);
        defParams.append(Property.DEC_TELEPEN_MIN_LENGTH, 0);
        defParams.append(Property.DEC_MAXICODE_MIN_LENGTH, 0);
        defParams.append(Property.DEC_HK25_MIN_LENGTH, 0);
        defParams.append(Property.DEC_GRIDMATRIX_MIN_LENGTH, 0);
        defParams.append(Property.DEC_DOTCODE_MIN_LENGTH, 0);

        HSMDecoder decoder = HSMDecoder.getInstance(context);
        // SparseIntArray keeps its keys sorted even when append is called out of order, so the
        // properties are visited in ascending key order, not in the order listed above.
        for (int i = 0; i < defParams.size(); i++) {
            int property = defParams.keyAt(i);
            int defValue = defParams.valueAt(i);

            int callbackValue = decoder.setDecoderProperty(property, length);
            if (callbackValue != DEC_RESULT_SUCCESS) {
                decoder.setDecoderProperty(property, defValue);
            }
        }

        // Reports success once the loop completes, whether or not any fallbacks were used.
        // execCommand relies on this to persist the length.
        return true;
    }

    private byte[] get2DBarcodeOptions(Context context) {
        if (context == null) {
            return null;
        }

        // Same layout as get2DBarcodeSymbol: the first option word fills bytes 0 to 3 and the
        // second fills bytes 4 to 7.
        int option1 = decoderConfiguration.getInt(context, "ONE_OPTIONS");
        int option2 = decoderConfiguration.getInt(context, "TWO_OPTIONS");

        byte[] result = new byte[8];

        byte[] option1Bytes = KDCConverter.To4ByteArray(option1);
        byte[] option2Bytes = KDCConverter.To4ByteArray(option2);

        System.arraycopy(option1Bytes, 0, result, 0, option1Bytes.length);
        System.arraycopy(option2Bytes, 0, result, 4, option2Bytes.length);

        return result;
    }

    /**
     * symbol1 carries the first option word, covering Codabar, Code 39, Code 128 and Code 11.
     * symbol2 carries the second, covering UPC, EAN and the postal options. Every property handled
     * here is rewritten on each call.
     */
    private void set2DBarcodeOptions(Context context, int symbol1, int symbol2) {
        if (context == null) {
            return;
        }

        HSMDecoder decoder = HSMDecoder.getInstance(context);

        Map<Integer, Integer> propertyBits = new HashMap<>();
        //region CODABAR
        propertyBits.put(KDCConstants.BarcodeOption.CODABAR_TRANSMIT_START_STOP.GetMask(), Property.DEC_CODABAR_START_STOP_TRANSMIT);
        //endregion
        //region CODE39
        propertyBits.put(KDCConstants.BarcodeOption.CODE39_TRANSMIT_START_STOP.GetMask(), Property.DEC_CODE39_START_STOP_TRANSMIT);
        propertyBits.put(KDCConstants.BarcodeOption.CODE39_APPEND_ON.GetMask(), Property.DEC_CODE39_APPEND_ENABLED);
        propertyBits.put(KDCConstants.BarcodeOption.CODE39_FULL_ASCII_ON.GetMask(), Property.DEC_CODE39_FULL_ASCII_ENALED);
        //endregion
        //region CODE128
        propertyBits.put(KDCConstants.BarcodeOption.CODE128_ISBT_CONCATENATION_ON.GetMask(), Property.DEC_CODE128_ISBT_ENABLED);
        //endregion

        for (Map.Entry<Integer, Integer> item : propertyBits.entrySet()) {
            int symbolCondition = item.getKey();
            int propertyBit = item.getValue();
            // Each mapped option bit becomes 1 or 0 for its property, so a bit that is clear
            // switches the option off.
            decoder.setDecoderProperty(propertyBit, (symbol1 & symbolCondition) == symbolCondition ? 1 : 0);
        }

        //CODABAR CHECK_DIGIT_MODE
        propertyBits.clear();
        int CODABAR_CHECK_DIGIT_NO_VERIFY = 0;
        int CODABAR_CHECK_DIGIT_VERIFY_AND_NO_TRANSMIT = 1;
        int CODABAR_CHECK_DIGIT_VERIFY_AND_TRANSMIT = 2;
        int enableCheckDigitNoTransmit = KDCConstants.BarcodeOption.CODABAR_CHECK_DIGIT_VERIFY_NO_TRANSMIT.GetMask();
        int enableCheckDigitTransmit = KDCConstants.BarcodeOption.CODABAR_CHECK_DIGIT_VERIFY_TRANSMIT.GetMask();

        int checkDigitValue = CODABAR_CHECK_DIGIT_NO_VERIFY;
        // If both check-digit bits are set, verify-without-transmit wins because it is tested
        // first. With neither bit set, the mode stays at 0, no verification.
        if ((symbol1 & enableCheckDigitNoTransmit) == enableCheckDigitNoTransmit) {
            checkDigitValue = CODABAR_CHECK_DIGIT_VERIFY_AND_NO_TRANSMIT;
        } else if ((symbol1 & enableCheckDigitTransmit) == enableCheckDigitTransmit) {
            checkDigitValue = CODABAR_CHECK_DIGIT_VERIFY_AND_TRANSMIT;
        }

        decoder.setDecoderProperty(Property.DEC_CODABAR_CHECK_DIGIT_MODE, checkDigitValue);

        //CODABAR CONCAT_MODE
        int CONCAT_DISABLED = 0;
        int CONCAT_ENABLED = 1;
        int CONCAT_MODE_REQUIRED = 2;
        int enableConcat = KDCConstants.BarcodeOption.CODABAR_CONCATENATION_ON.GetMask();
        int enableConcatRequired = KDCConstants.BarcodeOption.CODABAR_CONCATENATION_REQUIRE.GetMask();

        checkDigitValue = CONCAT_DISABLED;

        // If both concatenation bits are set, plain concatenation wins because it is tested first.
        // With neither set, the mode is 0. checkDigitValue is reused here only as a scratch
        // variable.
        if ((symbol1 & enableConcat) == enableConcat) {
            checkDigitValue = CONCAT_ENABLED;
        } else if ((symbol1 & enableConcatRequired) == enableConcatRequired) {
            checkDigitValue = CONCAT_MODE_REQUIRED;
        }

        decoder.setDecoderProperty(Property.DEC_CODABAR_CONCAT_ENABLED, checkDigitValue);

        //CODE39 CHECK_DIGIT_MODE
        int CODE39_CHECK_DIGIT_NO_VERIFY = 0;
        int CODE39_CHECK_DIGIT_VERIFY_AND_NO_TRANSMIT = 1;
        int CODE39_CHECK_DIGIT_VERIFY_AND_TRANSMIT = 2;

        int enableCheckDigitVerifyAndNoTransmit = KDCConstants.BarcodeOption.CODE39_CHECK_DIGIT_VERIFY_NO_TRANSMIT.GetMask();
        int enableCheckDigitVerifyAndTransmit = KDCConstants.BarcodeOption.CODE39_CHECK_DIGIT_VERIFY_TRANSMIT.GetMask();

        checkDigitValue = CODE39_CHECK_DIGIT_NO_VERIFY;

        // The same precedence as for Codabar applies: verify-without-transmit is tested first and
        // wins if both bits are set, and 0 remains when neither is set.
        if ((symbol1 & enableCheckDigitVerifyAndNoTransmit) == enableCheckDigitVerifyAndNoTransmit) {
            checkDigitValue = CODE39_CHECK_DIGIT_VERIFY_AND_NO_TRANSMIT;
        } else if ((symbol1 & enableCheckDigitVerifyAndTransmit) == enableCheckDigitVerifyAndTransmit) {
            checkDigitValue = CODE39_CHECK_DIGIT_VERIFY_AND_TRANSMIT;
        }

        decoder.setDecoderProperty(Property.DEC_CODE39_CHECK_DIGIT_MODE, checkDigitValue);

        //CODE11 CHECK_DIGIT_MODE
        int code11CheckDigit = KDCConstants.BarcodeOption.CODE11_CHECK_DIGIT.GetMask();

        // The mapping is inverted: a set CODE11_CHECK_DIGIT bit writes 0, and a clear bit writes
        // 1.
        checkDigitValue = (symbol1 & code11CheckDigit) == code11CheckDigit ? 0 : 1;

        decoder.setDecoderProperty(Property.DEC_CODE11_CHECK_DIGIT_MODE, checkDigitValue);

        propertyBits.clear();
        //region UPCA
        propertyBits.put(KDCConstants.BarcodeOption.UPCA_CHECK_DIGIT_VERIFY.GetMask(), Property.DEC_UPCA_CHECK_DIGIT_TRANSMIT);
        propertyBits.put(KDCConstants.BarcodeOption.UPCA_NUMBER_SYSTEM_ON.GetMask(), Property.DEC_UPCA_NUMBER_SYSTEM_TRANSMIT);
        propertyBits.put(KDCConstants.BarcodeOption.UPCA_2DIGIT_ADDENDA_ON.GetMask(), Property.DEC_UPCA_2CHAR_ADDENDA_ENABLED);
        propertyBits.put(KDCConstants.BarcodeOption.UPCA_5DIGIT_ADDENDA_ON.GetMask(), Property.DEC_UPCA_5CHAR_ADDENDA_ENABLED);
        propertyBits.put(KDCConstants.BarcodeOption.UPCA_ADDENDA_REQUIRED.GetMask(), Property.DEC_UPCA_ADDENDA_REQUIRED);
        propertyBits.put(KDCConstants.BarcodeOption.UPCA_ADDENDA_SEPARATOR_ON.GetMask(), Property.DEC_UPCA_ADDENDA_SEPARATOR);
        propertyBits.put(KDCConstants.BarcodeOption.UPCA_EXTENDED_COUPON_CODE_ON.GetMask(), Property.DEC_COUPON_CODE_MODE);
        propertyBits.put(KDCConstants.BarcodeOption.UPCA_AS_EAN13.GetMask(), Property.DEC_UPCA_TRANSLATE_TO_EAN13);
        //endregion
        //region UPCE
        propertyBits.put(KDCConstants.BarcodeOption.UPCE_EXPAND_ON.GetMask(), Property.DEC_UPCE_EXPAND);
        propertyBits.put(KDCConstants.BarcodeOption.UPCE_ADDENDA_REQUIRED.GetMask(), Property.DEC_UPCE_ADDENDA_REQUIRED);
        propertyBits.put(KDCConstants.BarcodeOption.UPCE_ADDENDA_SEPARATOR_ON.GetMask(), Property.DEC_UPCE_ADDENDA_SEPARATOR);
        propertyBits.put(KDCConstants.BarcodeOption.UPCE_CHECK_DIGIT_ON.GetMask(), Property.DEC_UPCE_CHECK_DIGIT_TRANSMIT);
        propertyBits.put(KDCConstants.BarcodeOption.UPCE_NUMBER_SYSTEM_ON.GetMask(), Property.DEC_UPCE_NUMBER_SYSTEM_TRANSMIT);
        propertyBits.put(KDCConstants.BarcodeOption.UPCE_2DIGIT_ADDENDA_ON.GetMask(), Property.DEC_UPCE_2CHAR_ADDENDA_ENABLED);
        propertyBits.put(KDCConstants.BarcodeOption.UPCE_5DIGIT_ADDENDA_ON.GetMask(), Property.DEC_UPCE_5CHAR_ADDENDA_ENABLED);
        // This key writes the same decoder property as UPCE_EXPAND_ON. Both entries are applied in
        // the loop, and the property is written again after the loop from both bits together.
        propertyBits.put(KDCConstants.BarcodeOption.UPCE_AS_UPCA.GetMask(), Property.DEC_UPCE_EXPAND);
        //endregion
        //region EAN13
        propertyBits.put(KDCConstants.BarcodeOption.EAN13_2DIGIT_ADDENDA_ON.GetMask(), Property.DEC_EAN13_2CHAR_ADDENDA_ENABLED);
        propertyBits.put(KDCConstants.BarcodeOption.EAN13_5DIGIT_ADDENDA_ON.GetMask(), Property.DEC_EAN13_5CHAR_ADDENDA_ENABLED);
        propertyBits.put(KDCConstants.BarcodeOption.EAN13_ADDENDA_REQUIRED.GetMask(), Property.DEC_EAN13_ADDENDA_REQUIRED);
        propertyBits.put(KDCConstants.BarcodeOption.EAN13_ADDENDA_SEPARATOR_ON.GetMask(), Property.DEC_EAN13_ADDENDA_SEPARATOR);
        propertyBits.put(KDCConstants.BarcodeOption.EAN13_ISBN_TRANSLATOR_ON.GetMask(), Property.DEC_EAN13_ISBN_ENABLED);
        //endregion

        //region POSTNET/PLANETCODE
        propertyBits.put(KDCConstants.BarcodeOption.POSTNET_CHECK_DIGIT_TRANSMIT.GetMask(), Property.DEC_POSTNET_CHECK_DIGIT_TRANSMIT);
        propertyBits.put(KDCConstants.BarcodeOption.PLANETCODE_CHECK_DIGIT_TRANSMIT.GetMask(), Property.DEC_PLANETCODE_CHECK_DIGIT_TRANSMIT);
        //endregion

        //region EAN8
        propertyBits.put(KDCConstants.BarcodeOption.EAN8_VERIFY_CHECK_DIGIT.GetMask(), Property.DEC_EAN8_CHECK_DIGIT_TRANSMIT);
        propertyBits.put(KDCConstants.BarcodeOption.EAN8_2DIGIT_ADDENDA_ON.GetMask(), Property.DEC_EAN8_2CHAR_ADDENDA_ENABLED);
        propertyBits.put(KDCConstants.BarcodeOption.EAN8_5DIGIT_ADDENDA_ON.GetMask(), Property.DEC_EAN8_5CHAR_ADDENDA_ENABLED);
        propertyBits.put(KDCConstants.BarcodeOption.EAN8_ADDENDA_REQUIRED.GetMask(), Property.DEC_EAN8_ADDENDA_REQUIRED);
        propertyBits.put(KDCConstants.BarcodeOption.EAN8_ADDENDA_SEPARATOR_ON.GetMask(), Property.DEC_EAN8_ADDENDA_SEPARATOR);
        //endregion

        for (Map.Entry<Integer, Integer> item : propertyBits.entrySet()) {
            int symbolCondition = item.getKey();
            int propertyBit = item.getValue();
            // HashMap iteration order is unspecified, so the order in which the two
            // DEC_UPCE_EXPAND entries are written cannot be relied on. The explicit write after
            // this loop is what settles the final value.
            decoder.setDecoderProperty(propertyBit, (symbol2 & symbolCondition) == symbolCondition ? 1 : 0);
        }

        // UPC-E expansion is enabled when either of its two option bits is set.
        int upceExpandOn = KDCConstants.BarcodeOption.UPCE_EXPAND_ON.GetMask();
        int upceAsUpca = KDCConstants.BarcodeOption.UPCE_AS_UPCA.GetMask();
        // For example, if symbol2 has only the UPCE_AS_UPCA bit set, the loop may leave
        // DEC_UPCE_EXPAND at 0 or 1, and this line then writes 1.
        decoder.setDecoderProperty(Property.DEC_UPCE_EXPAND, ((symbol2 & upceExpandOn) == upceExpandOn || (symbol2 & upceAsUpca) == upceAsUpca) ? 1 : 0);
    }
}
