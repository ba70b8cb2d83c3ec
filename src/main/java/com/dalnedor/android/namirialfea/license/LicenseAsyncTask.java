/*
 * Runs a license operation in the background and reacts to its end status on the UI thread. A
 * not-found status clears every stored multi-license through LicenseEngine, and then the
 * registered listener is told the status. Subclasses supply doInBackground and use licenseService
 * and mContext. writeLicenseData lets them store a license row as JSON and learn whether both the
 * save and the stored certificate are in place. JSON keys and the platform name come from
 * decodeString, which slices a shared static character table, and most methods update the static
 * counters shared by all instances.
 */
package com.dalnedor.android.namirialfea.license;

import android.content.Context;
import android.os.AsyncTask;

import com.dalnedor.android.namirialfea.license.wsclient.license.mrjLicSeLicenseRowData;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LicenseAsyncTask extends AsyncTask<Void, Void, License.LicenseTaskEndStatus> {
    /**
     * Static and unsynchronized, so every instance and thread shares them; each write stores a sum
     * taken mod 128, which keeps them in 0..127 while they stay non-negative.
     */
    private static int opCounterA = 1;
    private static int opCounterB;
    /**
     * Each key and name decodeString builds is a slice of this table picked by offset and length,
     * so every slice requested must lie inside its bounds.
     */
    private static char[] decodeTable = {};
    private static long decodeKey = 2990249416339610242L;
    /**
     * May be null, in which case onPostExecute skips the callback.
     */
    private License.OnLicenseTaskEndListener taskEndListener;
    String label;
    private final String platformName = decodeString(11, 0, '\u7b81').intern();
    public ILicenseService licenseService;
    public Context mContext;


    /**
     * Routes the listener through the setter, so constructing an instance also advances
     * opCounterA.
     */
    public LicenseAsyncTask(Context context, ILicenseService licenseService, License.OnLicenseTaskEndListener onLicenseTaskEndListener) {
        this.licenseService = licenseService;
        this.mContext = context;
        this.setOnLicenseTaskEndListener(onLicenseTaskEndListener);
    }

    /**
     * The major value 3 is returned only when opCounterB + 113 is odd, so the result depends on
     * the parity of the shared counter.
     */
    public int getVerMajor() {
        int n = opCounterB;
        opCounterA = (n + 21) % 128;
        opCounterA = (n + 113) % 128;
        if ((n + 113) % 2 != 0) return 3;
        ((LicenseAsyncTask) null).superHashCode();
        throw null;
    }

    /**
     * Always returns 1; the second counter write overwrites the first.
     */
    public int getVerMinor() {
        int n = opCounterA;
        opCounterB = (n + 109) % 128;
        opCounterB = (n + 123) % 128;
        return 1;
    }

    public int getVerPatch() {
        int n = opCounterA;
        opCounterB = (n + 57) % 128;
        opCounterB = (n + 63) % 128;
        if ((n + 63) % 2 == 0) return 8;
        int n2 = 15 / 0;
        return 8;
    }

    /**
     * Interning makes repeated calls return the same String instance.
     */
    public final String getPlatformName() {
        int n = opCounterB + 73;
        opCounterA = n % 128;
        String name = decodeString(11, 0, '\u7b81').intern();
        int n2 = opCounterA + 89;
        opCounterB = n2 % 128;
        return name;
    }

    /**
     * A null status throws NullPointerException at the equals call. ERROR_LICENSE_NOT_FOUND clears
     * stored multi-licenses before the listener sees the status, and the superclass hook runs
     * last.
     */
    protected void onPostExecute(License.LicenseTaskEndStatus licenseTaskEndStatus) {
        boolean bl = licenseTaskEndStatus.equals(License.LicenseTaskEndStatus.ERROR_LICENSE_NOT_FOUND);
        if (bl) {
            int n = opCounterB + 121;
            opCounterA = n % 128;
            if (n % 2 == 0) {
                LicenseEngine.cleanAllMultiLicenses(this.mContext);
                throw null;
            }
            LicenseEngine.cleanAllMultiLicenses(this.mContext);
        }
        // Held in a local so the null check and the call use the same reference.
        License.OnLicenseTaskEndListener listener = this.taskEndListener;
        if (listener != null) {
            int n = opCounterA + 61;
            opCounterB = n % 128;
            listener.onLicenseTaskEnd(licenseTaskEndStatus);
            if (n % 2 != 0) {
                int n2 = 60 / 0;
            }
        }
        super.onPostExecute(licenseTaskEndStatus);
        int n = opCounterB + 95;
        opCounterA = n % 128;
        if (n % 2 != 0) return;
        ((LicenseAsyncTask) null).superHashCode();
        throw null;
    }

    /**
     * Accepts null, which turns off the end-of-task callback.
     */
    protected void setOnLicenseTaskEndListener(License.OnLicenseTaskEndListener onLicenseTaskEndListener) {
        int n = opCounterB;
        opCounterA = (n + 55) % 128;
        this.taskEndListener = onLicenseTaskEndListener;
        opCounterA = (n + 9) % 128;
    }

    /**
     * Puts each row field under its key, adds the current wall-clock milliseconds, clears the
     * stored multi-licenses and saves this JSON under the row's code. It reads the brand and
     * certificate back and returns true only if the save succeeded and both values are non-null
     * and non-empty. A JSONException from any put propagates before anything is cleared.
     */
    public boolean writeLicenseData(mrjLicSeLicenseRowData data, String certificateBrand, String certificate) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put(decodeString(9, 11, '\u04da').intern(), data.getMachineID());
        jSONObject.put(decodeString(11, 20, '\u6c53').intern(), data.getCode());
        jSONObject.put(decodeString(10, 31, '\u1777').intern(), data.getDealerCode());
        boolean certificatesPresent = false;
        jSONObject.put(decodeString(9, 41, '\0').intern(), data.getPromoCode());
        jSONObject.put(decodeString(5, 50, '\u1dd4').intern(), data.getwfnzBrandPrefix());
        jSONObject.put(decodeString(17, 55, '\uec04').intern(), data.getwfnzSubscriptioState());
        jSONObject.put(decodeString(6, 72, '\0').intern(), data.getFrozen());
        jSONObject.put(decodeString(4, 78, '\0').intern(), data.getNote());
        jSONObject.put(decodeString(8, 82, '\0').intern(), data.getUserName());
        jSONObject.put(decodeString(16, 90, '\uafba').intern(), data.getUserSocialNumber());
        jSONObject.put(decodeString(15, 106, '\0').intern(), data.getUserCompanyName());
        jSONObject.put(decodeString(14, 121, '\0').intern(), data.getUserCompanyVAT());
        jSONObject.put(decodeString(15, 135, '\0').intern(), data.getUserMailAddress());
        jSONObject.put(decodeString(18, 150, '\0').intern(), data.getUserMailPECAddress());
        jSONObject.put(decodeString(20, 168, '\0').intern(), data.getUserResidenceAddress());
        jSONObject.put(decodeString(20, 188, '\0').intern(), data.getUserResidenceZipCode());
        jSONObject.put(decodeString(17, 208, '\0').intern(), data.getUserResidenceCity());
        jSONObject.put(decodeString(21, 225, '\0').intern(), data.getUserResidenceProvince());
        jSONObject.put(decodeString(20, 246, '\0').intern(), data.getUserResidenceCountry());
        jSONObject.put(decodeString(8, 266, '\u4976').intern(), data.getUserTels());
        jSONObject.put(decodeString(8, 274, '\0').intern(), data.getUserNote());
        jSONObject.put(decodeString(11, 282, '\u6126').intern(), data.getInvoiceName());
        jSONObject.put(decodeString(10, 293, '\0').intern(), data.getInvoiceVAT());
        jSONObject.put(decodeString(14, 303, '\u0cc6').intern(), data.getInvoiceMailPEC());
        jSONObject.put(decodeString(14, 317, '\0').intern(), data.getInvoiceAddress());
        jSONObject.put(decodeString(14, 331, '\0').intern(), data.getInvoiceZipCode());
        jSONObject.put(decodeString(11, 345, '\0').intern(), data.getInvoiceCity());
        jSONObject.put(decodeString(15, 356, '\uf476').intern(), data.getInvoiceProvince());
        jSONObject.put(decodeString(14, 371, '\0').intern(), data.getInvoiceCountry());
        jSONObject.put(decodeString(11, 385, '\0').intern(), data.getInvoiceTels());
        jSONObject.put(decodeString(11, 396, '\u992d').intern(), data.getInvoiceNote());
        jSONObject.put(decodeString(6, 407, '\0').intern(), data.getwfnzSubscriptioDateEndUTCEpoch());
        jSONObject.put(decodeString(10, 413, '\u4b61').intern(), System.currentTimeMillis());
        String licenseJson = jSONObject.toString();
        // This runs before saveMultiLicense, so whatever it removes is gone even if the save then
        // fails.
        LicenseEngine.cleanAllMultiLicenses(this.mContext);
        String licenseCode = data.getCode();
        boolean saved = LicenseEngine.saveMultiLicense(this.mContext, licenseCode, licenseJson, certificateBrand, certificate);
        // Read back under the same code rather than taken from the arguments, so the result
        // reflects what storage holds.
        String savedBrand = LicenseEngine.getMultiCertificateBrand(this.mContext, licenseCode);
        String savedCertificate = LicenseEngine.getMultiCertificate(this.mContext, licenseCode);
        // Example: brand "A" with certificate "" leaves certificatesPresent false, so the method
        // returns false even when saved is true.
        if (savedBrand != null && !savedBrand.equals("") && savedCertificate != null) {
            int n = opCounterB + 11;
            opCounterA = n % 128;
            if (!savedCertificate.equals("")) {
                int n2 = opCounterA + 43;
                opCounterB = n2 % 128;
                certificatesPresent = true;
            } else {
                int n2 = opCounterA + 31;
                opCounterB = n2 % 128;
            }
        } else {
            int n = opCounterA + 31;
            opCounterB = n % 128;
        }
        // Both operands are already computed, so the non-short-circuit & gives the same result as
        // &&.
        return saved & certificatesPresent;
    }

    /*
     * Decodes an obfuscated string from the character table by XOR-ing each
     * entry with its index times the key and with the given mask.
     */
    private static String decodeString(int length, int offset, char mask) {
        int n = opCounterB + 45;
        opCounterA = n % 128;
        // A length of 0 skips the loop and returns an empty string; offset + length beyond the
        // table size throws ArrayIndexOutOfBoundsException.
        char[] chars = new char[length];
        int index = 0;
        while (index < length) {
            int n2 = opCounterA + 5;
            int n3 = opCounterB = n2 % 128;
            // The char cast keeps only the low 16 bits of the XOR with the long product; at index
            // 0 the product is 0, so only the mask alters the entry.
            chars[index] = (char) (int) (decodeTable[offset + index] ^ index * decodeKey ^ mask);
            index++;
            int n4 = n3 + 23;
            opCounterA = n4 % 128;
        }
        return new String(chars);
    }

    /**
     * Calls the superclass hashCode directly, so any override in a subclass is bypassed.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
