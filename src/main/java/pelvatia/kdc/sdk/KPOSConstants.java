/*
 * Public code tables for the KPOS protocol. They cover event codes, on-screen message ids, result
 * codes, and option values for reading, keypads, titles, encryption, PIN blocks, EMV processing,
 * card types, beeps, digests and key loading. The KPOSAlign and KPOSLocale enums map each of their
 * constants to byte, mask and charset values. The private constructor keeps the class a holder of
 * constants only. Event, message and option codes are shorts, while result codes are ints,
 * matching the int that KPOSCommandResult.getResultCode returns.
 */
package pelvatia.kdc.sdk;

/**
 * Silences only IDE inspections for unused members and for members that could be less visible; it
 * has no effect at run time.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class KPOSConstants {
    private KPOSConstants() {}

    // For the timeout and cancel cases, event codes pair a stage in the high byte with an outcome
    // in the low byte. 0x0101 and 0x0102 are general, 0x0201 and 0x0202 cover card reading, and
    // 0x0301 and 0x0302 cover PIN entry. The other events sit in the 0x01xx range.
    public static final short EVT_TIMEOUT					= 0x0101;	// A request timeout happened. 	
    public static final short EVT_CANCELLED					= 0x0102;	// A request cancelled by user.
    public static final short EVT_CARD_SWIPED				= 0x0103;	// Fired when an event of magnetic card is happened.
    public static final short EVT_CARD_READ_FAILED			= 0x0106;	// A request of read card failed.
    public static final short EVT_PINBLOCK_GENERATED		= 0x0107;	// Fired when user entered pin number.
    public static final short EVT_PINBLOCK_GENERATION_FAILED= 0x0108;	// Pinblock generation failed.
    public static final short EVT_SIGNATURE_CAPTURED		= 0x0109;	// Fired when an event of capture signature is occurred.
    public static final short EVT_SIGNATURE_CAPTURE_FAILED	= 0x010A;	// Fired when signature capturing is failed.
    public static final short EVT_BARCODE_SCANNED			= 0x010B;	// Fired when a barcode is scanned.	
    public static final short EVT_NFC_CARD_TAPPED			= 0x010C;	// Fired when a nfc tag is tapped.
    public static final short EVT_ITEM_SELECTED				= 0x010D;
    public static final short EVT_VALUE_ENTERED				= 0x010E;	// Fired when user entered some value.
    public static final short EVT_CONFIRMED					= 0x010F;	// Fired when user confirm the entered value.
    public static final short EVT_TIP_ENTERED				= 0x0110; 	// Fired when tip is entered.
    public static final short EVT_BARCODE_SCAN_FAILED		= 0x0113;	// A request of barcode scanning failed. 
    // Same low bytes as EVT_TIMEOUT and EVT_CANCELLED, with 0x02 in the high byte for the card
    // read stage.
    public static final short EVT_TIMEOUT_CARD_READ			= 0x0201;	// Timeout happened on card reading.
    public static final short EVT_CANCELLED_CARD_READ		= 0x0202;	// Card reading cancelled by user.
    public static final short EVT_TIMEOUT_PIN_ENTRY			= 0x0301;	// Timeout happened on PIN entry.
    public static final short EVT_CANCELLED_PIN_ENTRY		= 0x0302;	// PIN entry cancelled by user.
    // From here on the constants are not in numeric order, for example 0x0116 comes before 0x0115
    // and 0x0114, so check the whole list for clashes when adding a code.
    public static final short EVT_CARD_SWIPED_ENCRYPTED		= 0x0116;	// Fired when an event of magnetic card is happened.
    public static final short EVT_EMV_TRANSACTION_FAILED	= 0x0115;	// A request of EMV transaction failed.
    public static final short EVT_EMV_TRANSACTION_REQUESTED	= 0x0114;
    public static final short EVT_EMV_CARD_INSERTED			= 0x0104;	// Fired when EMV contact card is inserted.
    public static final short EVT_EMV_CARD_TAPPED			= 0x0105;	// Fired when an EMV card is tapped.
    public static final short EVT_EMV_TRANSACTION_CONFIRMED	= 0x011A;	// Fired when PIN input or signature step is done.
    public static final short EVT_EMV_TRANSACTION_REVERSED	= 0x0119;	// Fired when a transaction is reversed. 
    public static final short EVT_EMV_PAYPASS_MSG_SIGNAL	= 0x011B;
    public static final short EVT_EMV_PAYPASS_OUT_SIGNAL	= 0x011C;
    public static final short EVT_EMV_PAYWAVE_CLEARING_RECORDS = 0x011D;
    public static final short EVT_EMV_CT_DATA_READ			= 0x011E;
    public static final short EVT_EMV_CARD_REMOVED			= 0x011F;
    // The trailing numbers are the decimal values of the hex codes, for example 0x0122 is 290.
    public static final short EVT_IC_CARD_SWIPED              = 0x0122;	// 290
    public static final short EVT_EMV_FALLBACK_TRIGGERED      = 0x0123;	// 291
    public static final short EVT_CARD_SWIPED_PINBLOCK_GENERATED_SSG      = 0x0124;	// 292
    public static final short EVT_BATTERY_LOW					= 0x0126;    //  294
    // 0x0125 sits between 0x0126 and 0x0127 here, and the decimal notes still match each hex
    // value.
    public static final short EVT_KEY_PRESSED				    = 0x0125;  // 293
    public static final short EVT_IC_CASH_READ_COMPLETED		= 0x0127;     // 295
    public static final short EVT_IC_CASH_MULTI_ACCOUNT_READ    = 0x0128;    // 296
    public static final short EVT_SSG_PAY_READ               = 0x0129;    //  297


    // Message ids run without gaps from 0x0000 to 0x000E, fifteen values in all, with KT_MSG_NONE
    // as zero.
    public static final short KT_MSG_NONE					= 0x0000;	
    public static final short KT_MSG_ENTER					= 0x0001;
    public static final short KT_MSG_PLEASE_ENTER			= 0x0002;
    public static final short KT_MSG_COUPON_NO				= 0x0003;  
    public static final short KT_MSG_EMAIL					= 0x0004;
    public static final short KT_MSG_GIFT_CARD_NO			= 0x0005;
    public static final short KT_MSG_MEMBERSHIP_NO			= 0x0006;
    public static final short KT_MSG_PREPAID_CARD_NO		= 0x0007;
    public static final short KT_MSG_TIP_AMOUNT				= 0x0008;
    public static final short KT_MSG_TIP_RATE				= 0x0009;
    public static final short KT_MSG_ZIP					= 0x000A;
    public static final short KT_MSG_ENTER_CARD_NO			= 0x000B;
    public static final short KT_MSG_ENTER_PHONE_NO         = 0x000C;
    public static final short KT_MSG_CARD_NO				= 0x000D;
    public static final short KT_MSG_PHONE_NO               = 0x000E;

    // Result codes are grouped by high byte: 0x0000 is success, 0x01xx general errors, 0x02xx
    // state, security and key errors, 0x03xx EMV, 0x04xx contactless retry and 0x05xx KICC. The
    // small values 1 to 5 sit below all of these groups.
    public static final int RCODE_SUCCESS						= 0x0000;
    public static final int RCODE_ERROR							= 0x0100;		
    public static final int RCODE_CRC_ERROR						= 0x0101;
    public static final int RCODE_INTERNAL_ERROR				= 0x0102;
    public static final int RCODE_NOT_SUPPORT					= 0x0103;
    public static final int RCODE_INSUFFICIENT_MEMORY			= 0x0104;
    public static final int RCODE_INVALID_STATE					= 0x0201;
    public static final int RCODE_INVALID_PARAMETER				= 0x0202;
    public static final int RCODE_DEVICE_ERROR					= 0x0203;
    public static final int RCODE_KEY_NOT_FOUND					= 0x0204;
    public static final int RCODE_PINPAD_SKIMMER_DETECTED		= 0x0205;
    public static final int RCODE_ENCRYPTION_FAILED				= 0x0206;
    public static final int RCODE_COMPROMISED					= 0x0207;
    public static final int RCODE_NOT_VERIFIED					= 0x0208;
    public static final int RCODE_NO_ENCRYPT_SEED				= 0x0209;
    public static final int RCODE_RSA_INITIALIZE_FAILED			= 0x020A;
    public static final int RCODE_RSA_LOAD_FAILED				= 0x020B;
    public static final int RCODE_RSA_ENCRYPTION_FAILED			= 0x020C;
    public static final int RCODE_AES_INITIALIZE_FAILED			= 0x020D;
    public static final int RCODE_DUKPT_LOAD_FAILED				= 0x020E;
    public static final int RCODE_DIGEST_INITIALIZE_FAILED		= 0x020F;
    public static final int RCODE_DIGEST_PROCESS_FAILED			= 0x0210;
    public static final int RCODE_DIGEST_VALUE_MISMATCHED		= 0x0211;
    public static final int RCODE_KEY_ALLOCATION_FAILED			= 0x0212;
    public static final int RCODE_NOT_SUPPORTED_LOCALE			= 0x0213;
    // Values 1 to 5 appear out of order. KPOSCommandResult.getResultCode returns RCODE_NO_RESPONSE
    // when it holds no raw response, and RCODE_INVALID_RESPONSE when the response is under 14
    // bytes.
    public static final int RCODE_NO_CONNECTED_DEVICE           = 0x00000002;
    public static final int RCODE_NO_RESPONSE                   = 0x00000001;
    public static final int RCODE_DEACTIVATED					= 0x00000005;
    public static final int RCODE_INVALID_RESPONSE				= 0x00000004;
    public static final int RCODE_DEVICE_BUSY                   = 0x00000003;
    // The KICC group runs from 0x0501 to 0x0506 without gaps.
    public static final int RCODE_KICC_VAN_CODE_MISMATCHED		= 0x0501;
    public static final int RCODE_KICC_SEQ_NUM_FAILED			= 0x0502;
    public static final int RCODE_KICC_DATA_LENGTH_FAILED		= 0x0503;
    public static final int RCODE_KICC_INVALID_PARAMETER		= 0x0504;
    public static final int RCODE_KICC_KEY_SLOT_FULL			= 0x0505;
    public static final int RCODE_KICC_RSA_KEY_NOT_FOUND		= 0x0506;
    // The EMV group spans 0x0300 to 0x0310; RCODE_EMV_DECLINED is 0x0300 even though it is listed
    // after 0x0301.
    public static final int RCODE_EMV_READ_CARD_FAILED			= 0x0301;
    public static final int RCODE_EMV_DECLINED					= 0x0300;
    public static final int RCODE_EMV_BUILD_CANDIDATE_FAILED	= 0x0302;
    public static final int RCODE_EMV_TRY_NEXT_APPLICATION		= 0x0303;
    public static final int RCODE_EMV_CARD_ERROR				= 0x0304;
    public static final int RCODE_EMV_CARD_BLOCKED				= 0x0305;
    public static final int RCODE_EMV_TRANSACTION_NOT_ACCEPTED	= 0x0306;
    public static final int RCODE_EMV_PAN_MISMATCHED			= 0x0307;
    public static final int RCODE_EMV_EXPIRY_DATE_MISMATCHED	= 0x0308;
    public static final int RCODE_EMV_ABORT_TRANSACTION			= 0x030F;
    public static final int RCODE_EMV_PROTOCOL_ERROR			= 0x030C;
    public static final int RCODE_EMV_POWER_ON_FAILED			= 0x030E;

    // These continue the EMV group in descending order from 0x030D down to 0x0309, then 0x0310.
    public static final int RCODE_EMV_SELECT_APP_FAILED   		= 0x030D;
    public static final int RCODE_EMV_TRANSACTION_REVERSAL		= 0x030B;
    public static final int RCODE_EMV_CHECKSUM_ERROR			= 0x030A;
    public static final int RCODE_EMV_TRANSACTION_NOT_VALID		= 0x0309;
    public static final int RCODE_EMV_PROCESSING_ERROR			= 0x0310;
    // Contactless retry codes use the 0x04xx group, from 0x0401 to 0x0403.
    public static final int RCODE_EMV_CL_TRY_AGAIN				= 0x0401;
    public static final int RCODE_EMV_CL_TRY_ANOTHER_INTERFACE 	= 0x0402;
    public static final int RCODE_EMV_CL_TRY_ANOTHER_CARD 		= 0x0403;


    // Read Data Target
    public static final short READ_DATA_TARGET_MSR                = 0x0001;
    // Read targets are single bits from 0x0001 to 0x0010, so an OR such as MSR | NFC = 0x0005
    // still shows each target separately.
    public static final short READ_DATA_TARGET_BARCODE            = 0x0002;
    public static final short READ_DATA_TARGET_NFC                = 0x0004;
    public static final short READ_DATA_TARGET_NUMERIC_KEYPAD     = 0x0008;
    public static final short READ_DATA_TARGET_ALPHANUMERIC_KEYPAD= 0x0010;

    // KeyPad Type
    public static final short KEYPAD_TYPE_NUMERIC    = 0x0000;
    // Keypad types are plain values 0 and 1, not bits.
    public static final short KEYPAD_TYPE_ALPHA_NUMERIC = 0x0001;

    // KeyPad Key
    public static final short KEYPAD_CLEAR_KEY   = 0x0008;
    public static final short KEYPAD_CANCEL_KEY  = 0x0018;
    public static final short KEYPAD_ENTER_KEY   = 0x000D;
    // Key Tone
    public static final short KEYTONE_NONE    = 0x0000;
    // Tone levels rise from 0 for none to 3 for high.
    public static final short KEYTONE_LOW    = 0x0001;
    public static final short KEYTONE_MEDUIM    = 0x0002;
    public static final short KEYTONE_HIGH    = 0x0003;

    // Combobox (Item List) Title
    public static final short   TITLE_NONE				  = 0x0000;
    // Titles other than TITLE_NONE fill 0x0030 to 0x0037 with no gaps, though they are listed out
    // of order. For example, 0x0030 is the employee card, 0x0031 the cash receipt card, and so on
    // up to 0x0037 for the 7-digit ID.
    public static final short   TITLE_CASH_RECEIPT_CARD   = 0x0031;
    public static final short   TITLE_DISCOUNT_CARD       = 0x0033;
    public static final short   TITLE_EMPLYOEE_CARD       = 0x0030;
    public static final short   TITLE_ENTER_CARD_PHONE    = 0x0035;
    public static final short   TITLE_ENTER_PHONE         = 0x0036;
    public static final short   TITLE_ENTER_PIN           = 0x0034;
    public static final short   TITLE_MEMBERSHIP_CARD     = 0x0032;
    public static final short   TITLE_ENTER_7DIGIT_ID     = 0x0037;

    // Enabled Card Readers
    static final short CARD_ENABLED_MSR  = 0x0001;
    // These two constants are the only ones without the public modifier, so they are visible only
    // inside this package. MSR is bit 0x0001 and NFC is bit 0x0002.
    static final short CARD_ENABLED_NFC  = 0x0002;

    // Magnetic Card Data Encryption
    public static final short CARD_DATA_ENCRYPTION_NONE = 0x0000;
    // Encryption modes are sequential choices 0 to 4, with 0 for none; they are not bits.
    public static final short CARD_DATA_ENCRYPTION_TDES = 0x0001;
    public static final short CARD_DATA_ENCRYPTION_AES128 = 0x0002;
    public static final short CARD_DATA_ENCRYPTION_AES196 = 0x0003;
    public static final short CARD_DATA_ENCRYPTION_AES256 = 0x0004;

    // PIN-block Format
    public static final short PINBLOCK_FORMAT0			  = 0x0000;
    // PIN block formats 0 to 3 match their names, and 4 selects the KICC format.
    public static final short PINBLOCK_FORMAT1			  = 0x0001;
    public static final short PINBLOCK_FORMAT2			  = 0x0002;
    public static final short PINBLOCK_FORMAT3			  = 0x0003;
    public static final short PINBLOCK_FORMAT_KICC        = 0x0004;

    // EMV Transaction Types
    public static final short EMV_TRANS_PURCHASE			= 0x0000;
    // The transaction type values 0x0000, 0x0009 and 0x0014 are not contiguous, so they cannot
    // serve as an index.
    public static final short EMV_TRANS_PURCHASE_WITH_CASHBACK = 0x0009;
    public static final short EMV_TRANS_REFUND 			 = 0x0014;

    // EMV Entry Mode
    public static final short POS_ENTRY_MODE_MS             = 0x0090; // MSR
    // A direct magnetic stripe read is 0x0090, and a read after chip fallback is 0x0080.
    public static final short POS_ENTRY_MODE_FALLABACK_MS   = 0x0080; // Fall back from Chip to Mag-stripe

    // EMV Fallback Reasons
    public static final short EMV_FALLBACK_IC_MALFUNCTION       = 0x0001;
    // Fallback reasons are sequential values 1 to 5.
    public static final short EMV_FALLBACK_POWER_ON_FAIL        = 0x0002;
    public static final short EMV_FALLBACK_BUILD_CANDIDATE_FAIL = 0x0003;
    public static final short EMV_FALLBACK_CHIP_DATA_READ_FAIL  = 0x0004;
    public static final short EMV_FALLBACK_TRACK2_DATA_MISSING  = 0x0005;

    // EMV Additional Operation
    public static final short EMV_ADDITIONAL_OP_NONE            = 0x0000;
    // Additional operations are bits 1, 2 and 4 with 0 for none, so BYPASSPIN | FORCED_ONLINE
    // gives 0x0003.
    public static final short EMV_ADDITIONAL_OP_BYPASSPIN       = 0x0001;
    public static final short EMV_ADDITIONAL_OP_FORCED_ONLINE   = 0x0002;
    public static final short EMV_ADDITIONAL_OP_FORCED_SUCCESSPIN = 0x0004;

    // EMV CL Track Data Activity
    public static final short EMV_CL_TRACK_DATA_ACTIVITY_TRACK1     = 0x0001;
    // Track activity flags are bits, so both tracks together give 0x0003.
    public static final short EMV_CL_TRACK_DATA_ACTIVITY_TRACK2			  = 0x0002;

    // EMV CL Switch Online PIN
    public static final short EMV_CL_ONLINE_PIN_DISABLED= 0x0000;
    // Online PIN settings are three exclusive values, 0 to 2; they are not bits.
    public static final short EMV_CL_ONLINE_PIN_ENABLED = 0x0001;
    public static final short EMV_CL_ONLINE_PIN_NOTUSED = 0x0002;

    // Card types are bits 1, 2 and 4. Contactless is 0x0004 here but NFC is 0x0002 among the
    // enabled readers, so the two tables are not interchangeable.
    public static final short CARD_TYPE_MAGNETIC = 0x0001;
    public static final short CARD_TYPE_EMV_CONTACT = 0x0002;
    public static final short CARD_TYPE_EMV_CONTACTLESS = 0x0004;

    // Volume uses 1 and 3, the same numbers as KEYTONE_LOW and KEYTONE_HIGH.
    public static final short BEEP_VOLUME_LOW = 0x0001;
    public static final short BEEP_VOLUME_HIGH = 0x0003;

    public static final short DIGEST_SHA256 = 0x0001;

    // Remote key loading targets are card encryption 1 and PIN encryption 2.
    public static final short RKL_TARGET_CARD_ENCRYPTION = 0x0001;
    public static final short RKL_TARGET_PIN_ENCRYPTION = 0x0002;

    public static final short ENCRYPTION_SPEC_NONE = 0x0000;
    public static final short ENCRYPTION_SPEC_1 = 0x0001;
    public static final short ENCRYPTION_SPEC_2 = 0x0002;

    // value() returns the byte stored at construction, 0, 1 or 2. This matches each constant's
    // position in the declaration, but it stays fixed if the constants are reordered.
    public enum KPOSAlign {
        LEFT(0), CENTER(1), RIGHT(2);

        KPOSAlign(int i){
            this._value = (byte)i;
        }
        private byte _value;
        byte value() {
            return _value;
        }
    }
    // Each locale carries a sequential id, a one-bit mask and a charset name. The mask is 1
    // shifted left by id - 1, so KOREAN with id 6 gives 0x0020.
    public enum KPOSLocale
    {
        ENGLISH(0x01, 0x0001, "UTF-8"),
        /**
         * French, German, Italian and Spanish share the ISO-8859-3 charset name, while English
         * uses UTF-8.
         */
        FRENCH(0x02, 0x0002, "ISO-8859-3"),
        GERMAN(0x03, 0x0004, "ISO-8859-3"),
        ITALIAN(0x04, 0x0008, "ISO-8859-3"),
        SPANISH(0x05, 0x0010, "ISO-8859-3"),
        KOREAN(0x06, 0x0020, "EUC-KR"),
        JAPANESE(0x07, 0x0040, "Shift_JIS");
        KPOSLocale(int id, int bitMask, String encoding)
        {
            // The casts lose nothing, because ids reach only 0x07 and masks only 0x0040.
            _id = (byte)id;
            _bitMask = (short)bitMask;
            _encoding = encoding;
        }
        private byte _id;
        private short _bitMask;
        private String _encoding;
        byte getId() {return _id;}
        String getEncoding(){return _encoding;}
        /**
         * Masks are distinct bits, so ENGLISH | KOREAN gives 0x0021. Only this accessor is public;
         * getId and getEncoding are package-private.
         */
        public short getBitMask() {return _bitMask;}
    };

}
