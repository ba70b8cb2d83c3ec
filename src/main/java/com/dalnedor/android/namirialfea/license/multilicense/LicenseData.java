/*
 * Holds the fields of a licence request, all starting as empty strings, and derives the brand from
 * the promo code through LicenseUtils.getBrandByPromoCode. The promo code enters through
 * applyPromoCode or setPromoCodeFromLicenseString, and getBrand, isDataValid and needsRecovery
 * read it back. Brand code, brand name and dealer code change only through the protected setters.
 * require hands a request's data to a LicenseRequireAsyncTask, blocks until the task ends and maps
 * every failure to an error status.
 */
package com.dalnedor.android.namirialfea.license.multilicense;

import android.content.Context;
import android.os.AsyncTask;

import com.dalnedor.android.namirialfea.license.LicenseServiceProvider;
import com.dalnedor.android.namirialfea.license.LicenseUtils;

/**
 * The data of a licence request: the promo code (its first three characters name the brand), the
 * user and invoice details sent to the licence server, and the user's certificate. {@link License}
 * adds the state of a stored licence.
 */
public class LicenseData {

    /** Result of {@link #setPromoCodeFromLicenseString(String)}. */
    public enum PromoCodeFromLicenseResult {
        /**
         * Returned when the trimmed string names a brand and has been applied as the promo code.
         */
        OK,
        EMPTY,
        NOT_VALID
    }

    /**
     * Protected, unlike the other fields, so subclasses can read it directly; applyPromoCode
     * always stores it trimmed and never null.
     */
    protected String mPromoCode = "";
    private String brandCode = "";
    private String brandName = "";
    private String dealerCode = "";
    private String certificate = "";

    /**
     * Every field starts as an empty string, but the public setters accept null, so a getter can
     * return null after a setter was given null.
     */
    private String userName = "";
    private String userSocialNumber = "";
    private String userCompanyName = "";
    private String userCompanyVAT = "";
    private String userMailAddress = "";
    private String userMailPECAddress = "";
    private String userResidenceAddress = "";
    private String userResidenceZipCode = "";
    private String userResidenceCity = "";
    private String userResidenceProvince = "";
    private String userResidenceCountry = "";
    private String userTels = "";
    private String userNote = "";

    private String invoiceName = "";
    private String invoiceVAT = "";
    private String invoiceMailPEC = "";
    private String invoiceAddress = "";
    private String invoiceZipCode = "";
    private String invoiceCity = "";
    private String invoiceProvince = "";
    private String invoiceCountry = "";
    private String invoiceTels = "";
    private String invoiceNote = "";

    // ------------------------------------------------------------------ promo code and brand

    public final void applyPromoCode(String promoCode) {
        // A null code becomes empty and surrounding blanks are cut, so " ABC123 " is stored as
        // "ABC123".
        mPromoCode = promoCode == null ? "" : promoCode.trim();
        String brand = LicenseUtils.getBrandByPromoCode(mPromoCode);
        // An unknown code still replaces mPromoCode but leaves the previous brandCode in place, so
        // a stored brand survives a promo code that names no brand.
        if (brand != null) {
            brandCode = brand;
        }
    }

    /**
     * Takes the promo code from a licence string as the app's configuration holds it (the code,
     * possibly with blanks around it).
     */
    public final PromoCodeFromLicenseResult setPromoCodeFromLicenseString(String licenseString) {
        // Null, empty and blank-only strings all report EMPTY without touching the current promo
        // code.
        if (licenseString == null || licenseString.trim().isEmpty()) {
            return PromoCodeFromLicenseResult.EMPTY;
        }
        String code = licenseString.trim();
        // A code naming no brand is refused before applyPromoCode runs, so mPromoCode keeps its
        // old value when NOT_VALID is returned.
        if (LicenseUtils.getBrandByPromoCode(code) == null) {
            return PromoCodeFromLicenseResult.NOT_VALID;
        }
        applyPromoCode(code);
        return PromoCodeFromLicenseResult.OK;
    }

    public final String getPromoCode() {
        return mPromoCode;
    }

    /** The brand code: taken from the promo code, or as stored with the licence. */
    public final String getBrand() {
        // The promo code wins: brandCode is only the fallback when the current promo code names no
        // brand.
        String brand = LicenseUtils.getBrandByPromoCode(mPromoCode);
        return brand != null ? brand : brandCode;
    }

    /** A request needs a promo code naming a brand and the user's name. */
    public final boolean isDataValid() {
        // userName is checked for null because setUserName accepts it, and a name made only of
        // blanks counts as missing.
        return LicenseUtils.getBrandByPromoCode(mPromoCode) != null
                && userName != null && !userName.trim().isEmpty();
    }

    /** A stored licence needs to be read again from the server once it has been offline too long. */
    public final boolean needsRecovery() {
        // True only when this object is a License that is not empty and whose isTimeValid returns
        // true; a plain LicenseData always gives false.
        return this instanceof License && !((License) this).isEmpty() && ((License) this).isTimeValid();
    }

