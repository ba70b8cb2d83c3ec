package com.dalnedor.android.namirialfea.license;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

/**
 * The stored licence of the single-licence API: the certificates saved with it by
 * {@link LicenseEngine}. Without a stored licence (or when the licence store can't be read) both
 * certificates are empty.
 */
public class LicenseData {

    private static final String TAG = "LicenseData";

    private final String licenseCode;

    LicenseData(String licenseCode) {
        this.licenseCode = licenseCode;
    }

    /** The signing certificate (PKCS#12 bytes) of the licence; empty without one. */
    public byte[] getCertificate(Context context) {
        // Without a code the store is never touched.
        if (licenseCode == null) {
            return new byte[0];
        }
        try {
            return decode(LicenseEngine.getMultiCertificate(context, licenseCode));
        } catch (RuntimeException e) {
            Log.e(TAG, "licence certificate not available", e);
            return new byte[0];
        }
    }

    /** The brand certificate (issuer of the signing certificate); empty without a licence. */
    public byte[] getCertificateBrand(Context context) {
        if (licenseCode == null) {
            return new byte[0];
        }
        try {
            return decode(LicenseEngine.getMultiCertificateBrand(context, licenseCode));
        } catch (RuntimeException e) {
            Log.e(TAG, "licence brand certificate not available", e);
            return new byte[0];
        }
    }

    private static byte[] decode(String base64) {
        // A null or empty stored value gives an empty array. Malformed Base64 makes Base64.decode
        // throw IllegalArgumentException, which the callers catch as a RuntimeException.
        return base64 == null || base64.isEmpty() ? new byte[0] : Base64.decode(base64, Base64.DEFAULT);
    }
}
