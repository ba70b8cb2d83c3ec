/*
 * Gson-mapped application configuration holding per-venue menu info, translations, app settings,
 * venue images and logging config. The getters hand back the parsed maps themselves. getAppSetting
 * turns a setting's text into a Boolean, Float or String.
 */
package com.quadarix.mapssdk;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

public class AppConfig implements MPModelBase{

    public static final String APP_SETTING_DEFAULT_VENUE = "defaultVenue";
    public static final String APP_SETTING_COUNTRY_CODE = "countryCode";
    public static final String APP_SETTING_TITLE = "title";
    public static final String APP_SETTING_FEED_BACK_URL = "feedbackUrl";
    public static final String APP_SETTING_POSITIONING_DISABLED = "positioningDisabled";
    public static final String APP_SETTING_POI_GROUPING = "poiGrouping";
    public static final String APP_SETTING_POI_HIDE_ON_OVERLAP = "poiHideOnOverlap";
    public static final String APP_SETTING_HIDE_FAB_BUTTON = "hideFabMenu";
    public static final String APP_SETTING_HIDE_TRAVEL_MODE_SELECTOR = "hideTravelModeSelector";

    @SerializedName("menuInfo")
    private HashMap<String, ArrayList<MenuInfo>> menuInfo;

    @SerializedName("translations")
    private HashMap<String, String> translations;

    @SerializedName("appSettings")
    private HashMap<String, String> appSettings;

    @SerializedName("venueImages")
    private HashMap<String, String> venueImages;

    @SerializedName("logConfig")
    LoggingConfig mLoggingConfig;

    public ArrayList<MenuInfo> getMenuInfo(String venueId) {
        // A null venueId returns null without touching the map. An unknown venue id also gives
        // null through HashMap.get.
        return (venueId != null) ? menuInfo.get(venueId) : null;
    }

    public HashMap<String, String> getTranslations() {
        return translations;
    }

    public HashMap<String, String> getAppSettings() {
        return appSettings;
    }

    public HashMap<String, String> getVenueImages() { return venueImages; }

    @Deprecated
    public Object getAppSetting(String key) {
        // A null or empty key returns null before the map is read.
        if(TextUtils.isEmpty(key)){
            return null;
        }

        // A missing key gives null, which the emptiness check below turns into a null return.
        String val = appSettings.get(key);

        if(TextUtils.isEmpty(val)){
            return null;
        }

        // Only literal booleans become a Boolean, so numeric values can reach the Float parse
        if ("true".equalsIgnoreCase(val) || "false".equalsIgnoreCase(val)) {
            return Boolean.parseBoolean(val);
        }

        // For example, "12" becomes Float 12.0 and "1.5" becomes 1.5. "abc" throws
        // NumberFormatException, which is swallowed, so the raw string is returned.
        try {
            return Float.parseFloat(val);
        } catch(Exception ignored){}

        return val;
    }
}
