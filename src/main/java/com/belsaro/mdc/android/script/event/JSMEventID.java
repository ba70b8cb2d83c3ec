/*
 * Plain int event identifiers, matching the int eventId parameter of JSMEventListener.onJSMEvent,
 * are kept here as compile-time constants. Each area owns one block of a thousand. Ids inside a
 * block mostly step by ten, and related variants sit at offsets of one or five. Nothing checks
 * uniqueness, so a new value must be compared by hand against every constant, including those
 * declared out of numeric order.
 */
package com.belsaro.mdc.android.script.event;

public final class JSMEventID {

    /**
     * The private constructor blocks instantiation, since the class holds only static constants.
     */
    private JSMEventID(){}

    // 1 0 0 0
    // JSMUI
    public static final int EVENT_ID_JSMUI_SHOW_TOAST = 1000;

    /**
     * These ids step by ten from the toast id at 1000. 1040 is unused, so the panel ids resume at
     * 1050.
     */
    public static final int EVENT_ID_JSMUI_SHOW_MESSAGE = 1010;

    public static final int EVENT_ID_JSMUI_SHOW_MESSAGE_CALLBACK = 1020;

    public static final int EVENT_ID_JSMUI_SHOW_MESSAGE_CALLBACK_TIMEOUT = 1030;

    public static final int EVENT_ID_JSMUI_SHOW_JSPANEL = 1050;

    public static final int EVENT_ID_JSMUI_SHOW_JSPANEL_PERC = 1060;

    /**
     * The barcode panel variant sits one above its plain counterpart: 1060 plus 1 gives 1061. Hide
     * and write follow the same pattern at 1071 and 1081.
     */
    public static final int EVENT_ID_JSMUI_SHOW_BARCODE_JSPANEL_PERC = 1061;

    public static final int EVENT_ID_JSMUI_HIDE_JSPANEL = 1070;

    public static final int EVENT_ID_JSMUI_HIDE_BARCODE_JSPANEL = 1071;

    public static final int EVENT_ID_JSMUI_WRITE_JSPANEL = 1080;

    public static final int EVENT_ID_JSMUI_WRITE_BARCODE_JSPANEL = 1081;

    public static final int EVENT_ID_JSMUI_SELECT_ALL_CHECKBOX = 1090;

    public static final int EVENT_ID_JSMUI_UNSELECT_ALL_CHECKBOX_OR_RADIOBUTTON = 1100;

    public static final int EVENT_ID_JSMUI_SELECT_CHECKBOX_OR_RADIOBUTTON = 1110;

    public static final int EVENT_ID_JSMUI_UNSELECT_CHECKBOX_OR_RADIOBUTTON = 1120;

    public static final int EVENT_ID_JSMUI_SHOW_APP = 1130;

    public static final int EVENT_ID_JSMUI_SHOW_TG_DETAIL = 1140;

    public static final int EVENT_ID_JSMUI_REFRESH = 1150;

    public static final int EVENT_ID_JSMUI_NEXT = 1160;

    public static final int EVENT_ID_JSMUI_PREV = 1170;

    /**
     * 1171 sits one above PREV at 1170, inside the gap before 1180.
     */
    public static final int EVENT_ID_JSMUI_GO_TO_FORM = 1171;

    public static final int EVENT_ID_JSMUI_UPDATE_BADGE_COUNTER = 1180;

    /**
     * 1190 is skipped at this point because CAPTURE_CAMERA_BARCODE holds that slot, declared
     * further down.
     */
    public static final int EVENT_ID_JSMUI_RESTORE_SCROLL_POSITION = 1200;

    public static final int EVENT_ID_JSMUI_LOGOUT = 1210;

    public static final int EVENT_ID_JSMUI_SHOW_FORM_AS_DIALOG = 1220;

    /**
     * Closing the form dialog uses 1221, one above the show id 1220. The update and restore action
     * pair repeats this at 1250 and 1251.
     */
    public static final int EVENT_ID_JSMUI_CLOSE_FORM_DIALOG = 1221;

    public static final int EVENT_ID_JSMUI_SHARE_CONTENT = 1230;

    public static final int EVENT_ID_JSMUI_OPEN_CONTENT = 1240;

    public static final int EVENT_ID_JSMUI_UPDATE_ACTION = 1250;

    public static final int EVENT_ID_JSMUI_RESTORE_ACTION = 1251;

    public static final int EVENT_ID_JSMUI_SHOW_LOGIN_FORM = 1260;

    public static final int EVENT_ID_JSMUI_SET_HEADER_IMAGE_SVG = 1270;

            /**
             * This id uses an offset of five: 1270 plus 5 gives 1275, which keeps both header
             * image ids below the colour block at 1280.
             */
            public static final int EVENT_ID_JSMUI_SET_LEFT_HEADER_IMAGE_SVG = 1275;

    public static final int EVENT_ID_JSMUI_SET_PRIMARY_COLOR = 1280;

    /**
     * Accent colour is primary plus one. The app bar button colours likewise sit at 1291 and 1292,
     * beside the background at 1290.
     */
    public static final int EVENT_ID_JSMUI_SET_ACCENT_COLOR = 1281;

    public static final int EVENT_ID_JSMUI_SET_APPBAR_BACKGROUND_COLOR = 1290;

    public static final int EVENT_ID_JSMUI_SET_APPBAR_SELECTED_BUTTON_COLOR = 1291;