    /**
     * Asks the licence server for a new licence with this data (blocking). Any failure of the
     * request, the server's refusal included, ends in an error status.
     */
    public final LicenseTaskEndStatus require(Context context, LicenseData data) {
        // The request is built from the data argument, not from this object; the provider's
        // service and a null third argument go to the task.
        try {
            LicenseRequireAsyncTask task = new LicenseRequireAsyncTask(context,
                    LicenseServiceProvider.getService(context), null);
            task.setRequireLicenseData(data);
            // get() blocks the calling thread until the task finishes on the shared thread pool,
            // so the caller waits for the whole server round trip.
            LicenseTaskEndStatus status = task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
            // A task that ends with a null status is reported as ERROR_SERVER as well.
            return status != null ? status : LicenseTaskEndStatus.ERROR_SERVER;
        } catch (Exception | LinkageError e) {
            e.printStackTrace();
            return LicenseTaskEndStatus.ERROR_SERVER;
        }
    }

    // ------------------------------------------------------------------ accessors

    protected final void setBrandCode(String v) { brandCode = v; }
    /**
     * Brand code, brand name and dealer code have no public setters here, so they change only
     * through these protected methods.
     */
    protected final void setBrandName(String v) { brandName = v; }
    protected final void setDealerCode(String v) { dealerCode = v; }
    /** The user's certificate (Base64) sent with the request. */
    public final String getCertificate() { return certificate; }

    /**
     * All accessors are final, so subclasses can't change how request data is stored or read.
     */
    public final String getUserName() { return userName; }
    public final void setUserName(String v) { userName = v; }
    public final String getUserSocialNumber() { return userSocialNumber; }
    public final void setUserSocialNumber(String v) { userSocialNumber = v; }
    public final String getUserCompanyName() { return userCompanyName; }
    public final void setUserCompanyName(String v) { userCompanyName = v; }
    public final String getUserCompanyVAT() { return userCompanyVAT; }
    public final void setUserCompanyVAT(String v) { userCompanyVAT = v; }
    public final String getUserMailAddress() { return userMailAddress; }
    public final void setUserMailAddress(String v) { userMailAddress = v; }
    public final String getUserMailPECAddress() { return userMailPECAddress; }
    public final void setUserMailPECAddress(String v) { userMailPECAddress = v; }
    public final String getUserResidenceAddress() { return userResidenceAddress; }
    public final void setUserResidenceAddress(String v) { userResidenceAddress = v; }
    public final String getUserResidenceZipCode() { return userResidenceZipCode; }
    public final void setUserResidenceZipCode(String v) { userResidenceZipCode = v; }
    public final String getUserResidenceCity() { return userResidenceCity; }
    public final void setUserResidenceCity(String v) { userResidenceCity = v; }
    public final String getUserResidenceProvince() { return userResidenceProvince; }
    public final void setUserResidenceProvince(String v) { userResidenceProvince = v; }
    public final String getUserResidenceCountry() { return userResidenceCountry; }
    public final void setUserResidenceCountry(String v) { userResidenceCountry = v; }
    public final String getUserTels() { return userTels; }
    public final void setUserTels(String v) { userTels = v; }
    public final String getUserNote() { return userNote; }
    public final void setUserNote(String v) { userNote = v; }

    /**
     * Invoice details are kept apart from the user's own details, and isDataValid checks none of
     * them.
     */
    public final String getInvoiceName() { return invoiceName; }
    public final void setInvoiceName(String v) { invoiceName = v; }
    public final String getInvoiceVAT() { return invoiceVAT; }
    public final void setInvoiceVAT(String v) { invoiceVAT = v; }
    public final String getInvoiceMailPEC() { return invoiceMailPEC; }
    public final void setInvoiceMailPEC(String v) { invoiceMailPEC = v; }
    public final String getInvoiceAddress() { return invoiceAddress; }
    public final void setInvoiceAddress(String v) { invoiceAddress = v; }
    public final String getInvoiceZipCode() { return invoiceZipCode; }
    public final void setInvoiceZipCode(String v) { invoiceZipCode = v; }
    public final String getInvoiceCity() { return invoiceCity; }
    public final void setInvoiceCity(String v) { invoiceCity = v; }
    public final String getInvoiceProvince() { return invoiceProvince; }
    public final void setInvoiceProvince(String v) { invoiceProvince = v; }
    public final String getInvoiceCountry() { return invoiceCountry; }
    public final void setInvoiceCountry(String v) { invoiceCountry = v; }
    public final String getInvoiceTels() { return invoiceTels; }
    public final void setInvoiceTels(String v) { invoiceTels = v; }
    public final String getInvoiceNote() { return invoiceNote; }
    public final void setInvoiceNote(String v) { invoiceNote = v; }
}
