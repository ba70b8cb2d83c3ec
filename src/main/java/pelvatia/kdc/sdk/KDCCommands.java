/*
 * Holds the package-private string codes, keyed by constant name, that the rest of this package
 * refers to, plus terminator and on/off strings, one-byte bit flags in Options, and two codes
 * built from raw bytes. Codes come in families that share a leading prefix, and many read/write
 * pairs differ only in their last character ('G' against 'S'), or only in letter case for the
 * one-letter codes. Every String literal here is a compile-time constant, so javac copies its
 * value into each class that uses it, and a changed value only takes effect once those classes are
 * recompiled. The two byte-built codes at the end are the exception and are set when the class
 * initializes.
 */
package pelvatia.kdc.sdk;

class KDCCommands {

    // Constants
    static final String CMD_STR_TERMINATOR = "\r";
    static final String CMD_EMPTY_TERMINATOR = "";
    /**
     * A separate string from CMD_STR_TERMINATOR, so callers can end a code with "#" rather than a
     * carriage return; the two values never coincide.
     */
    static final String CMD_PARAM_TERMINATOR = "#";
    /**
     * CMD_OFF and CMD_ON are the same "0" and "1" digits that end several fixed codes below, such
     * as DISABLE_ALL_BUTTONS "GuS0" against ENABLE_ALL_BUTTONS "GuS1".
     */
    static final String CMD_OFF = "0";
    static final String CMD_ON = "1";

    /**
     * Each flag is a distinct power of two from 1 to 128, so flags combine with | and test with &
     * without overlapping. For example, BLUETOOTH_POWER | BLUETOOTH_AUTO_CONNECT = 2 | 8 = 10, and
     * (10 & 8) != 0 is true while (10 & 4) == 0. All eight set give 255, which still fits in eight
     * bits.
     */
    static class Options {
        // bluetooth option bit flags
        static final int BLUETOOTH_TOGGLE = 1;                  // 00000001
        static final int BLUETOOTH_POWER = 2;                   // 00000010
        static final int BLUETOOTH_POWER_MESSAGE = 4;           // 00000100
        static final int BLUETOOTH_AUTO_CONNECT = 8;            // 00001000
        static final int BLUETOOTH_AUTO_POWER_ON = 16;          // 00010000
        static final int BLUETOOTH_AUTO_POWER_OFF = 32;         // 00100000
        static final int BLUETOOTH_BEEP_WARNING = 64;           // 01000000
        /**
         * If a combined value is narrowed to a Java byte, this top bit makes it negative: (byte)
         * 128 is -128 and (byte) 255 is -1. Widening it back needs & 0xFF to recover 128 or 255.
         */
        static final int BLUETOOTH_WAKEUP_NULLS = 128;          // 10000000
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // A - C
    ////////////////////////////////////////////////////////////////////////////////////////////
    static final String ACTIVATE_BLUETOOTH_CONNECTION = "bTC";
    /**
     * Codes starting "GRU" form the family whose names mention UHF, so a new UHF code should keep
     * that prefix and not reuse any existing suffix.
     */
    static final String AUTH_UHF_TAG = "GRUN";
    /**
     * Shares the "GFC" stem with GET_MEMORY_COFIGURATION "GFCG" and SET_MEMORY_COFIGURATION
     * "GFCS". The three differ only in the last letter, so they must be compared as whole strings.
     */
    static final String CONFIRM_MEMORY_CONFIGURATION_CHANGE = "GFCC";

    /////////////////////////////////////////////////////////////////////////////////////////////
    // D
    ////////////////////////////////////////////////////////////////////////////////////////////
    static final String DISABLE_ALL_BUTTONS = "GuS0";

    /////////////////////////////////////////////////////////////////////////////////////////////
    // E
    ////////////////////////////////////////////////////////////////////////////////////////////
    static final String ENABLE_ALL_BUTTONS = "GuS1";
    /**
     * The ENABLE_ codes pair with the IS_..._ENABLED queries by swapping one letter: "GfS"/"GfG",
     * "GkNS"/"GkNG", and "GESE"/"GEGE", where the 'S' or 'G' is the third character and not the
     * last.
     */
    static final String ENABLE_CURRENT_MFI_MODE = "GfS";
    static final String ENABLE_ENTER_KEY_FUNCTION = "GESE";
    static final String ENABLE_EXTEND_KEYPAD = "GESX";
    static final String ENABLE_KEYPAD = "GkNS";
    /**
     * The software-decoder family shares the "SWd" prefix, and "SWdS"
     * (SET_SOFTWARE_DECODER_SETTING) is a leading part of "SWdsaS", "SWdfmS" and "SWdpmS" apart
     * from letter case. Matching must therefore be exact and case-sensitive.
     */
    static final String ENABLE_SOFTWARE_DECODER_SEND_ALL = "SWdsaS";
    static final String ENABLE_UHF_BURST_MODE = "GRUf";
    /**
     * These download-mode codes and the version queries GET_ATMEGA_VERSION "Ib", GET_CCG2_VERSION
     * "Id", GET_BOOT_LOADER_VERSION "IB" and GET_FIRMWARE_BUILD "Iv" all start with 'I'. "Ib" and
     * "IB" differ only by case.
     */
    static final String ENTER_ATMEGA_DOWNLOAD_MODE = "Ia";
    static final String ENTER_CCG_DOWNLOAD_MODE = "Ic";
    static final String ENTER_DOWNLOAD_MODE = "IX";
    static final String ENTER_KDC_DOWNLOAD_MODE = "IT";
    static final String EXEC_UHF_SMART_HOPPING = "GRUH";

