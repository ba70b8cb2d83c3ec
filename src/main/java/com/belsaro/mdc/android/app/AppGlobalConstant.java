/*
 * Holds fixed app settings as public static final values: preference and session keys, folder and
 * file names, timeouts, size and length limits, intent extra keys and URI command words, and int
 * codes for screen orientation, sync mode, guest access, activation and printer type. There is no
 * state and there are no methods. Each value is a compile-time constant, so Java inlines it into
 * the classes that read it, and those callers must be recompiled when it changes.
 */
package com.belsaro.mdc.android.app;

/**
 * WARNING: Do not do string translation of this file
 *
 */
public class AppGlobalConstant {

    // Settings
    public static final String DEF_MDC_APP_SESSION = "com.belsaro.mdc.android.app.DEF_MDC_APP_SESSION";
    /**
     * Keep this string stable, since anything stored or looked up under this name is found only by
     * the exact same value.
     */
    public static final String SHARED_PREFERENCES_CONSTANT_NAME = "com.belsaro.mdc.android.gui.ibmobile.data";

    // Numero massimo di chiamate per il Recupero Password al giorno
    public static final int MAX_RECOVER_PASSWORD_REQUEST_PER_DAY = 3;

    // Costanti app
    public static final String APPSDATA_SUBFOLDER_NAME = "appsdata";
    public static final String TMP_SUBFOLDER_NAME = "tmp";
    /**
     * Both values are in milliseconds: 5000 is five seconds to connect and 3000 is three seconds
     * to read.
     */
    public static final int DEF_NTP_CONNECTION_TIMEOUT_MS = 5000;
    public static final int DEF_NTP_READ_TIMEOUT_MS = 3000;
    /**
     * Together these give an 800 by 600 capture size, a 4:3 ratio.
     */
    public static final int DEF_CAPTURE_PHOTO_WIDTH = 800;
    public static final int DEF_CAPTURE_PHOTO_HEIGHT = 600;
    public static final int PROFILE_PHOTO_SIZE = 300;
    public static final String REMOTE_RESOURCE_BASE_FOLDER_NAME = "resources";
    public static final String HTML_PANEL_DEBUG_FILE_NAME = "htmlpanel.html";
    /**
     * 512 * 1024 is folded at compile time to 524288 bytes, well inside the int range.
     */
    public static final int DEF_MEDIA_SEGMENT_FILE_SIZE_BYTES = 512 * 1024; // 512 KB

    // Orientamento forzato dello schermo
    public static final int FORCE_SCREEN_ORIENTATION_NONE = 0;
    /**
     * The orientation codes are plain ints 0, 1 and 2, so nothing but their distinct values keeps
     * them apart.
     */
    public static final int FORCE_SCREEN_ORIENTATION_PORTRAIT = 1;
    public static final int FORCE_SCREEN_ORIENTATION_LANDSCAPE = 2;

    // Costanti sync
    public static final String DEF_SYNC_SERVER_URL = "";
    /**
     * Writes allow 10000 ms (ten seconds), while reads and connects each allow 60000 ms (one
     * minute).
     */
    public static final int DEF_SYNC_SERVER_WRITE_TIMEOUT_MS = 10000;
    public static final int DEF_SYNC_SERVER_READ_TIMEOUT_MS = 60000;
    public static final int DEF_SYNC_SERVER_CONNECTION_TIMEOUT_MS = 60000;
    public static final int SYNC_MODE_MANUAL = 0;
    public static final int SYNC_MODE_AUTO_END_COLLECTION_YES = 1;
    public static final int SYNC_MODE_AUTO_END_COLLECTION_NO = 2;

    // Tipi di accesso guest B2C
    public static final int B2C_GUEST_TYPE_DISABLED = 0;
    /**
     * The guest codes run from 0 to 3, and 0 marks the feature as disabled.
     */
    public static final int B2C_GUEST_TYPE_GUEST_ONLY = 1;
    public static final int B2C_GUEST_TYPE_BECOME_A_USER = 2;
    public static final int B2C_GUEST_TYPE_USER_WITH_AUTO_LOGOUT = 3;

    // Tipi di attivazione riconosciuti
    public static final int ACTIVATION_CODE_TYPE_CODE = 1;
    /**
     * The activation codes start at 1, so 0 is not one of them.
     */
    public static final int ACTIVATION_CODE_TYPE_EMAIL_AND_PASSWORD = 2;
    public static final int ACTIVATION_CODE_TYPE_EMAIL_AND_ACTIVATIONPRODUCT = 3;

