/*
 * Models one license parsed from a JSON string, holding the machine id, the license code, the
 * expiry, the last-update time, the subscription state and the frozen flag, and passing the user
 * and invoice fields to the inherited LicenseData setters. A static table of encoded characters is
 * built once; decodeString rebuilds from it every JSON key and both fallback certificates. isDemo
 * combines the frozen, expired and empty checks, and the certificate getters use it to choose
 * between certificates kept by LicenseEngine and the embedded ones. The recovery methods start a
 * LicenseLoadAsyncTask, and remove hands cleanup to LicenseEngine.
 */
package com.dalnedor.android.namirialfea.license.multilicense;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.dalnedor.android.namirialfea.license.LicenseEngine;
import com.dalnedor.android.namirialfea.license.LicenseServiceProvider;

import java.nio.ByteBuffer;
import java.util.Date;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public final class License extends LicenseData implements Removable
{
    // Encoded character table and mask used by decodeString
    private static char[] encodedChars;
    /**
     * Shared by every decodeString call, so it must be set before any key or certificate is
     * decoded.
     */
    private static long decodeMask;

    // Attributi
    private final long defaultWindow = 7 * 86400 * 1000; // 7 days ( 86400 sec = 1 day )

    private String machineId;
    private String licenseCode;
    private long expire;
    private long lastUpdate;
    private long maxOfflineMillis = defaultWindow;
    /**
     * A starting value of 1 means a new License is not expired until a parsed state of 0 or less
     * replaces it.
     */
    private int subscriptionState = 1;
    private int frozen = 0;

    static {
        // Any failure while building the table is rethrown unchanged through sneakyThrow, so it
        // surfaces from class initialisation.
        try {
            char[] chars = new char[5468];
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(chars, 0, 5468);
            encodedChars = chars;
            decodeMask = -8712294138330795073L;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public License()
    {
            this.expire = -1;
            this.lastUpdate = -1;
    }

    /**
     * The JSON keys are never written as plain text; each one comes from its own segment of the
     * encoded table.
     */
    public License(String o) throws JSONException
    {
        this.expire = -1;
        this.lastUpdate = -1;

        // The optX calls return "" or 0 for a missing key, so the -1 sentinels above are always
        // overwritten. A missing expiry gives 0, so getExpireDate returns null; a missing state
        // gives 0, so isExpired is true.
        JSONObject v = new JSONObject(o);
        String mac = v.optString(decodeString(0, '\0', 9).intern());
        long expire = v.optLong(decodeString(9, '\0', 6).intern());
        long lu = v.optLong(decodeString(15, '\u5f32', 10).intern());
        int ess = v.optInt(decodeString(25, '\ud19d', 17).intern());
        int frozen = v.optInt(decodeString(42, '\0', 6).intern());
        // Only the license code is required: getString throws JSONException when its key is
        // absent, and the constructor fails.
        String lic = v.getString(decodeString(48, '\0', 11).intern());
        String dealerCode = v.optString(decodeString(59, '\uf853', 10).intern());
        String brandCode = v.optString(decodeString(69, '\0', 9).intern());
        String brandName = v.optString(decodeString(78, '\u5a7c', 5).intern());
        v.optString(decodeString(83, '\0', 4).intern());
        String userName = v.optString(decodeString(87, '\0', 8).intern());
        String userSocialNumber = v.optString(decodeString(95, '\ua540', 16).intern());
        String userCompanyName = v.optString(decodeString(111, '\0', 15).intern());
        String userCompanyVAT = v.optString(decodeString(126, '\0', 14).intern());
        String userMailAddress = v.optString(decodeString(140, '\u6398', 15).intern());
        String userMailPECAddress = v.optString(decodeString(155, '\0', 18).intern());
        String userResidenceAddress = v.optString(decodeString(173, '\0', 20).intern());
        String userResidenceZipCode = v.optString(decodeString(193, '\ua465', 20).intern());
        String userResidenceCity = v.optString(decodeString(213, '\u8fd8', 17).intern());
        String userResidenceProvince = v.optString(decodeString(230, '\u2b7d', 21).intern());
        String userResidenceCountry = v.optString(decodeString(251, '\0', 20).intern());
        String userTelephone = v.optString(decodeString(271, '\0', 8).intern());
        String userNotes = v.optString(decodeString(279, '\uc3bf', 8).intern());
        String invoiceNameSurname = v.optString(decodeString(287, '\0', 11).intern());
        String invoiceVAT = v.optString(decodeString(298, '\0', 10).intern());
        String invoiceAddressPEC = v.optString(decodeString(308, '\u1e67', 14).intern());
        String invoiceAddress = v.optString(decodeString(322, '\uee58', 14).intern());
        String invoiceZipCode = v.optString(decodeString(336, '\ud3a2', 14).intern());
        String invoiceCity = v.optString(decodeString(350, '\u9f54', 11).intern());
        String invoiceProvince = v.optString(decodeString(361, '\0', 15).intern());
        String invoiceCountry = v.optString(decodeString(376, '\0', 14).intern());
        String invoiceTelephone = v.optString(decodeString(390, '\ua858', 11).intern());
        String invoiceNotes = v.optString(decodeString(401, '\ufd79', 11).intern());

        setMachineID(mac);
        setExpire(expire);
        setLastUpdate(lu);
        setSubscriptionState(ess);
        setFrozen(frozen);
        setLicenseCode(lic);
        setDealerCode(dealerCode);
        setBrandCode(brandCode);
        setBrandName(brandName);
        setUserName(userName);
        setUserSocialNumber(userSocialNumber);
        setUserCompanyName(userCompanyName);
        setUserCompanyVAT(userCompanyVAT);
        setUserMailAddress(userMailAddress);
        setUserMailPECAddress(userMailPECAddress);
        setUserResidenceAddress(userResidenceAddress);
        setUserResidenceZipCode(userResidenceZipCode);
        setUserResidenceCity(userResidenceCity);
        setUserResidenceProvince(userResidenceProvince);
        setUserResidenceCountry(userResidenceCountry);
        setUserResidenceProvince(userResidenceProvince);
        setUserTels(userTelephone);
        setUserNote(userNotes);
        setInvoiceName(invoiceNameSurname);
        setInvoiceVAT(invoiceVAT);
        setInvoiceMailPEC(invoiceAddressPEC);
        setInvoiceAddress(invoiceAddress);
        setInvoiceZipCode(invoiceZipCode);
        setInvoiceCity(invoiceCity);
        setInvoiceProvince(invoiceProvince);
        setInvoiceCountry(invoiceCountry);
        setInvoiceTels(invoiceTelephone);
        setInvoiceNote(invoiceNotes);
    }

    /*
     *  GETTER AND SETTERS
     */
    public final String getMachineID() {
        return machineId;
    }

    protected final void setMachineID(String mac) {
        this.machineId = mac;
    }

    public final String getLicenseCode() {
        return licenseCode;
    }

    protected final void setLicenseCode(String licenseCode)
    {
        this.licenseCode = licenseCode;
    }

    protected final void setSubscriptionState(int ess) {
        subscriptionState = ess;
    }

    protected final void setExpire(long e) {
        expire = e;
    }

    protected final void setLastUpdate(long l) {
        lastUpdate = l;
    }

    protected final void setFrozen(int isFrozen) {
        frozen = isFrozen;
    }

    /**
     * Expiry values of 0 or less, including the -1 sentinel, give null instead of an epoch date.
     */
    public final Date getExpireDate() {
        if(expire > 0)
            return new Date(expire);

        return null;
    }

    /**
     * Counts down from subscriptionState by the whole days since lastUpdate. Example: 2.6 days
     * elapsed rounds to 3, so a state of 10 returns 7. With no lastUpdate, or a clock earlier than
     * lastUpdate, diff stays -1 or negative, u stays -1, and the method returns 0. The result is
     * not clamped and can go below zero.
     */
    public final int getRemainingDays()
    {
        long diff = -1;

        if(lastUpdate > 0) {
            diff = System.currentTimeMillis() - lastUpdate;
        }

        int u = -1;
        if(diff > -1)
            u = Math.round(diff / (float) 86400000);
        if(u >= 0)
            return this.subscriptionState - u;
        else
            return 0;
    }

    /*
     *  BOOL Checks
     */
    // true once more than maxOfflineMillis have passed since the last update
    final boolean isTimeValid()
    {
        // eseguo il check
        long diff = -1;

        // With no recorded update, diff stays -1 and never exceeds the positive window, so the
        // method returns false.
        if(lastUpdate > 0) {
            diff = System.currentTimeMillis() - lastUpdate;
        }

        if(diff > this.maxOfflineMillis)
            return true;
        else
            return false;
    }

    /**
     * Returns the certificate stored for this license code only when the license is not in demo
     * mode, LicenseEngine lists at least one multi-license code and the stored value is non-empty.
     * Otherwise it falls back to the embedded certificate.
     */
    public final byte[] getCertificate(Context c)
    {
        if(!isDemo()) {
            String[] multiLicenseList = LicenseEngine.getMultiLicenseCodes(c);
            if(multiLicenseList != null && multiLicenseList.length > 0) {
                String nts = LicenseEngine.getMultiCertificate(c, getLicenseCode());
                if(nts != null && !nts.equals("")) {
                    // Uses decode flag 1 here, while the brand certificate and the fallbacks use
                    // Base64.DEFAULT.
                    return android.util.Base64.decode(nts,1);
                }
            }
        }

        // Segment 412 of length 3888 ends at 4300, where the brand certificate segment starts;
        // 4300 + 1168 = 5468 is the full table size.
        String internalCertificate = decodeString(412, '\ua5e0', 3888).intern();
        return Base64.decode(internalCertificate, Base64.DEFAULT);
    }

    public final byte[] getCertificateBrand(Context c)
    {
        if(!isDemo()) {
            String[] multiLicenseList = LicenseEngine.getMultiLicenseCodes(c);
            String nts = null;
            if(multiLicenseList != null && multiLicenseList.length > 0) {
                nts = LicenseEngine.getMultiCertificateBrand(c, getLicenseCode());
                if(nts != null && !nts.equals("")) {
                    return Base64.decode(nts, Base64.DEFAULT);
                }
            }
        }

        String internalCertificate = decodeString(4300, '\0', 1168).intern();
        return Base64.decode(internalCertificate, Base64.DEFAULT);
    }

    public final boolean isExpired()
    {
        return this.subscriptionState <= 0;
    }

    public final boolean isFrozen()
    {
        return this.frozen != 0;
    }

    public final boolean isDemo()
    {
        // Any one condition is enough; for example, a parsed JSON with no machine id gives "", so
        // isEmpty and therefore isDemo are true.
        return isFrozen() || isExpired() || isEmpty();
    }

    public final boolean isEmpty()
    {
        return this.machineId == null || machineId.equals("") || licenseCode == null || licenseCode.equals("");
    }

    /*
     *  INTERFACE REMOVEABLE
     */
    public final void recovery(Context c, OnLicenseTaskEndListener l)
    {
        // mPromoCode is inherited; the task reports through the listener, so this call returns at
        // once.
        LicenseLoadAsyncTask lla = new LicenseLoadAsyncTask(c, LicenseServiceProvider.getService(c), this.mPromoCode, l);
        lla.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /*
     * blocking
     */
    public final LicenseTaskEndStatus recovery(Context c)
    {
        LicenseTaskEndStatus ends = LicenseTaskEndStatus.ERROR_NO_INTERNET_CONNECTION;
        LicenseLoadAsyncTask lla = new LicenseLoadAsyncTask(c, LicenseServiceProvider.getService(c), this.mPromoCode, null);
        lla.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        try {
            ends = lla.get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
        return ends;
    }

    @Override
    public final void remove(Context c)
    {
        // Both LicenseEngine calls get the application context rather than the caller's context.
        // activate runs before cleanMultiLicense removes the entries for this license code.
        Context applicationContext= c.getApplicationContext();
        LicenseEngine.activate(applicationContext);
        //delete certificati
        LicenseEngine.cleanMultiLicense(applicationContext, this.getLicenseCode());
    }

    // Decodes a string from the encoded character table
    private static String decodeString(int offset, char key, int length)
    {
        // Each output char is table[offset + i] XOR (i * decodeMask) XOR key, cut to 16 bits. At i
        // = 0 the mask term is 0, so with key '\0' the first char is the table value itself.
        // offset + length must stay within the 5468 entries.
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (int) (encodedChars[offset + i] ^ i * decodeMask ^ key);
        }
        return new String(chars);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
