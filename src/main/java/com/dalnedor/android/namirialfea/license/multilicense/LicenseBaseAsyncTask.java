/*
 * Base class for background license tasks that run on AsyncTask. Subclasses provide doInBackground
 * and produce a LicenseTaskEndStatus, which this class passes to an optional listener on the main
 * thread. If a task ends with ERROR_LICENSE_NOT_FOUND, onPostExecute first removes the stored
 * multi-license data for the task's license code. writeLicenseData turns a server license row into
 * JSON, clears older stored entries, saves the new data with its key and root material, and then
 * reads the certificate back to confirm the result.
 */
package com.dalnedor.android.namirialfea.license.multilicense;

import android.content.Context;
import android.os.AsyncTask;

import com.dalnedor.android.namirialfea.license.ILicenseService;
import com.dalnedor.android.namirialfea.license.LicenseEngine;
import com.dalnedor.android.namirialfea.license.wsclient.license.mrjLicSeLicenseRowData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Package-private and abstract because doInBackground is not implemented here. The fields service,
 * licenseCode and promoCode are package-private so subclasses and classes in the same package can
 * read and set them.
 */
abstract class LicenseBaseAsyncTask extends AsyncTask<Void, Void, LicenseTaskEndStatus> {

    private static int opState = 0;
    private static int opCounter = 1;
    ILicenseService service;
    String licenseCode;
    String promoCode;
    private OnLicenseTaskEndListener listener;
    protected Context mContext;
    /**
     * Uses the same offset, mask and length as getPlatformName, so both give the same interned
     * text.
     */
    private final String platformName = decodeString(0, '\u485a', 11).intern();
    private static char[] keyChars = new char[0];
    private static long keyMask = 588516463725701864L;

    /**
     * The listener is stored through setOnLicenseTaskEndListener rather than assigned directly, so
     * both paths store it the same way.
     */
    LicenseBaseAsyncTask(final Context context, ILicenseService service,
                         OnLicenseTaskEndListener listener) {
        this.service = service;
        this.mContext = context;
        setOnLicenseTaskEndListener(listener);
    }


    /**
     * getVerMajor, getVerMinor and getVerPatch return the constants 3, 1 and 8, which together
     * form the version 3.1.8.
     */
    protected int getVerMajor() {
        opState = (opCounter + 19) % 128;
        return 3;
    }

    protected int getVerMinor() {
        opCounter = (opState + 117) % 128;
        return 1;
    }

    protected int getVerPatch() {
        int step = opCounter + 117;
        opState = step % 128;
        if (step % 2 != 0) {
            throw new NullPointerException();
        }
        return 8;
    }

    protected final String getPlatformName() {
        opState = (opCounter + 21) % 128;
        final String platformName = decodeString(0, '\u485a', 11).intern();
        int step = opCounter + 41;
        opState = step % 128;
        if (step % 2 != 0) {
            throw new ArithmeticException();
        }
        return platformName;
    }

    /**
     * Runs on the main thread once the background work has finished. endStatus must not be null,
     * because equals is called on it.
     */
    protected void onPostExecute(LicenseTaskEndStatus endStatus) {

        if (endStatus.equals(LicenseTaskEndStatus.ERROR_LICENSE_NOT_FOUND)) {
            opState = (opCounter + 123) % 128;
            final LicenseManager manager = LicenseManager.getInstance();
            // If licenseCode was never set, no cleanup is done. The cleanup uses the code returned
            // by the stored License rather than the field, and it is skipped when the manager has
            // no license for that code.
            if (licenseCode != null) {
                final License license = manager.getLicense(mContext, licenseCode);
                if (license != null) {
                    opState = (opCounter + 115) % 128;
                    LicenseEngine.cleanMultiLicense(mContext, license.getLicenseCode());
                }
            }
        }
        // The listener is optional. It is notified after the cleanup above, so it sees the storage
        // state with any stale license already removed.
        if (listener != null) {
            listener.onEnd(endStatus);
        }
        super.onPostExecute(endStatus);
    }

    protected void setOnLicenseTaskEndListener(OnLicenseTaskEndListener listener) {
        opCounter = (opState + 73) % 128;
        this.listener = listener;
    }