    /////////////////////////////////////////////////////////////////////////////////////////////
    // G
    ////////////////////////////////////////////////////////////////////////////////////////////
    static final String GET_AES_KEY = "GnMKG";
    /**
     * Differs from GET_AES_KEY "GnMKG" only by the case of the fourth letter. SET_AES_KEY "GnMKS"
     * and SET_AES_KEY_LENGTH "GnMkS" follow the same pattern, so any case-folding would merge key
     * and length.
     */
    static final String GET_AES_KEY_LENGTH = "GnMkG";
    static final String GET_AGE_VERIFY = "GVAG";
    static final String GET_AGING_TEST_ENABLE = "GyZSG";
    static final String GET_AGING_TEST_INTERVAL = "GyZTG";
    static final String GET_AGING_TEST_MODE = "GyZMG";
    static final String GET_AIM_ID_SETTING = "GEGA";
    /**
     * Shares the 'I' family with the download-mode codes, so sending the wrong neighbour enters a
     * mode instead of reading a version.
     */
    static final String GET_ATMEGA_VERSION = "Ib";
    static final String GET_AUTO_ERASE_SETTING = "GnEG";
    /**
     * This read code is the write code "GX" with a trailing '2'. GET_BEEPER_SETTING "Gb2",
     * GET_DISPLAY_PORT_CONNECTION_STATUS "GC2", GET_DISPLAY_SCROLL_ENABLE "GL2" and
     * GET_DISPLAY_PARTIAL_DATA_ACTION "Gpt2" pair with "Gb", "GC", "GL" and "Gpt" in the same way,
     * unlike the usual G/S suffix.
     */
    static final String GET_AUTO_MENU_EXIT = "GX2";
    static final String GET_AUTO_RECONNECT = "bTRG";
    static final String GET_AUTO_TRIGGER_MODE = "GtGM";
    static final String GET_AUTO_TRIGGER_REREAD_DELAY = "GtGD";
    /**
     * One-letter codes pair by case alone: "o"/"O", "u"/"U", "c"/"C", "h"/"H", "l"/"L", "t"/"T",
     * "z"/"Z" and "s"/"S". Upper- or lower-casing a code would therefore swap a read for a write.
     */
    static final String GET_BARCODE_OPTION = "o";
    /**
     * Single letters are also used without a pair, such as "B", "V", "M", "N", "W", "D", "F" and
     * "a", so every letter of the alphabet in either case may already be taken.
     */
    static final String GET_BATTERY_LEVEL = "B";
    static final String GET_BEEPER_ON_CONNECT = "GbCG";
    static final String GET_BEEPER_ON_SCAN = "GbSG";
    static final String GET_BEEPER_SETTING = "Gb2";
    static final String GET_BEEPER_VOLUME_SETTING = "Gb3";
    /**
     * The bluetooth auto-power timing codes pair by a final digit, not by G/S: "bT70" reads and
     * "bT71" writes the timeout, and "bTO0"/"bTO1" do the same for the delay. The letter 'O' in
     * "bTO" and the digit '7' in "bT7" are different characters.
     */
    static final String GET_BLUETOOTH_AUTO_POWER_OFF_TIMEOUT = "bT70";
    static final String GET_BLUETOOTH_AUTO_POWER_ON_DELAY = "bTO0";
    static final String GET_BLUETOOTH_DISCONNECT_BUTTON = "bTdG";
    static final String GET_BLUETOOTH_FIRMWARE_VERSION = "bTV";
    static final String GET_BLUETOOTH_MAC_ADDRESS = "bT9";
    /**
     * "bT0" is one character short of the two-digit codes above and differs from
     * SET_BLUETOOTH_POWER "bT1" only in its digit. The "bT" family also uses "bT2" through "bT6"
     * for single settings.
     */
    static final String GET_BLUETOOTH_OPTION = "bT0";
    static final String GET_BLUETOOTH_PROFILE = "bTcG";
    static final String GET_BOOT_LOADER_VERSION = "IB";
    static final String GET_BRIGHTNESS_LEVEL = "GMOG";
    static final String GET_CCG2_VERSION = "Id";
    static final String GET_CHARGING_KDC_STATUS = "GVb";
    static final String GET_CHARGING_PHONE_STATUS = "GhPG";
    static final String GET_CHARGING_PHONE_THRESHOLD = "GhTG";
    static final String GET_CONNECTION_MODE = "GhCG";
    static final String GET_CURRENT_DB_MEMORY_SIZE = "GFM";
    static final String GET_CURRENT_KDC_BUTTON_STATUS = "GuG";
    /**
     * The read and write codes for data format are unrelated strings: this one is "GnF" while
     * SET_DATA_FORMAT is "w". Neither can be derived from the other by the G/S rule.
     */
    static final String GET_DATA_FORMAT = "GnF";
    static final String GET_DATA_PREFIX = "GEGP";
    static final String GET_DATA_PROCESS_MODE = "u";
    static final String GET_DATA_SUFFIX = "GEGS";
    static final String GET_DATE_TIME = "c";
    /**
     * GET_DISPLAY_FORMAT "GYG" is the write code "GY" plus 'G', with no 'S' form for the write.
     */
    static final String GET_DISPLAY_FORMAT = "GYG";
    static final String GET_DISPLAY_PARTIAL_DATA_ACTION = "Gpt2";
    static final String GET_DISPLAY_PORT_CONNECTION_STATUS = "GC2";
    static final String GET_DISPLAY_SCROLL_ENABLE = "GL2";
    static final String GET_DUPLICATE_CHECK = "GnDG";
    /**
     * "Gx" is distinct from GET_BATTERY_LEVEL "B"; the two share no prefix.
     */
    static final String GET_EXTENDED_BATTERY_LEVEL = "Gx";
    static final String GET_FIRMWARE_BUILD = "Iv";
    static final String GET_FIRMWARE_VERSION = "V";
    static final String GET_GPS_AUTO_POWER_OFF_TIMEOUT = "GG7G";
    static final String GET_GPS_POWER_MODE = "GG6G";
    static final String GET_HANDSHAKE_MODE = "h";
    static final String GET_HHP_MENU_BARCODE_STATE = "GnBG";
    static final String GET_HIBERNATION_TIMEOUT = "GPHG";
    static final String GET_HID_AUTO_LOCK_TIME = "GHTG";
    static final String GET_HID_CONTROL_CHARATER_MODE = "GnCG";
    static final String GET_HID_INITIAL_DELAY = "GndBG";
    static final String GET_HID_INTER_CHARATER_DELAY = "GndCG";
    static final String GET_HID_KEYBOARD_LAYOUT = "GHKG";
    static final String GET_HID_REPLACEMENT_CHAR_OF_CONTROL_CHAR = "GHRG";
    static final String GET_IMAGE_CAPTURE_SETTING = "GIMG";
    static final String GET_IMAGE_FORMAT = "GIFG";
    static final String GET_IMAGE_PIXEL_DEPTH = "GIDG";
    static final String GET_IMMEDIATE_SLEEP_AFTER_SCAN = "GySG";
    static final String GET_IOS_AUTHENTICACTION_CHIP_INSTALLED_OR_NOT = "Gi";
    /**
     * Pairs with SET_KDC_MODE "GKS" by the usual last-letter swap.
     */
    static final String GET_KDC_MODE = "GKG";
    static final String GET_LANGUAGE = "GnOLG";
    static final String GET_LED_BRIGHTNESS_LEVEL = "GnkG";
    static final String GET_LED_CONTROL_MODE = "GnlG";
    static final String GET_LOW_BATTERY_POWER_OFF_ENABLE = "GyPG";
    static final String GET_MEMORY_COFIGURATION = "GFCG";
    static final String GET_MEMORY_LEFT = "GnS1";
    static final String GET_MINIMUM_BARCODE_LENGTH = "l";
    static final String GET_MODEL_FEATURES = "IC";
    static final String GET_MSR_CARD_TYPE = "GnMYG";
    static final String GET_MSR_DATA_ENCRYPT_MODE = "GnMEG";
    static final String GET_MSR_DATA_TYPE = "GnMDG";
    static final String GET_MSR_ERROR_BEEP = "GnMBG";
    static final String GET_MSR_PARTIAL_DATA_ACTION = "GnMPTG";
    static final String GET_MSR_PARTIAL_DATA_LENGTH = "GnMPLG";
    static final String GET_MSR_PARTIAL_DATA_START_POSITION = "GnMPOG";
    static final String GET_MSR_SENTINEL_ENABLE = "GnMIG";
    static final String GET_MSR_TRACK_SELECTION = "GnMTG";
    static final String GET_MSR_TRACK_SEPARATOR = "GnMSG";
    static final String GET_NFC_DATA_FORMAT = "GRDG";
    static final String GET_NFC_EXTENDED_FORMAT = "GRfG";
    /**
     * Starts with "GR" like the other NFC codes but ends in 'N' rather than 'G', and is not a
     * read/write pair with any code here.
     */
    static final String GET_NFC_INSTALLED = "GRQN";
    static final String GET_NFC_POWER_ENABLE = "GRNG";
    static final String GET_NFC_UID_ONLY_ENABLE = "GRFG";
    /**
     * "N" is upper case and has no lower-case partner in this class.
     */
    static final String GET_NUMBER_STORED_BARCODE = "N";
    static final String GET_PARTIAL_DATA_ACTION = "GEGT";
    static final String GET_PARTIAL_DATA_LENGTH = "GEGL";
    static final String GET_PARTIAL_DATA_START_POSITION = "GEGO";
    static final String GET_POWER_ON_BEEP = "GbPG";
    static final String GET_SCAN_IF_CONNECTED = "GnsG";
    static final String GET_SCAN_KEY_EVENT = "GVEG";
    static final String GET_SCAN_TIMEOUT = "t";
    /**
     * The "bTS" family numbers its settings 1 to 7 in the fourth character and puts G or S last.
     * Because "bTS1" (SET_CONFIRM_TO_SEND_ENABLE) is the leading part of "bTS1G" and "bTS1S", a
     * prefix test on "bTS1" would also hit GET_SD_FINDING_RANGE.
     */
    static final String GET_SD_FINDING_BEEP = "bTS3G";
    static final String GET_SD_FINDING_CUSTOM_KEY_DATA = "bTS7G";
    static final String GET_SD_FINDING_HOST_ALERT = "bTS2G";
    static final String GET_SD_FINDING_RANGE = "bTS1G";
    static final String GET_SD_FINDING_SECURITY = "bTS6G";
    static final String GET_SD_FINDING_STORE = "bTS5G";
    static final String GET_SD_FINDING_VIBRATOR = "bTS4G";
    static final String GET_SECURITY_LEVEL = "z";
    static final String GET_SERIAL_NUMBER = "M";
    static final String GET_SLEEP_TIMEOUT = "GnTG";
    static final String GET_SOFTWARE_DECODER_SETTING = "SWdG";
    /**
     * "p" and GET_STORED_BARCODE_ALL "P" differ only by case yet name one item against all items.
     */
    static final String GET_STORED_BARCODE = "p";
    static final String GET_STORED_BARCODE_ALL = "P";
    static final String GET_SYMBOLOGY = "s";
    /**
     * GET_TERMINATION_CHARACTER "GTG" and SET_TERMINATION_CHARACTER "GTS" are codes in their own
     * right, separate from the CMD_ terminator strings at the top.
     */
    static final String GET_TERMINATION_CHARACTER = "GTG";
    static final String GET_TEST_DATA_SIZE = "GoBG";
    /**
     * Most UHF reads end in 'G' after a distinguishing letter whose case matters: "GRUsG" and
     * "GRUSG" would be different codes, and SET_UHF_UNTRACEABLE is "GRUS".
     */
    static final String GET_UHF_ACTIVE_READ_MODE = "GRUsG";
    static final String GET_UHF_AUTO_SESSION_CONTROL = "GRUkG";
    static final String GET_UHF_AUTO_SESSION_CONTROL_TIMEOUT = "GRUjG";
    static final String GET_UHF_BEEP_COUNT = "GRUcG";
    static final String GET_UHF_BURST_MODE = "GRUBG";
    static final String GET_UHF_CHARGING_PHONE = "GRUpG";
    static final String GET_UHF_DATA_FORMAT = "GRUDG";
    static final String GET_UHF_DATA_TYPE = "GRUMG";
    static final String GET_UHF_DUPLICATE_CHECK = "GRUdG";
    static final String GET_UHF_KEY_EVENT = "GRUGG";
    /**
     * GET_UHF_MODULE_ID "GRUq", GET_UHF_MODULE_TYPE "GRUm" and GET_UHF_MODULE_VERSION "GRUv" have
     * no G/S suffix and no write partner.
     */
    static final String GET_UHF_MODULE_ID = "GRUq";
    static final String GET_UHF_MODULE_TYPE = "GRUm";
    static final String GET_UHF_MODULE_VERSION = "GRUv";
    static final String GET_UHF_OPERATION_MODE = "GROG";
    static final String GET_UHF_POWER = "GRUPG";
    static final String GET_UHF_POWER_LEVEL = "GRUAG";
    static final String GET_UHF_POWER_LEVEL_EX = "GRUIG";
    static final String GET_UHF_POWER_OFF_TIME = "GRUFG";
    static final String GET_UHF_POWER_ON_TIME = "GRUOG";
    static final String GET_UHF_POWER_TIMEOUT = "GRUzG";
    static final String GET_UHF_QUERY_PARAM = "GRUYG";
    static final String GET_UHF_READ_MODE = "GRRG";
    static final String GET_UHF_READ_TID_ADDRESS = "GRUJG";
    static final String GET_UHF_READ_TID_LENGTH = "GRUXG";
    static final String GET_UHF_READ_TIMEOUT = "GRUtG";
    static final String GET_UHF_REGION = "GRUCG";
    static final String GET_UHF_SELECT_PARAM = "GRUEG";
    static final String GET_UHF_SMART_HOPPING_ENABLE = "GRUhG";
    static final String GET_UHF_STOP_ACTIVE_READ_MODE = "GRUoG";
    static final String GET_UHF_STORE_DATA = "GRUrG";
    /**
     * "GRUK" differs from SET_UHF_TAG_LOCK "GRUL" and the other four-letter UHF codes only in the
     * last letter.
     */
    static final String GET_UHF_TAG_LIST = "GRUK";
    static final String GET_USB_MODE = "GnUG";
    static final String GET_VIBRATOR = "GnVG";
    /**
     * The Wi-Fi family shares the prefix "Gw"; "GwQ" for installation status is the one member
     * without a G/S suffix.
     */
    static final String GET_WIFI_AP_PASSCODE = "GwAPG";
    static final String GET_WIFI_AP_SSID = "GwASG";
    static final String GET_WIFI_AUTO_CONNECT = "GwCG";
    static final String GET_WIFI_CERTIFICATION = "GwSCG";
    static final String GET_WIFI_INSTALLATION_STATUS = "GwQ";
    static final String GET_WIFI_POWER = "GwPG";
    static final String GET_WIFI_PROTOCOL = "GwSLG";
    static final String GET_WIFI_SERVER_IP_ADDRESS = "GwSIG";
    static final String GET_WIFI_SERVER_PAGE = "GwSPG";
    static final String GET_WIFI_SERVER_PORT_NUMBER = "GwSNG";
    static final String GET_WIFI_SERVER_URL_ADDRESS = "GwSUG";
    static final String GET_WIFI_SSL = "GwSSG";

