package com.dalnedor.android.namirialfea.license;

import android.content.Context;
import android.util.Log;

/**
 * The single-licence API (the app's first licence model, kept beside multilicense): one licence
 * per device, stored by {@link LicenseEngine} and fetched from the licence server by the
 * LicenseFetchTask family.
 */
public class License {

    private static final String TAG = "License";

    /** How a licence task ended. */
    public enum LicenseTaskEndStatus {
        OK,
        LICENSE_EXPIRED,
        LICENSE_FROZEN,
        ERROR_LICENSE_NOT_FOUND,
        ERROR_LICENSE_NOT_SAVED,
        ERROR_CERTIFICATE_NOT_FOUND,
        ERROR_CERTIFICATE_IS_EMPTY,
        ERROR_CERTIFICATE_BRAND_NOT_FOUND,
        ERROR_MIGRATION_NEW_ID_ALREADY_PRESENT,
        ERROR_NO_INTERNET_CONNECTION,
        ERROR_PERMISSION,
        ERROR_SERVER,
        ERROR_SERVER_OFFLINE,
        ERROR_UPDATE_USERNOTE
    }

    public interface OnLicenseTaskEndListener {
        void onLicenseTaskEnd(LicenseTaskEndStatus status);
    }

    private static License instance;

    private final Context context;

    private License(Context context) {
        this.context = context;
    }

    /**
     * The instance is created once; later calls ignore their context. The application context is
     * kept where one exists, so the singleton does not hold an activity.
     */
    public static synchronized License getInstance(Context context) {
        if (instance == null) {
            instance = new License(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /** The stored licence; its certificates are empty when there is none. */
    public LicenseData getLicenseData() {
        // The code stays null when the store can't be read or holds no code. LicenseData then
        // returns empty certificates.
        String code = null;
        try {
            LicenseEngine.activate(context);
            // Only the first stored code is used; any further codes are ignored.
            String[] codes = LicenseEngine.getMultiLicenseCodes(context);
            if (codes != null && codes.length > 0) {
                code = codes[0];
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "licence store not available", e);
        }
        return new LicenseData(code);
    }
}