    // Limiti di ricerca e lunghezza delle risposte
    public static final int LIMIT_SEARCH_RECORD = 300;
    /**
     * These limits count characters, not bytes.
     */
    public static final int MAX_CHAR_OF_NAME_AND_SURNAME = 40;
    public static final int MAX_CHAR_OF_TEXT_ANSWER = 250;
    public static final int MAX_CHAR_OF_MULTILINE_TEXT_ANSWER = 500;
    public static final int MAX_CHAR_OF_INTEGER_ANSWER = 20;
    public static final int MAX_CHAR_OF_DECIMAL_ANSWER = 20;
    public static final int MAX_CHAR_OF_GRID_ITEM_TEXT_ANSWER = 250;
    public static final int MAX_CHAR_OF_GRID_ITEM_MEMO_ANSWER = 500;
    public static final int MAX_CHAR_OF_GRID_ITEM_INTEGER_ANSWER = 20;
    public static final int MAX_CHAR_OF_GRID_ITEM_DECIMAL_ANSWER = 20;

    // Cartella e file di sistema
    public static final String ANDROID_ASSET_MDCSCRIPT_FOLDER_NAME = "/android_asset/mdcscript/";
    public static final int JS_API_LEVEL = 20;

    // Modalita' di start dell'icona MDC
    public static final String KEY_EXTRA_START_INTENT_USER = "mdcintentextrauser";
    /**
     * Extra keys must match the sender's keys exactly, since a lookup with a different string
     * finds nothing.
     */
    public static final String KEY_EXTRA_START_INTENT_PWD = "mdcintentextrapwd";
    public static final String KEY_EXTRA_START_INTENT_IDQ = "mdcintentidq";
    public static final String KEY_EXTRA_START_INTENT_REQUIRED_ADMIN_ACCESS = "mdcintentextraadminaccess";
    public static final String KEY_EXTRA_START_INTENT_SESSION_TIMEOUT = "mdcintentextratimeout";
    public static final String KEY_EXTRA_START_INTENT_CACHE_EXTAPP_MAP = "EXTAPP_GLOBALCACHE";
    /**
     * Each value is the same as the keyword it names.
     */
    public static final String KEY_EXTRA_START_INTENT_CACHE_EXTAPP_PARAM1 = "PARAM1"; // Parola chiave PARAM1
    public static final String KEY_EXTRA_START_INTENT_CACHE_EXTAPP_PARAM2 = "PARAM2"; // Parola chiave PARAM2
    public static final String KEY_EXTRA_START_INTENT_CACHE_EXTAPP_PARAM3 = "PARAM3"; // Parola chiave PARAM3

    // Parametri di avvio per lanciare l'app in modalita' IntentFilter con uri su comunicazione esterna
    public static final String INTENT_FILTER_COMMAND_LOGIN = "login";
    /**
     * Lowercase command and parameter words for the URI start path.
     */
    public static final String INTENT_FILTER_COMMAND_OPEN = "open";
    public static final String INTENT_FILTER_PARAMS_USERNAME = "username";
    public static final String INTENT_FILTER_PARAMS_PASSWORD = "password";
    public static final String INTENT_FILTER_PARAMS_IDQ = "idq";

    // Generale
    public static final int VACUUM_EVERY_SYNC_ALLDATA_COUNT = 10;
    /**
     * 300 ms is the gap the name ties to double clicks.
     */
    public static final int PREVENT_DOUBLE_CLICK_DELAY_MS = 300;
    public static final int MAX_SYNC_USAGE_LIST_SIZE = 20;
    /**
     * 10000 meters is ten kilometers.
     */
    public static final int DEF_MAX_DISTANCE_METERS_OF_SHOW_RECORD_IN_MAPS = 10000;

    /**
     * The printer type codes run from 1 to 5, with no code for 0.
     */
    public static final int PRINTER_TYPE_CUSTOM_SPRINT = 1;
    public static final int PRINTER_TYPE_ZEBRA_CPCL = 2;
    public static final int PRINTER_TYPE_CUSTOM_MYPRINT = 3;
    public static final int PRINTER_TYPE_TSC = 4;
    public static final int PRINTER_TYPE_INTERMEC_CPCL = 5;

}