    /////////////////////////////////////////////////////////////////////////////////////////////
    // I
    ////////////////////////////////////////////////////////////////////////////////////////////
    static final String IS_CURRENT_MFI_MODE_ENABLED = "GfG";
    static final String IS_ENTER_KEY_FUNCTION_ENABLED = "GEGE";
    static final String IS_EXTEND_KEYPAD_ENABLED = "GEGX";
    static final String IS_KEYPAD_ENABLED = "GkNG";
    static final String IS_MFI_AUTH_CHIP_INSTALLED = "bTi";
    /**
     * "IDV" begins with 'I' like the version and download codes, so it belongs to no G/S pair.
     */
    static final String IS_MRZ_SYMBOLOGY_SUPPORTED = "IDV";
    static final String IS_MSRIC_MODULE_ATTACHED = "GnIQ";
    /**
     * Differs from SELECT_UHF_TAG "GRUT" and the other "GRU" four-letter codes only in the last
     * character.
     */
    static final String IS_UHF_MODULE_ATTACHED = "GRUQ";

    /////////////////////////////////////////////////////////////////////////////////////////////
    // K
    ////////////////////////////////////////////////////////////////////////////////////////////
    static final String KILL_UHF_TAG = "GRUZ";

    /////////////////////////////////////////////////////////////////////////////////////////////
    // R
    ////////////////////////////////////////////////////////////////////////////////////////////
    static final String READ_TEST_DATA = "GoBP";
    /**
     * READ_UHF_TAG_MEMORY "GRUR" and WRITE_UHF_TAG_MEMORY "GRUW" differ in one letter, so a
     * swapped constant would write instead of read.
     */
    static final String READ_UHF_TAG_MEMORY = "GRUR";

