package com.belsaro.mdc.android.util;

import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.log.Logger;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;

/**
 * International dialling prefix of a country, from the libphonenumber metadata.
 */
public final class Iso2PhonePrefix {

    private static final String TAG = "ISO2_PHONE_PREFIX";
    private static PhoneNumberUtil sPhoneNumberUtil;

    private Iso2PhonePrefix() {
    }

    /**
     * @param iso2 ISO 3166-1 alpha-2 country code (e.g. "IT", case ignored)
     * @return the prefix with its plus sign (e.g. "+39"), or "" for an unknown country
     */
    public static synchronized String getPhone(String iso2) {
        try {
            // The instance is created once, on first use, and kept; the method's lock guards this
            // lazy start.
            if (sPhoneNumberUtil == null) sPhoneNumberUtil = PhoneNumberUtil.createInstance(App.getInstance());
            // Unknown or empty regions give 0, hence "". The code is trimmed and upper-cased
            // because region codes are upper-case.
            int code = sPhoneNumberUtil.getCountryCodeForRegion(iso2 == null ? "" : iso2.trim().toUpperCase());
            return code > 0 ? "+" + code : "";
        } catch (Exception e) {
            // Any failure is logged and treated like an unknown country.
            Logger.e(TAG, "getPhone " + iso2, e);
            return "";
        }
    }
}
