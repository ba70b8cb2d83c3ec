/*
 * Reads and writes the app language ("langapps") and the last device language ("lastdevicelang")
 * in AppConfig. An empty stored language, "DEVICE" or "AUTO" means the device locale is used.
 */
package com.belsaro.mdc.android.app;

import android.util.Log;

import com.belsaro.android.lib.util.StringUtils;

import java.util.Locale;

public class AppLang {

    private static final String TAG = "APP_LANG";
    private static AppLang instance;

    private AppLang() {
    }

    public static AppLang getInstance() {
        if (instance == null)
            instance = new AppLang();

        return instance;
    }

    public boolean isOverrideDefaultLang() {
        String storedLang = AppConfig.getInstance().getStringValue("langapps");
        return !storedLang.isEmpty() && (!storedLang.equalsIgnoreCase("DEVICE")) && (!storedLang.equalsIgnoreCase("AUTO"));
    }

    public String getLang() {

        String storedLang = AppConfig.getInstance().getStringValue("langapps");
        // Falls back to the device language in upper case; for example, "it" becomes "IT".
        if (storedLang.isEmpty() || storedLang.equalsIgnoreCase("DEVICE") || storedLang.equalsIgnoreCase("AUTO"))
            storedLang = StringUtils.trim(Locale.getDefault().getLanguage()).toUpperCase();

        Log.d(TAG, "getLang " + storedLang);
        return storedLang;
    }

    /**
     * Trims the input, then stores it and returns true only if it is non-empty and differs,
     * ignoring case, from the stored value. So "en" with "EN" stored returns false and keeps "EN".
     */
    public boolean setLang(String newLang) {
        Log.d(TAG, "setLang " + newLang);

        newLang = StringUtils.trim(newLang);
        String storedLang = AppConfig.getInstance().getStringValue("langapps");
        if (!newLang.isEmpty()) {
            if (!newLang.equalsIgnoreCase(storedLang)) {
                AppConfig.getInstance().setValue("langapps", newLang);
                return true;
            }
        }

        return false;

    }

    public String getLastLang() {
        String lastDeviceLang = AppConfig.getInstance().getStringValue("lastdevicelang");
        return lastDeviceLang;
    }

    /**
     * Uses the same rules as setLang, applied to "lastdevicelang".
     */
    public boolean setLastLang(String lastLang) {
        lastLang = StringUtils.trim(lastLang);
        String storedLastLang = AppConfig.getInstance().getStringValue("lastdevicelang");
        if (!lastLang.isEmpty()) {
            if (!lastLang.equalsIgnoreCase(storedLastLang)) {
                AppConfig.getInstance().setValue("lastdevicelang", lastLang);
                return true;
            }
        }

        return false;

    }

}