    /////////////////////////////////////////////////////////////////////////////////////////////
    // S
    ////////////////////////////////////////////////////////////////////////////////////////////
    static final String SELECT_UHF_TAG = "GRUT";
    /**
     * From here the SET_ codes mirror the GET_ codes above where a pair exists, keeping the same
     * prefix and changing the trailing 'G' to 'S'.
     */
    static final String SET_AES_KEY = "GnMKS";
    static final String SET_AES_KEY_LENGTH = "GnMkS";
    static final String SET_AGE_VERIFY = "GVAS";
    static final String SET_AGING_TEST_ENABLE = "GyZSS";
    static final String SET_AGING_TEST_INTERVAL = "GyZTS";
    static final String SET_AGING_TEST_MODE = "GyZMS";
    static final String SET_AIM_ID_SETTING = "GESA";
    static final String SET_AUTO_ERASE_SETTING = "GnES";
    static final String SET_AUTO_MENU_EXIT = "GX";
    /**
     * Pairs with GET_AUTO_RECONNECT "bTRG".
     */
    static final String SET_AUTO_RECONNECT = "bTRS";
    static final String SET_AUTO_TRIGGER_MODE = "GtSM";
    static final String SET_AUTO_TRIGGER_REREAD_DELAY = "GtSD";
    /**
     * Upper-case partner of GET_BARCODE_OPTION "o".
     */
    static final String SET_BARCODE_OPTION = "O";
    static final String SET_BEEPER_ON_CONNECT = "GbCS";
    static final String SET_BEEPER_ON_SCAN = "GbSS";
    /**
     * "Gb" is the leading part of "Gb2", "Gb3", "GbV" and the "GbC", "GbS" and "GbP" pairs, so it
     * cannot be told apart from them by prefix.
     */
    static final String SET_BEEPER_SETTING = "Gb";
    static final String SET_BEEPER_VOLUME_HIGH = "GbV";
    /**
     * Holds the same "bTC" as ACTIVATE_BLUETOOTH_CONNECTION, so the two names produce identical
     * strings, and editing one leaves the other unchanged.
     */
    static final String SET_BLUETOOTH_ACTIVATE_CONNECTION = "bTC";
    static final String SET_BLUETOOTH_AUTO_CONNECT = "bT3";
    static final String SET_BLUETOOTH_AUTO_POWER_OFF = "bT5";
    static final String SET_BLUETOOTH_AUTO_POWER_OFF_TIMEOUT = "bT71";
    static final String SET_BLUETOOTH_AUTO_POWER_ON = "bT4";
    static final String SET_BLUETOOTH_AUTO_POWER_ON_DELAY = "bTO1";
    static final String SET_BLUETOOTH_BEEP_WARNING = "bT6";
    static final String SET_BLUETOOTH_DISCONNECT_BUTTON = "bTdS";
    static final String SET_BLUETOOTH_MAC_ADDRESS = "bTD";
    /**
     * Master and slave modes share "bTA" and differ by the final digit, '1' here and '0' in
     * SET_BLUETOOTH_SLAVE_MODE.
     */
    static final String SET_BLUETOOTH_MASTER_MODE = "bTA1";
    static final String SET_BLUETOOTH_PAIRING = "bT2";
    static final String SET_BLUETOOTH_PIN = "bTE";
    static final String SET_BLUETOOTH_PIN2 = "bTP";
    static final String SET_BLUETOOTH_POWER = "bT1";
    /**
     * The power-off message has fixed disable and enable codes ending in CMD_OFF and CMD_ON
     * digits, so no separate value is appended.
     */
    static final String SET_BLUETOOTH_POWER_OFF_MESSAGE_DISABLE = "bT80";
    static final String SET_BLUETOOTH_POWER_OFF_MESSAGE_ENABLE = "bT81";
    static final String SET_BLUETOOTH_PROFILE = "bTc";
    static final String SET_BLUETOOTH_SLAVE_MODE = "bTA0";
    static final String SET_BLUETOOTH_TOGGLE = "bTHA";
    /**
     * Same strings as SET_LEADING_NULL_BYTES_DISABLE and SET_LEADING_NULL_BYTES_ENABLE
     * ("bTW0"/"bTW1"); the two name pairs are interchangeable.
     */
    static final String SET_BLUETOOTH_WAKEUP_NULL_DISABLE = "bTW0";
    static final String SET_BLUETOOTH_WAKEUP_NULL_ENABLE = "bTW1";
    static final String SET_BRIGHTNESS_LEVEL = "GMOS";
    static final String SET_BUTTON_LOCK = "GB";
    static final String SET_CHARGING_PHONE_STATUS = "GhPS";
    static final String SET_CHARGING_PHONE_THRESHOLD = "GhTS";
    /**
     * "bTS0" and "bTS1" share the "bTS" prefix with the SD-finding family, and "bTS1" is a leading
     * part of "bTS1G" and "bTS1S".
     */
    static final String SET_CONFIRM_TO_SEND_DISABLE = "bTS0";
    static final String SET_CONFIRM_TO_SEND_ENABLE = "bTS1";
    static final String SET_CONNECTION_MODE = "GhCS";
    static final String SET_CUSTOM_BEEP_TONE = "GMBC";
    static final String SET_CUSTOM_VIBRATION = "GMVC";
    /**
     * Lower-case "w" writes data format while GET_DATA_FORMAT is "GnF".
     */
    static final String SET_DATA_FORMAT = "w";
    static final String SET_DATA_PREFIX = "GESP";
    static final String SET_DATA_PROCESS_MODE = "U";
    static final String SET_DATA_SUFFIX = "GESS";
    /**
     * Upper-case partner of GET_DATE_TIME "c".
     */
    static final String SET_DATE_TIME = "C";
    static final String SET_DISCONNECT_NOTIFICATION = "bTX";
    /**
     * "GMd" and SET_DISPLAY_BITMAP_AFTER_CLEAR "GMD" differ only by case.
     */
    static final String SET_DISPLAY_BITMAP = "GMd";
    static final String SET_DISPLAY_BITMAP_AFTER_CLEAR = "GMD";
    /**
     * Shares "GMC" with no other code; the trailing '0' is fixed in the string.
     */
    static final String SET_DISPLAY_CLEAR = "GMC0";
    static final String SET_DISPLAY_FORMAT = "GY";
    static final String SET_DISPLAY_MESSAGE = "GMT";
    static final String SET_DISPLAY_MESSAGE_AND_GET_CONFIRM = "GMQ";
    static final String SET_DISPLAY_MESSAGE_DURATION = "GMS";
    static final String SET_DISPLAY_MESSAGE_FONT_SIZE = "GMf";
    static final String SET_DISPLAY_MESSAGE_TEXT_ATTRIBUTE = "GMR";
    static final String SET_DISPLAY_PARTIAL_DATA_ACTION = "Gpt";
    static final String SET_DISPLAY_PARTIAL_DATA_LENGTH = "Gpl";
    static final String SET_DISPLAY_PARTIAL_DATA_START_POSITION = "Gps";
    static final String SET_DISPLAY_PORT_CONNECTION_STATUS = "GC";
    /**
     * "GM" is the leading part of every "GM..." display, LED and beep code, such as "GMT", "GMQ",
     * "GMOS" and "GMB1".
     */
    static final String SET_DISPLAY_POSITION = "GM";
    static final String SET_DISPLAY_SCROLL = "GL";
    static final String SET_DUPLICATE_CHECK = "GnDS";
    /**
     * "e" erases the last stored item and "E" erases memory, so lower- versus upper-case decides
     * how much is cleared.
     */
    static final String SET_ERASE_LAST_STORED_DATA = "e";
    static final String SET_ERASE_MEMORY = "E";
    static final String SET_FACTORY_DEFAULT = "F";
    /**
     * Failure and success alert beeps end in '0' and '1' after "GMB", while SET_CUSTOM_BEEP_TONE
     * is "GMBC" with the same stem.
     */
    static final String SET_FAILURE_ALERT_BEEP = "GMB0";
    /**
     * Finish and start synchronization differ by the final digit, "GS0" against "GS1".
     */
    static final String SET_FINISH_SYNCHRONIZATION = "GS0";
    static final String SET_GPS_AUTO_POWER_OFF = "GG5";
    static final String SET_GPS_AUTO_POWER_OFF_TIMEOUT = "GG7S";
    static final String SET_GPS_BYPASS_DATA_MODE = "GG2";
    static final String SET_GPS_MODULE_POWER = "GG1";
    static final String SET_GPS_MODULE_RESET = "GG3";
    static final String SET_GPS_POWER_MODE = "GG6S";
    static final String SET_GPS_SIGNAL_ACQUIRING_TEST = "GG4";
    static final String SET_HANDSHAKE_MODE = "H";
    static final String SET_HHP_MENU_BARCODE_STATE = "GnBS";
    static final String SET_HIBERNATION_TIMEOUT = "GPHS";
    static final String SET_HID_AUTO_LOCK_TIME = "GHTS";
    static final String SET_HID_CONTROL_CHARATER_MODE = "GnCS";
    static final String SET_HID_INITIAL_DELAY = "GndBS";
    static final String SET_HID_INTER_CHARATER_DELAY = "GndCS";
    static final String SET_HID_KEYBOARD_LAYOUT = "GHKS";
    static final String SET_HID_REPLACEMENT_CHAR_OF_CONTROL_CHAR = "GHRS";
    /**
     * Image capture uses fixed "GIMS0"/"GIMS1" codes, while GET_IMAGE_CAPTURE_SETTING reads with
     * "GIMG".
     */
    static final String SET_IMAGE_CAPTURE_DISABLE = "GIMS0";
    static final String SET_IMAGE_CAPTURE_ENABLE = "GIMS1";
    static final String SET_IMAGE_FORMAT = "GIFS";
    static final String SET_IMAGE_PIXEL_DEPTH = "GIDS";
    static final String SET_IMAGE_SNAP_SHIP = "GINH";
    static final String SET_IMMEDIATE_SLEEP_AFTER_SCAN = "GySS";
    static final String SET_KDC_MODE = "GKS";
    static final String SET_LANGUAGE = "GnOLS";
    /**
     * Identical strings to SET_BLUETOOTH_WAKEUP_NULL_DISABLE and _ENABLE; see the note there.
     */
    static final String SET_LEADING_NULL_BYTES_DISABLE = "bTW0";
    static final String SET_LEADING_NULL_BYTES_ENABLE = "bTW1";
    static final String SET_LED_BRIGHTNESS_LEVEL = "GnkS";
    static final String SET_LED_CONTROL_MODE = "GnlS";
    /**
     * "GML" sits in the display "GM" family, while SET_LED_STATE_EX "GnlL" shares "Gnl" with the
     * LED control-mode pair "GnlG"/"GnlS".
     */
    static final String SET_LED_STATE = "GML";
    static final String SET_LED_STATE_EX = "GnlL";
    static final String SET_LOCK_DATE_TIME_CHANGE = "GD";
    static final String SET_LOCK_PARTIAL_DISPLAY_MENU_ENTRY = "Gpm";
    static final String SET_LOW_BATTERY_POWER_OFF_ENABLE = "GyPS";
    static final String SET_MEMORY_COFIGURATION = "GFCS";
    /**
     * "GW1" sets a menu password and "GW0" (SET_MENU_PASSWORD_NONE) clears it; the two differ only
     * in the digit.
     */
    static final String SET_MENU_PASSWORD = "GW1";
    static final String SET_MENU_PASSWORD_NONE = "GW0";
    /**
     * Upper-case partner of GET_MINIMUM_BARCODE_LENGTH "l".
     */
    static final String SET_MINIMUM_BARCODE_LENGTH = "L";
    static final String SET_MSRIC_DATA = "GnIA";
    static final String SET_MSR_CARD_TYPE = "GnMYS";
    static final String SET_MSR_DATA_ENCRYPT_MODE = "GnMES";
    static final String SET_MSR_DATA_TYPE = "GnMDS";
    static final String SET_MSR_ERROR_BEEP = "GnMBS";
    static final String SET_MSR_PARTIAL_DATA_ACTION = "GnMPTS";
    static final String SET_MSR_PARTIAL_DATA_LENGTH = "GnMPLS";
    static final String SET_MSR_PARTIAL_DATA_START_POSITION = "GnMPOS";
    static final String SET_MSR_SENTINEL_ENABLE = "GnMIS";
    static final String SET_MSR_TRACK_SELECTION = "GnMTS";
    static final String SET_MSR_TRACK_SEPARATOR = "GnMSS";
    static final String SET_NFC_DATA_FORMAT = "GRDS";
    static final String SET_NFC_DATA_INTO_TAG = "GRW";
    static final String SET_NFC_EXTENDED_FORMAT = "GRfS";
    static final String SET_NFC_POWER_ENABLE = "GRNS";
    static final String SET_NFC_UID_ONLY = "GRFS";
    static final String SET_PARTIAL_DATA_ACTION = "GEST";
    static final String SET_PARTIAL_DATA_LENGTH = "GESL";
    static final String SET_PARTIAL_DATA_START_POSITION = "GESO";
    static final String SET_POWER_ON_BEEP = "GbPS";
    static final String SET_SCAN_BUTTON_LOCK = "GNS";
    static final String SET_SCAN_IF_CONNECTED = "GnsS";
    static final String SET_SCAN_KEY_EVENT = "GVES";
    /**
     * Upper-case partner of GET_SCAN_TIMEOUT "t".
     */
    static final String SET_SCAN_TIMEOUT = "T";
    static final String SET_SD_FINDING_BEEP = "bTS3S";
    static final String SET_SD_FINDING_CUSTOM_KEY_DATA = "bTS7S";
    static final String SET_SD_FINDING_HOST_ALERT = "bTS2S";
    static final String SET_SD_FINDING_RANGE = "bTS1S";
    static final String SET_SD_FINDING_SECURITY = "bTS6S";
    static final String SET_SD_FINDING_STORE = "bTS5S";
    static final String SET_SD_FINDING_VIBRATOR = "bTS4S";
    /**
     * Upper-case partner of GET_SECURITY_LEVEL "z".
     */
    static final String SET_SECURITY_LEVEL = "Z";
    static final String SET_SLEEP_TIMEOUT = "GnTS";
    static final String SET_SOFTWARE_DECODER_FULL_MATCHING = "SWdfmS";
    static final String SET_SOFTWARE_DECODER_PARTIAL_MATCHING = "SWdpmS";
    static final String SET_SOFTWARE_DECODER_SETTING = "SWdS";
    /**
     * "D" stands alone; no lower-case "d" code exists here.
     */
    static final String SET_SOFTWARE_TRIGGER = "D";
    static final String SET_START_SYNCHRONIZATION = "GS1";
    static final String SET_SUCCESS_ALERT_BEEP = "GMB1";
    /**
     * Upper-case partner of GET_SYMBOLOGY "s", and a different string from the "S" suffix used in
     * multi-letter write codes.
     */
    static final String SET_SYMBOLOGY = "S";
    static final String SET_TERMINATION_CHARACTER = "GTS";
    static final String SET_TEST_DATA_SIZE = "GoBS";
    static final String SET_UHF_ACTIVE_READ_MODE = "GRUsS";
    static final String SET_UHF_AUTO_SESSION_CONTROL = "GRUkS";
    static final String SET_UHF_AUTO_SESSION_CONTROL_TIMEOUT = "GRUjS";
    static final String SET_UHF_BEEP_COUNT = "GRUcS";
    static final String SET_UHF_BURST_MODE = "GRUBS";
    /**
     * Lower-case "a" has no "A" partner; it is the only one-letter code whose name mentions UHF.
     */
    static final String SET_UHF_CANCEL_READING = "a";
    static final String SET_UHF_CHARGING_PHONE = "GRUpS";
    static final String SET_UHF_DATA_FORMAT = "GRUDS";
    static final String SET_UHF_DATA_TYPE = "GRUMS";
    static final String SET_UHF_DUPLICATE_CHECK = "GRUdS";
    static final String SET_UHF_KEY_EVENT = "GRUGS";
    static final String SET_UHF_OPERATION_MODE = "GROS";
    static final String SET_UHF_POWER = "GRUPS";
    static final String SET_UHF_POWER_LEVEL = "GRUAS";
    static final String SET_UHF_POWER_LEVEL_EX = "GRUIS";
    static final String SET_UHF_POWER_OFF_TIME = "GRUFS";
    static final String SET_UHF_POWER_ON_TIME = "GRUOS";
    static final String SET_UHF_POWER_TIMEOUT = "GRUzS";
    static final String SET_UHF_QUERY_PARAM = "GRUYS";
    static final String SET_UHF_READ_MODE = "GRRS";
    static final String SET_UHF_READ_TID_ADDRESS = "GRUJS";
    static final String SET_UHF_READ_TID_LENGTH = "GRUXS";
    static final String SET_UHF_READ_TIMEOUT = "GRUtS";
    static final String SET_UHF_REGION = "GRUCS";
    static final String SET_UHF_SELECT_PARAM = "GRUES";
    static final String SET_UHF_SMART_HOPPING_ENABLE = "GRUhS";
    static final String SET_UHF_STOP_ACTIVE_READ_MODE = "GRUoS";
    static final String SET_UHF_STORE_DATA = "GRUrS";
    /**
     * Tag lock, untraceable and user read/write mode are write-only codes in the "GRU" family,
     * with no 'G' counterpart.
     */
    static final String SET_UHF_TAG_LOCK = "GRUL";
    static final String SET_UHF_UNTRACEABLE = "GRUS";
    static final String SET_UHF_USER_READ_WRITE_MODE = "GRUUS";
    static final String SET_USB_MODE = "GnUS";
    static final String SET_VIBRATOR = "GnVS";
    static final String SET_WIFI_AP_PASSCODE = "GwAPS";
    static final String SET_WIFI_AP_SSID = "GwASS";
    static final String SET_WIFI_AUTO_CONNECT = "GwCS";
    static final String SET_WIFI_CERTIFICATION = "GwSCS";
    static final String SET_WIFI_POWER = "GwPS";
    static final String SET_WIFI_PROTOCOL = "GwSLS";
    static final String SET_WIFI_SERVER_IP_ADDRESS = "GwSIS";
    static final String SET_WIFI_SERVER_PAGE = "GwSPS";
    static final String SET_WIFI_SERVER_PORT_NUMBER = "GwSNS";
    static final String SET_WIFI_SERVER_URL_ADDRESS = "GwSUS";
    /**
     * Last of the Wi-Fi write codes; each one matches a "Gw...G" read above.
     */
    static final String SET_WIFI_SSL = "GwSSS";

