/*
 * Gathers the fixed values of the device protocol: frame field sizes, a wait limit, the two-byte
 * prefixes that mark a frame as request, response or event, a fixed DER key prefix, and the 16-bit
 * command codes. Most command codes are a private group base plus an offset, so each group shares
 * one high byte, for example 0x41xx for processing and 0x50xx for payment. The outer class cannot
 * be created and the nested class has only static members, so values are read as
 * KPOSConstantsPrivate.KPOS.NAME from within the same package.
 */
package pelvatia.kdc.sdk;

class KPOSConstantsPrivate {
    /**
     * The private constructor is the only one, so no instance can be made from outside and the
     * class serves purely as a namespace.
     */
    private KPOSConstantsPrivate(){}

    /**
     * Declares only static members; everything is package-private, so only classes in this package
     * can use the values.
     */
    static class KPOS{
        static final int MESSAGE_LENGTH = 13;
        /**
         * Upper bound on the entries in an item list, matching the eight strings noted for
         * CMD_SELECT_ITEM and CMD_CONFIRM_TOTAL_AMOUNT.
         */
        static final int MAX_ITEM_COUNT = 8;
        /**
         * Counted in milliseconds: 10 * 1000 gives 10000.
         */
        static final int MAX_WAIT_TIME_A_COMMAND_POS = 10 * 1000; //10 Seconds

        /**
         * Field sizes in bytes; the two-byte command and result codes match the 16-bit width of
         * the short CMD_ values below.
         */
        static final int COMMAND_CODE_LENGTH = 2;
        static final int RESULT_CODE_LENGTH = 2;
        static final int HEADER_LENGTH = 8;
        static final int CRC_LENGTH = 2;

        /**
         * Fixed DER prefix for an RSA public key structure; its outer SEQUENCE and BIT STRING
         * lengths are hard-coded, so it only fits key data whose size matches those lengths
         * exactly.
         */
        static byte[] SEQUENCE_HEADER = new byte[] {0x30, (byte)0x82, 0x01, 0x22,   // SEQUENCE 290 bytes
                0x30, 0x0d,                            // SEQUENCE 13 bytes
                0x06, 0x09,                            // OID 9 bytes
                0x2a, (byte)0x86, 0x48, (byte)0x86, (byte)0xf7, 0x0d, 0x01, 0x01, 0x01,   // 1.2.840.113549.1.1.1 (RSA)
                0x05, 0x00,                            // NULL
                0x03, (byte)0x82, 0x01, 0x0f, 0x00};  // BIT STRING 271 bytes

        /**
         * Start byte that opens each of the three two-byte header prefixes below.
         */
        static final byte HEADER_STX = (byte)0x02;

        /**
         * Second header byte, which tells a request, a response and an event apart.
         */
        static final byte HEADER_REQ = (byte)0x51;
        static final byte HEADER_RES = (byte)0x53;
        static final byte HEADER_EVT = (byte)0x45;