    public static final int EVENT_ID_JSMUI_SET_APPBAR_UNSELECTED_BUTTON_COLOR = 1292;

    public static final int EVENT_ID_JSMUI_SET_TOOLBAR_FOREGROUND_COLOR = 1300;

    public static final int EVENT_ID_JSMUI_ADD_BARCODE_OVERLAY = 1310;

    public static final int EVENT_ID_JSMUI_REMOVE_BARCODE_OVERLAY = 1320;

    public static final int EVENT_ID_JSMUI_CAPTURE_CAMERA_PICTURE = 1330;


    public static final int EVENT_ID_JSMUI_SET_SIGNATURE_BACKGROUND_TEXT = 1340;

    public static final int EVENT_ID_JSMUI_SET_KEEP_SCREEN_ON = 1350;

    public static final int EVENT_ID_JSMUI_SET_SECURE_SCREEN_ENABLED = 1360;

    /**
     * These are declared out of order. By value, 1190 and 1195 fall between UPDATE_BADGE_COUNTER
     * (1180) and RESTORE_SCROLL_POSITION (1200), so reading the file top to bottom misses them
     * when picking a free value.
     */
    public static final int EVENT_ID_JSMUI_CAPTURE_CAMERA_BARCODE = 1190;

    public static final int EVENT_ID_JSMUI_CLOSE_CAPTURE_CAMERA_BARCODE = 1195;

    // 2 0 0 0
    // JSMDC - Data Collection
    public static final int EVENT_ID_JSMDC_ABORT_COLLECTION = 2000;

    /**
     * Data collection ids step by ten from abort at 2000 up to 2060.
     */
    public static final int EVENT_ID_JSMDC_SET_FORM_TITLE = 2010;

    public static final int EVENT_ID_JSMDC_SET_APP_ICON = 2020;

    public static final int EVENT_ID_JSMDC_START_TIMER = 2030;

    public static final int EVENT_ID_JSMDC_STOP_TIMER = 2040;

    public static final int EVENT_ID_JSMDC_START_NFC_READER = 2050;

    public static final int EVENT_ID_JSMDC_STOP_NFC_READER = 2060;

    // 3 0 0 0
    // JSMLocation
    public static final int EVENT_ID_JSMLOCATION_ON_LOCATION = 3000;
    public static final int EVENT_ID_JSMLOCATION_ON_TIMEOUT = 3010;
    public static final int EVENT_ID_JSMLOCATION_SHOW_DEVICE_LOCATION_SETTINGS = 3020;
    public static final int EVENT_ID_JSMLOCATION_START_LOCATION_TRACKER = 3030;
    public static final int EVENT_ID_JSMLOCATION_STOP_LOCATION_TRACKER = 3040;

    // 4 0 0 0
    // JMSUtil
    public static final int EVENT_ID_JSMUTIL_START_SYNC = 4000;

        public static final int EVENT_ID_JSMUTIL_FIRE_HTML_PANEL_EVENT = 4010;

    // 5 0 0 0
    // JMSIntent
    public static final int EVENT_ID_JSMINTENT_BROADCASTRECEIVER = 5000;

    /**
     * These two carry the JSMUI prefix but take values 5010 and 5020 from the 5000 block, so a
     * search of the 1000 block alone will not find them.
     */
    public static final int EVENT_ID_JSMUI_SHOW_DOCUMENT = 5010;

    public static final int EVENT_ID_JSMUI_SHOW_GALLERY = 5020;

    // 6 0 0 0
    // JSMHealthDevice
    public static final int EVENT_ID_JSMHEALTHDEVICE_CONNECT = 6000;

    // 7 0 0 0
    // JSMBeacon
    public static final int EVENT_ID_JSMBEACON_SHOW_SETTING = 7000;

    // 8 0 0 0
    // JSMDeviceSensor
    public static final int EVENT_ID_JSMDEVICESENSOR_EVENT_CALLBACK = 8000;

    // 9 0 0 0
    // JSMConfig
    public static final int EVENT_ID_JSMCONFIG_SET_LANG = 9000;

    // A 0 0 0 = 10 0 0 0
    // JSMSync

    public static final int EVENT_ID_JSMSYNC_START_SYNC = 10000;

    /**
     * Live data start and stop follow the sync id 10000 at 10010 and 10020.
     */
    public static final int EVENT_ID_JSMSYNC_START_LIVE_DATA = 10010;

    public static final int EVENT_ID_JSMSYNC_STOP_LIVE_DATA = 10020;

    // B 0 0 0 = 11 0 0 0
    // JSMIndoorMap

    public static final int EVENT_ID_JSMINDOORMAP_SHOW_MAP = 11000;

    /**
     * Indoor map ids run from 11000 to 11050 in steps of ten, with close at 11010 directly after
     * show at 11000.
     */
    public static final int EVENT_ID_JSMINDOORMAP_CLOSE_MAP = 11010;

    public static final int EVENT_ID_JSMINDOORMAP_ADDPOI = 11020;

    public static final int EVENT_ID_JSMINDOORMAP_REMOVEPOI = 11030;

    public static final int EVENT_ID_JSMINDOORMAP_SHOWROUTE = 11040;

    public static final int EVENT_ID_JSMINDOORMAP_SHOWACTION = 11050;


    // C 0 0 0 = 12 0 0 0
    // ConduentPDA

    public static final int EVENT_ID_CONDUENTPDA_EVENT_CALLBACK = 12000;

}
