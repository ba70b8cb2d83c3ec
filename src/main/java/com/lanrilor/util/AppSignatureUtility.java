package com.lanrilor.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

/**
 * Checks that an agent app is signed with one of the certificates the SDK accepts, so that the app
 * binds only to the genuine agent.
 */
public final class AppSignatureUtility {
    private static final String TAG = "AppSignatureUtility";

    private AppSignatureUtility() {
    }

    /**
     * True when the installed package has a signing certificate that is one of the allowed ones
     * (base64 of the DER certificate).
     */
    @SuppressWarnings("deprecation")
    public static boolean isAnchorAppAllowed(String packageName, Context context, String[] allowedSignatures) {
        // Any null argument rejects the package instead of throwing.
        if (packageName == null || context == null || allowedSignatures == null) {
            return false;
        }

        Signature[] signatures;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            signatures = info.signatures;
            // On Android P and later, an empty legacy signature list falls back to signing info,
            // which gives the signers of the APK contents.
            if ((signatures == null || signatures.length == 0) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
                signatures = info.signingInfo != null ? info.signingInfo.getApkContentsSigners() : null;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, packageName + " is not installed");
            return false;
        }

        // The array can still be null here when no signing info is present.
        if (signatures == null) {
            return false;
        }

        for (Signature signature : signatures) {
            // NO_WRAP gives one line with no newlines, to compare with the allowed strings. Those
            // are trimmed before comparing; the computed value is not.
            String encoded = Base64.encodeToString(signature.toByteArray(), Base64.NO_WRAP);
            for (String allowed : allowedSignatures) {
                // One matching signer is enough, and null entries in the allowed list are skipped.
                if (allowed != null && allowed.trim().equals(encoded)) {
                    return true;
                }
            }
        }

        Log.w(TAG, packageName + " is not signed with an accepted certificate");
        return false;
    }
}