    /////////////////////////////////////////////////////////////////////////////////////////////
    // S
    ////////////////////////////////////////////////////////////////////////////////////////////
    static final String START_KDC_DOWNLOAD = "HH";

    /////////////////////////////////////////////////////////////////////////////////////////////
    // W
    ////////////////////////////////////////////////////////////////////////////////////////////
    static final String WAKEUP = "W";
    /**
     * One letter away from READ_UHF_TAG_MEMORY "GRUR".
     */
    static final String WRITE_UHF_TAG_MEMORY = "GRUW";

    // Bytes
    private static final byte HEX_STX = 0x03;
    /**
     * HEX_STX and HEX_ETX are the only bytes that differ between HEX_LOCK and HEX_UNLOCK, which
     * makes them the whole distinction between the two codes.
     */
    private static final byte HEX_ETX = 0x02;
    private static final byte HEX_K = 0x4B;
    /**
     * HEX_F and HEX_K open both byte arrays in the same order.
     */
    private static final byte HEX_F = 0x0F;

    /**
     * Private arrays reach other code only through the two Strings built from them below.
     */
    private static final byte[] HEX_LOCK = new byte[]{HEX_F, HEX_K, HEX_STX};
    private static final byte[] HEX_UNLOCK = new byte[]{HEX_F, HEX_K, HEX_ETX};

    // must follow the byte arrays they are built from
    static final String SET_COMMAND_LOCK = new String(HEX_LOCK);
    /**
     * new String(byte[]) decodes with the platform default charset, so these two values are not
     * compile-time constants and are set only when the class initializes, in textual order. The
     * byte arrays therefore have to be declared before these lines, or the build breaks.
     */
    static final String SET_COMMAND_UNLOCK = new String(HEX_UNLOCK);
}