    /**
     * Returns true only when the save succeeds and, after the save, both the stored certificate
     * brand and the certificate for this license code are non-null and non-empty. For example, a
     * successful save with brand "X" and certificate "" returns false. A JSONException from put is
     * passed on to the caller.
     */
    protected boolean writeLicenseData(mrjLicSeLicenseRowData dataLicenseDataResponse,
                                       String encrypteredPrivateKey,String encodedDalnedorRoot)
            throws JSONException {
        boolean isLicenseDataStoredSuccessfully;
        boolean hasCertificate = false;
        // Each key is decoded from the next slice of the shared key table. Every offset equals the
        // previous offset plus the previous length, for example 0+11=11, 11+9=20 and 20+11=31,
        // which ends at 413+10=423. Changing one length shifts every key that follows it.
        JSONObject objectWrite = new JSONObject();
        objectWrite.put(decodeString(11, '\uee20', 9).intern(), dataLicenseDataResponse.getMachineID());
        objectWrite.put(decodeString(20, '\ueef6', 11).intern(), dataLicenseDataResponse.getCode());
        objectWrite.put(decodeString(31, '\ud616', 10).intern(), dataLicenseDataResponse.getDealerCode());
        objectWrite.put(decodeString(41, '\u4d50', 9).intern(), dataLicenseDataResponse.getPromoCode());
        objectWrite.put(decodeString(50, '\0', 5).intern(), dataLicenseDataResponse.getwfnzBrandPrefix());
        objectWrite.put(decodeString(55, '\u10c8', 17).intern(), dataLicenseDataResponse.getwfnzSubscriptioState());
        objectWrite.put(decodeString(72, '\0', 6).intern(), dataLicenseDataResponse.getFrozen());
        objectWrite.put(decodeString(78, '\0', 4).intern(), dataLicenseDataResponse.getNote());
        objectWrite.put(decodeString(82, '\0', 8).intern(), dataLicenseDataResponse.getUserName());
        objectWrite.put(decodeString(90, '\0', 16).intern(), dataLicenseDataResponse.getUserSocialNumber());
        objectWrite.put(decodeString(106, '\0', 15).intern(), dataLicenseDataResponse.getUserCompanyName());
        objectWrite.put(decodeString(121, '\ufcaf', 14).intern(), dataLicenseDataResponse.getUserCompanyVAT());
        objectWrite.put(decodeString(135, '\0', 15).intern(), dataLicenseDataResponse.getUserMailAddress());
        objectWrite.put(decodeString(150, '\0', 18).intern(), dataLicenseDataResponse.getUserMailPECAddress());
        objectWrite.put(decodeString(168, '\0', 20).intern(), dataLicenseDataResponse.getUserResidenceAddress());
        objectWrite.put(decodeString(188, '\ud0cb', 20).intern(), dataLicenseDataResponse.getUserResidenceZipCode());
        objectWrite.put(decodeString(208, '\ude4d', 17).intern(), dataLicenseDataResponse.getUserResidenceCity());
        objectWrite.put(decodeString(225, '\0', 21).intern(), dataLicenseDataResponse.getUserResidenceProvince());
        objectWrite.put(decodeString(246, '\u1bde', 20).intern(), dataLicenseDataResponse.getUserResidenceCountry());
        objectWrite.put(decodeString(266, '\0', 8).intern(), dataLicenseDataResponse.getUserTels());
        objectWrite.put(decodeString(274, '\u59de', 8).intern(), dataLicenseDataResponse.getUserNote());
        objectWrite.put(decodeString(282, '\0', 11).intern(), dataLicenseDataResponse.getInvoiceName());
        objectWrite.put(decodeString(293, '\0', 10).intern(), dataLicenseDataResponse.getInvoiceVAT());
        objectWrite.put(decodeString(303, '\0', 14).intern(), dataLicenseDataResponse.getInvoiceMailPEC());
        objectWrite.put(decodeString(317, '\u9c03', 14).intern(), dataLicenseDataResponse.getInvoiceAddress());
        objectWrite.put(decodeString(331, '\u149f', 14).intern(), dataLicenseDataResponse.getInvoiceZipCode());
        objectWrite.put(decodeString(345, '\u725b', 11).intern(), dataLicenseDataResponse.getInvoiceCity());
        objectWrite.put(decodeString(356, '\udcad', 15).intern(), dataLicenseDataResponse.getInvoiceProvince());
        objectWrite.put(decodeString(371, '\u6285', 14).intern(), dataLicenseDataResponse.getInvoiceCountry());
        objectWrite.put(decodeString(385, '\0', 11).intern(), dataLicenseDataResponse.getInvoiceTels());
        objectWrite.put(decodeString(396, '\0', 11).intern(), dataLicenseDataResponse.getInvoiceNote());
        objectWrite.put(decodeString(407, '\u7029', 6).intern(), dataLicenseDataResponse.getwfnzSubscriptioDateEndUTCEpoch());
        // Records the local write time in epoch milliseconds next to the server fields.
        objectWrite.put(decodeString(413, '\u90e3', 10).intern(), System.currentTimeMillis());

        String encodedLicenseData = objectWrite.toString();
        // This local variable hides the licenseCode field. Storage is keyed by the code in the
        // server response, not by the code the task was started with.
        String licenseCode = dataLicenseDataResponse.getCode();
        final LicenseManager manager = LicenseManager.getInstance();
        /// clean multilicense
        if (manager.isMultiLicense()) {
            int step = opCounter + 119;
            opState = step % 128;
            LicenseEngine.cleanMultiLicense(mContext.getApplicationContext(), licenseCode);
            if (step % 2 != 0) {
                throw new NullPointerException();
            }
        }
        else {
            LicenseEngine.cleanAllMultiLicenses(mContext.getApplicationContext());
        }

        // Data, encrypted private key and root are saved together under licenseCode. The brand and
        // certificate below are read back from storage rather than taken from the inputs.
        isLicenseDataStoredSuccessfully = LicenseEngine.saveMultiLicense(mContext.getApplicationContext(), licenseCode, encodedLicenseData,
                encrypteredPrivateKey, encodedDalnedorRoot);
        String multiCertificateBrand = LicenseEngine.getMultiCertificateBrand(mContext.getApplicationContext(), licenseCode);
        String multiCertificate = LicenseEngine.getMultiCertificate(mContext.getApplicationContext(), licenseCode);
        if (multiCertificateBrand != null) {
            opCounter = (opState + 31) % 128;
            // An empty brand counts as missing, the same as null. The certificate is checked only
            // once the brand is present.
            if (!multiCertificateBrand.equals("") && multiCertificate != null) {
                int step = opCounter + 7;
                opState = step % 128;
                if (step % 2 != 0) {
                    multiCertificate.equals("");
                    throw new NullPointerException();
                }
                if (!multiCertificate.equals("")) {
                    hasCertificate = true;
                }
            }
        }
        // The non-short-circuit & evaluates both flags. Since they are already computed booleans,
        // the result is the same as with &&.
        return isLicenseDataStoredSuccessfully & hasCertificate;
    }

    // Decodes an obfuscated string stored in keyChars
    private static String decodeString(int offset, char tempChar, int size) {
        // Builds the output from keyChars[offset + i] for each i. offset + size must stay within
        // keyChars, or indexing throws ArrayIndexOutOfBoundsException.
        char[] bigString = new char[size];
        opCounter = (opState + 63) % 128;
        int i = 0;
        while (i < size) {
            int step = opState + 35;
            opCounter = step % 128;
            if (step % 2 == 0) {
                bigString[i] = (char) (((keyChars[i + offset] ^ ((long) i | keyMask)) * (long) tempChar));
                i += 39;
                continue;
            }
            // Each character mixes the table value with its index times keyMask and with tempChar,
            // and the char cast keeps only the low 16 bits of the long result.
            bigString[i] = (char) (((keyChars[i + offset] ^ ((long) i * keyMask)) ^
                    (long) tempChar));
            i++;
        }
        // The callers apply intern() to the result, so repeated decodes of the same key share one
        // String instance.
        String decoded = new String(bigString);
        int step = opState + 69;
        opCounter = step % 128;
        if (step % 2 == 0) {
            throw new NullPointerException();
        }
        return decoded;
    }

}