        /**
         * Each prefix is STX followed by the kind byte, so a frame's type can be told from its
         * first two bytes.
         */
        static final byte[] HEADER_REQ_BYTES = new byte[] { HEADER_STX, HEADER_REQ };
        static final byte[] HEADER_RES_BYTES = new byte[] { HEADER_STX, HEADER_RES };
        static final byte[] HEADER_EVT_BYTES = new byte[] { HEADER_STX, HEADER_EVT };
        /**
         * Four zero bytes used to fill a reserved field.
         */
        static final byte[] RESERVED_4BYTES = new byte[] { (byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00 };

        // command bases
        private static final short CMD_BASE_SSG_KEY_INJECT 		= 0x4200;
        /**
         * Group bases, used only inside this class. Because each sum below is a compile-time
         * constant, it can be assigned to a short without a cast as long as it stays at or below
         * 0x7FFF.
         */
        private static final short CMD_BASE_PROCESSING 			= 0x4100;
        private static final short CMD_BASE_PAYMENT				= 0x5000;
        private static final short CMD_BASE_PAYMENT_APP_GEN		= 0x5200;
        private static final short CMD_BASE_NICE_KEY_INJECTION	= 0x4800;
        private static final short CMD_BASE_CONFIGURATION 		= 0x4600;
        private static final short CMD_BASE_REMOTE_KEY_LOAD 	= 0x4700;

        /**
         * Example: 0x4100 + 0x000B gives 0x410B. The processing commands in this class fill every
         * code from 0x4101 to 0x410F.
         */
        static final short CMD_SCAN_BARCODE = CMD_BASE_PROCESSING + 0x000B; // (Int32/Int16/Byte (DeviceIdentifier, ScanningTimeout, IsContinuous))
        /**
         * 0x4600 + 0x0036 gives 0x4636, the highest configuration offset defined here.
         */
        static final short CMD_GET_SYSTEM_INFO = CMD_BASE_CONFIGURATION + 0x0036;

        static final short CMD_DISPLAY_TITLE = CMD_BASE_PROCESSING + 0x0001; // (String)
        static final short CMD_SELECT_ITEM = CMD_BASE_PROCESSING + 0x0003; // (String [8])
        static final short CMD_DISPLAY_MSG = CMD_BASE_PAYMENT_APP_GEN + 0x0002; // (string, *optional* int16 wait seconds)
        /**
         * The doubled plus is a unary plus and changes nothing, so this is 0x4100 + 0x0007 =
         * 0x4107.
         */
        static final short CMD_CONFIRM_AMOUNT = CMD_BASE_PROCESSING + +0x0007; // Int32/Int16/Int32 (Integer part, Fraction part, wait seconds)
        static final short CMD_CONFIRM_TOTAL_AMOUNT = CMD_BASE_PROCESSING + 0x0009; // String[3](Amount,Total,Balance), inState(string[8](Items) ,Int16 waitSecond,byte returnItems
        static final short CMD_ENTER_TIP_AMOUNT = CMD_BASE_PROCESSING + +0x0008; // Int32/Int16/Int32 (Integer part, Fraction part, wait seconds)
        static final short CMD_ENTER_VALUE = CMD_BASE_PROCESSING + +0x0004;
        static final short CMD_READ_DATA = CMD_BASE_PROCESSING + 0x0005;

        static final short CMD_CLEAR_DISPLAY = CMD_BASE_PROCESSING + 0x0002;
        /**
         * 0x0000C is simply 0x0C, so this code is 0x410C.
         */
        static final short CMD_SET_DISPLAY = CMD_BASE_PROCESSING + 0x0000C;
        static final short CMD_ENABLE_KEYPAD = CMD_BASE_PROCESSING + 0x000D;
        static final short CMD_DISABLE_KEYPAD = CMD_BASE_PROCESSING + +0x000F;
        static final short CMD_ENABLE_KEYPAD_EVENT_ONLY = CMD_BASE_PROCESSING + 0x000E;
        static final short CMD_FIND_MY_KDC = CMD_BASE_PROCESSING + 0x000A;

        /**
         * Written out in full rather than built from a base; both codes fall in the 0x44xx range.
         */
        static final short CMD_DOWNLOAD_START = 0x4401;
        static final short CMD_DOWNLOAD_DATA = 0x4402;

        /**
         * Set and get pairs use adjacent offsets, here 0x4625 for set and 0x4626 for get.
         */
        static final short CMD_SET_MSCARD_OPTIONS = CMD_BASE_CONFIGURATION + 0x0025;
        static final short CMD_GET_MSCARD_OPTIONS = CMD_BASE_CONFIGURATION + 0x0026;

        static final short CMD_SET_EMV_CARD_OPTIONS = CMD_BASE_CONFIGURATION + 0x0029;
        static final short CMD_GET_EMV_CARD_OPTIONS = CMD_BASE_CONFIGURATION + 0x002A;

        static final short CMD_SET_MENU_ENTRY_USING_KEYPAD = CMD_BASE_CONFIGURATION + 0x0028;

        static final short CMD_GET_HW_MODEL_NUMBER = CMD_BASE_CONFIGURATION + 0x002B;
        static final short CMD_SET_ENCRYPT_SEED_DATA = CMD_BASE_CONFIGURATION + 0x002C;
        /**
         * Here set takes the lower offset: set is 0x462D and get is 0x462E.
         */
        static final short CMD_GET_DATE_TIME = CMD_BASE_CONFIGURATION + 0x002E;
        static final short CMD_SET_DATE_TIME = CMD_BASE_CONFIGURATION + 0x002D;

        static final short CMD_GET_KCVS = CMD_BASE_CONFIGURATION + 0x002F;        // (Get Key Check Values for Master Key and PIN Key)
        static final short CMD_GET_KCVS_KICC = CMD_BASE_CONFIGURATION + 0x0030;	// (Get Key Check Values for Master Key and PIN Key)

        static final short CMD_GET_MESSAGE_FORMAT = CMD_BASE_CONFIGURATION + 0x0031;
        static final short CMD_SET_MESSAGE_FORMAT = CMD_BASE_CONFIGURATION + 0x0032;

        /**
         * The order is reversed in this pair: get is 0x4633 and set is 0x4634.
         */
        static final short CMD_SET_SECURITY_LEVEL = CMD_BASE_CONFIGURATION + 0x0034;
        static final short CMD_GET_SECURITY_LEVEL = CMD_BASE_CONFIGURATION + 0x0033;
        static final short CMD_ENABLE_BATTERY_ALARM = CMD_BASE_CONFIGURATION + 0x0007;
        static final short CMD_DISABLE_BATTERY_ALARM = CMD_BASE_CONFIGURATION + 0x0008;

        /**
         * Enable and disable pairs sit on consecutive offsets, from 0x4601 up to 0x4606.
         */
        static final short CMD_ENABLE_MSR = CMD_BASE_CONFIGURATION + 0x0001;
        static final short CMD_DISABLE_MSR = CMD_BASE_CONFIGURATION + 0x0002;
        static final short CMD_ENABLE_NFC = CMD_BASE_CONFIGURATION + 0x0003;
        static final short CMD_DISABLE_NFC = CMD_BASE_CONFIGURATION + 0x0004;
        static final short CMD_ENABLE_CARD_READER = CMD_BASE_CONFIGURATION + 0x0005;
        static final short CMD_DISABLE_CARD_READER = CMD_BASE_CONFIGURATION + 0x0006;
        static final short CMD_GET_DEVICE_STATUS = CMD_BASE_CONFIGURATION + 0x0020;

        static final short CMD_RUN_FACTORY_COMP = CMD_BASE_CONFIGURATION + 0x0035;
        static final short CMD_SET_BEEP_SOUND = CMD_BASE_CONFIGURATION + 0x0021;
        static final short CMD_GET_BEEP_SOUND = CMD_BASE_CONFIGURATION + 0x0022;

        /**
         * The payment app offsets are written with three hex digits, but the value is the same:
         * this is 0x5204.
         */
        static final short CMD_DISPLAY_MSG_READ_KEYPAD = CMD_BASE_PAYMENT_APP_GEN + 0x004;
        static final short CMD_DISPLAY_MSG_ID_READ_KEYPAD = CMD_BASE_PAYMENT_APP_GEN + 0x003;
        static final short CMD_CANCEL_READ_DATA = CMD_BASE_PROCESSING + 0x006;

        static final short CMD_DISPLAY_MSG_SELECT_ITEM = CMD_BASE_PAYMENT_APP_GEN + 0x005;
        static final short CMD_CLEAR_DISPLAY_CANCEL_KEYPAD = CMD_BASE_PAYMENT_APP_GEN + 0x006;
        /**
         * 0x5200 + 0x001 gives 0x5201, the lowest code in this group.
         */
        static final short CMD_GET_SUPPORTED_LOCALES = CMD_BASE_PAYMENT_APP_GEN + 0x001;


        /**
         * The remote key load group casts each sum to short. The results, 0x4701 to 0x4708, are
         * the same as they would be without the cast, because every sum fits.
         */
        static final short CMD_BEGIN_RKL_MODE = (short) (CMD_BASE_REMOTE_KEY_LOAD + 0x0001);
        static final short CMD_END_RKL_MODE = (short) (CMD_BASE_REMOTE_KEY_LOAD + 0x0002);
        static final short CMD_GET_KDC_SN_SIGN = (short) (CMD_BASE_REMOTE_KEY_LOAD + 0x0003);
        static final short CMD_GET_KDC_PK_SIGN = (short) (CMD_BASE_REMOTE_KEY_LOAD + 0x0004);
        static final short CMD_LOAD_HSM_PK_SIGN = (short) (CMD_BASE_REMOTE_KEY_LOAD + 0x0005);
        static final short CMD_GET_KDC_RANDOM_NUMBER = (short) (CMD_BASE_REMOTE_KEY_LOAD + 0x0006);
        static final short CMD_LOAD_DUKPT_KEY_RSA = (short) (CMD_BASE_REMOTE_KEY_LOAD + 0x0007);
        static final short CMD_LOAD_FIXED_KEY_RSA = (short) (CMD_BASE_REMOTE_KEY_LOAD + 0x0008);


        /**
         * 0x4800 plus 1 to 3 gives 0x4801 to 0x4803.
         */
        static final short CMD_LOAD_DIK_SERIAL_NUMBER = (short) (CMD_BASE_NICE_KEY_INJECTION + 0x0001);
        static final short CMD_SYNC_SAFE_CARD_KEY = (short) (CMD_BASE_NICE_KEY_INJECTION + 0x0002);
        static final short CMD_LOAD_SAFE_CARD_KEY = (short) (CMD_BASE_NICE_KEY_INJECTION + 0x0003);

        /**
         * Payment offsets are decimal, not hex: 0x5000 + 22 is 0x5016.
         */
        static final short CMD_CANCEL_ANY_TASK = CMD_BASE_PAYMENT + 22;

        /**
         * 0x5000 + 3 gives 0x5003; the matching cancel code follows at 0x5004.
         */
        static final short CMD_READ_CARD = CMD_BASE_PAYMENT + 3; // Int16/Int16 (wait seconds, card type)
        static final short CMD_CANCEL_READ_CARD = CMD_BASE_PAYMENT + 4;
        static final short CMD_ENTER_PIN = CMD_BASE_PAYMENT + 5; // String/Byte/Int16/INT32 (pinpad msg, min length in digit, maxlength in digit, timeout in seconds)
        static final short CMD_CANCEL_ENTER_PIN = CMD_BASE_PAYMENT + 6;

        /**
         * 21, 23 and 24 give 0x5015, 0x5017 and 0x5018, placed around CMD_CANCEL_ANY_TASK at
         * 0x5016.
         */
        static final short CMD_ENCRYPT_CARD_DATA = CMD_BASE_PAYMENT + 21;
        static final short CMD_READ_CARD_EMV_TRANSACTION_DATA = CMD_BASE_PAYMENT + 23; // Return Tag41/Tag42/Track2
        static final short CMD_ENTER_PIN_ENCODED_PAN = CMD_BASE_PAYMENT + 24; // UseAsr/String/Byte/Int16/INT32 (UseASR/pinpad msg, min length in digit, maxlength in digit, timeout in seconds)

        //emv related commands
        static final short CMD_SELECT_APP_INITIATE_EMV_TRANSACTION = CMD_BASE_PAYMENT + 9;
        /**
         * 10 gives 0x500A. This group covers 0x5009 to 0x500F, and no code in this class uses
         * 0x500C.
         */
        static final short CMD_REPLY_EMV_TRANSACTION = CMD_BASE_PAYMENT + 10;
        static final short CMD_READ_EMV_CL_CARD = CMD_BASE_PAYMENT + 11;
        static final short CMD_STOP_EMV_CL_TRANSACTION = CMD_BASE_PAYMENT + 13;
        static final short CMD_SELECT_EMV_APPLICATION = CMD_BASE_PAYMENT + 14;
        static final short CMD_INITIATE_EMV_TRANSACTION = CMD_BASE_PAYMENT + 15;

        //SSG payment with emv command
        static final short CMD_READ_SSG_PAY = CMD_BASE_PAYMENT + 19;
        /**
         * 19 and 20 give 0x5013 and 0x5014.
         */
        static final short CMD_SELECT_APP_INITIATE_EMV_TRANSACTION_SSG = CMD_BASE_PAYMENT + 20;

        //ICcash commands
        static final short CMD_READ_IC_CASH = CMD_BASE_PAYMENT + 17;
        /**
         * 17 and 18 give 0x5011 and 0x5012.
         */
        static final short CMD_SELECT_IC_CASH_ACCOUNT = CMD_BASE_PAYMENT+ 18;

        //KTC commands;
        static final short CMD_CHECK_KDC_INTEGRITY = 0x4503; // 17667
        /**
         * Like the download codes, these use no base and sit in the 0x45xx range.
         */
        static final short CMD_KTC_VERIFY_POS_TERMINAL = 0x4504; // 17668

        //KICC commands;
        static final short CMD_KICC_LOAD_PINBLOCK_ENCRYPTION_KEY = CMD_BASE_SSG_KEY_INJECT + 0x01; // 16897
        /**
         * 0x4200 plus 1 to 5 gives 0x4201 to 0x4205, matching the decimal values noted beside each
         * code.
         */
        static final short CMD_KICC_GET_SESSION_KEY_FOR_PUBLIC_KEY = CMD_BASE_SSG_KEY_INJECT + 0x02; // 16898
        static final short CMD_KICC_LOAD_IPEK_PUBLICKEY = CMD_BASE_SSG_KEY_INJECT + 0x03; // 16899
        static final short CMD_KICC_GET_SESSION_KEY_FOR_IPEK = CMD_BASE_SSG_KEY_INJECT + 0x04; // 16900
        static final short CMD_KICC_LOAD_IPEK = CMD_BASE_SSG_KEY_INJECT + 0x05; // 16901

    }
}
