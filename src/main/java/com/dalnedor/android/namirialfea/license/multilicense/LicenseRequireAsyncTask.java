/*
 * Registers a new license for this device on the web service from caller-supplied LicenseData,
 * then reads it back and stores it locally. setRequireLicenseData must run before the task
 * executes. Otherwise the first getPromoCode call throws and the task reports ERROR_SERVER.
 * doInBackground validates the promo code, or parses purchase data out of it when it holds the
 * decoded marker. It fills a blank server template with machine id, versions, user and invoice
 * data, and creates a blank user certificate. It then writes the license and reads it back by
 * machine id. Last, it writes the user certificate and saves everything through writeLicenseData.
 * Marker, separator and note texts come from decodeString.
 */
package com.dalnedor.android.namirialfea.license.multilicense;

import android.content.Context;
import android.os.Build;

import com.dalnedor.android.namirialfea.license.ILicenseService;
import com.dalnedor.android.namirialfea.license.LicenseEngine;
import com.dalnedor.android.namirialfea.license.wsclient.license.mrjLicSeLicenseRowData;
import com.dalnedor.android.namirialfea.license.wsclient.license.mrjLicSeUserCertificatesRowData;

public class LicenseRequireAsyncTask extends LicenseBaseAsyncTask {

    
    /**
     * Caller's input. Inside doInBackground a local variable of server type shares this name, so
     * this.licenseData always means the input and bare licenseData the server record.
     */
    private LicenseData licenseData;

    
    public LicenseRequireAsyncTask(Context context,ILicenseService service, OnLicenseTaskEndListener listener) {
        super(context,service,listener);
    }

    
    /**
     * Must be called before the task runs; doInBackground dereferences the field without a null
     * check.
     */
    protected void setRequireLicenseData(LicenseData licenseData) {
        this.licenseData = licenseData;
    }

    
    @Override
    protected LicenseTaskEndStatus doInBackground(Void... params) {
        LicenseTaskEndStatus result = LicenseTaskEndStatus.OK;
        try {
            // check if web service is working
            if (!service.IsOnLine()) {
                result = LicenseTaskEndStatus.ERROR_SERVER_OFFLINE;
            } else {
                // Copied to the inherited field because getMachineId needs it for both machine-id
                // calls below.
                promoCode = licenseData.getPromoCode();
                String purchaseDataMarker = decodeString(null, "", null, 127).intern();

                // validate the promo code when it carries no purchase data
                if (!promoCode.contains(purchaseDataMarker)) {
                    // check promo code on web service
                    int response_promo = service.LicenseCheckPromoCode(LicenseEngine.getWSAuthCode(), promoCode, licenseData.getBrand(), LicenseEngine.getProduct()).intValue();
                    // 0 means the promo code is valid, so execution falls through to license
                    // creation.
                    if (response_promo == 0) {

                    } else if (response_promo == -6) {
                        return LicenseTaskEndStatus.ERROR_PROMOCODE_NOT_EXISTS;
                    } else if (response_promo == -5) {
                        return  LicenseTaskEndStatus.ERROR_PROMOCODE_NOT_CONSISTENT;
                    } else {
                        return  LicenseTaskEndStatus.ERROR_PROMOCODE;
                    }
                }

                // get license data from web service
                mrjLicSeLicenseRowData licenseData = service.LicenseCtorPrefix(LicenseEngine.getWSAuthCode(), this.licenseData.getBrand(), LicenseEngine.getProduct());
                // Unlike most failures this one sets result instead of returning, and that status
                // reaches the final return.
                if (licenseData == null) {
                    result = LicenseTaskEndStatus.ERROR_SERVER_LICENSECTORPREFIX;
                } else {
                    // The same machine id is used later to read the license back, so both calls
                    // must produce the same value.
                    String machineId = LicenseEngine.getMachineId(mContext, promoCode);

                    licenseData.setMachineID(machineId);
                    licenseData.setDealerCode("");

                    // check if the promo code encode the purchase data
                    if (!promoCode.contains(purchaseDataMarker)) {
                        licenseData.setPromoCode(this.licenseData.getPromoCode());
                    } else {
                        // Index just past the first marker occurrence. The rest is split by the
                        // decoded separator, which String.split treats as a regular expression,
                        // into exactly an order id and a purchase epoch. For example a remainder
                        // that splits into "A1" and "12345" sets order A1 and epoch 12345.
                        int i0 = promoCode.indexOf(purchaseDataMarker) + purchaseDataMarker.length();
                        String[] split = promoCode.substring(i0).split(decodeString(null, "", null, 127).intern());

                        // split never returns null; the length test is what matters. Trailing
                        // empty pieces are dropped, so text with an empty epoch gives length 1 and
                        // fails here.
                        if (split == null || split.length != 2) {
                            return LicenseTaskEndStatus.ERROR_PURCHASEDATA;
                        } else {
                            String orderID = split[0];
                            if (orderID != null && !orderID.equals("")) {
                                String utcPurchase = split[1];
                                licenseData.setOrderID(orderID);
                                // A non-numeric epoch throws NumberFormatException, which is
                                // caught below and reported as ERROR_SERVER rather than
                                // ERROR_PURCHASEDATA.
                                licenseData.setOrderPurchaseUTCEpoch(Long.parseLong(utcPurchase));
                                // With purchase data the promo code is cleared; without it the
                                // caller's promo code is sent instead.
                                licenseData.setPromoCode("");
                            } else {
                                return LicenseTaskEndStatus.ERROR_PURCHASEDATA;
                            }
                        }
                    }

                    licenseData.setRefVerMajor(getVerMajor());
                    licenseData.setRefVerMinor(getVerMinor());
                    licenseData.setRefVerBuild(getVerPatch());
                    licenseData.setPlatform(1);
                    // Note text is the SDK level wrapped between two decoded strings.
                    licenseData.setNote(decodeString(null, "", null, 127).intern() + Build.VERSION.SDK_INT + decodeString(null, "", null, 127).intern());

                    // User fields are copied one by one from the caller's input onto the server
                    // template; any new field needs its own line here.
                    licenseData.setUserName(this.licenseData.getUserName());
                    licenseData.setUserSocialNumber(this.licenseData.getUserSocialNumber());
                    licenseData.setUserCompanyName(this.licenseData.getUserCompanyName());
                    licenseData.setUserCompanyVAT(this.licenseData.getUserCompanyVAT());
                    licenseData.setUserMailAddress(this.licenseData.getUserMailAddress());
                    licenseData.setUserMailPECAddress(this.licenseData.getUserMailPECAddress());
                    licenseData.setUserResidenceAddress(this.licenseData.getUserResidenceAddress());
                    licenseData.setUserResidenceZipCode(this.licenseData.getUserResidenceZipCode());
                    licenseData.setUserResidenceCity(this.licenseData.getUserResidenceCity());
                    licenseData.setUserResidenceProvince(this.licenseData.getUserResidenceProvince());
                    licenseData.setUserResidenceCountry(this.licenseData.getUserResidenceCountry());
                    licenseData.setUserTels(this.licenseData.getUserTels());
                    licenseData.setUserNote(this.licenseData.getUserNote());

                    // Invoice fields are copied the same way.
                    licenseData.setInvoiceName(this.licenseData.getInvoiceName());
                    licenseData.setInvoiceVAT(this.licenseData.getInvoiceVAT());
                    licenseData.setInvoiceMailPEC(this.licenseData.getInvoiceMailPEC());
                    licenseData.setInvoiceAddress(this.licenseData.getInvoiceAddress());
                    licenseData.setInvoiceZipCode(this.licenseData.getInvoiceZipCode());
                    licenseData.setInvoiceCity(this.licenseData.getInvoiceCity());
                    licenseData.setInvoiceProvince(this.licenseData.getInvoiceProvince());
                    licenseData.setInvoiceCountry(this.licenseData.getInvoiceCountry());
                    licenseData.setInvoiceTels(this.licenseData.getInvoiceTels());
                    licenseData.setInvoiceNote(this.licenseData.getInvoiceNote());

                    licenseData.setFeatures("");

                    licenseData.setTimeStampUserName("");
                    licenseData.setTimeStampUserPassword("");
                    licenseData.getCode();

                    // create empty user certificate data from web service
                    com.dalnedor.android.namirialfea.license.wsclient.license.mrjLicSeUserCertificatesRowData userCert = service.UserCertificatesCtorPrefix(LicenseEngine.getWSAuthCode(), this.licenseData.getBrand(), LicenseEngine.getProduct());
                    // Created before LicenseWriter so a failure here stops the task before
                    // anything is written on the server.
                    boolean userCertOK = userCert != null;
                    if (!userCertOK) {
                        return LicenseTaskEndStatus.ERROR_SERVER_USERCERTIFICATE_DATA;
                    }

                    // write a new license on web service
                    int response_lic_writer = service.LicenseWriter(LicenseEngine.getWSAuthCode(), licenseData).intValue();
                    // Both 1 and -101 let the flow continue to the read-back; any other code stops
                    // it.
                    if (response_lic_writer != 1 && response_lic_writer != -101) {
                        return LicenseTaskEndStatus.ERROR_SERVER_LICENSEWRITER;
                    }

                    // read license data from web service
                    licenseData = service.LicenseReaderFromHardwarePrefix(LicenseEngine.getWSAuthCode(), this.licenseData.getBrand(), LicenseEngine.getProduct(), LicenseEngine.getMachineId(mContext, promoCode));
                    if (licenseData == null) {
                        return LicenseTaskEndStatus.ERROR_SERVER_LICENSEREADERFROMHARDWAREPREFIX;
                    }

                    String serialCode = licenseData.getCode();

                    service.LicenseWriterUpdateLastVersion(LicenseEngine.getWSAuthCode(), serialCode, getVerMajor(), getVerMinor(), getVerPatch(), getPlatformName());

                    // read certificate from web service
                    String base64Enc = this.licenseData.getCertificate();
                    String base64Dec = service.CertificateReader(LicenseEngine.getWSAuthCode(), serialCode);

                    // store the user certificate on web service
                    if (base64Dec != null && !base64Dec.equals("")) {
                        // fill data
                        userCert.setInfo(this.licenseData.getUserName()+decodeString(null, "", null, 127).intern()+this.licenseData.getUserSocialNumber());
                        // The serial code read back above links the certificate record to the
                        // license.
                        userCert.setKey(serialCode);
                        userCert.setCertificate(base64Enc);

                        int response_userc_writer = service.UserCertificatesWriter(LicenseEngine.getWSAuthCode(), userCert).intValue();
                        // Codes 1, -5 and -101 are accepted. For -101 the task also requires
                        // UserCertificatesReader to find a record for the serial code, otherwise
                        // it fails.
                        if (response_userc_writer != 1 && (response_userc_writer != -5 && response_userc_writer != -101)) {
                            return LicenseTaskEndStatus.ERROR_SERVER_USERCERTIFICATESWRITER;
                        } else if (response_userc_writer == -101) {
                            if (service.UserCertificatesReader(LicenseEngine.getWSAuthCode(), serialCode, this.licenseData.getBrand(), LicenseEngine.getProduct()) == null)
                                return LicenseTaskEndStatus.ERROR_SERVER_USERCERTIFICATESWRITER;
                        }

                        // write license to database
                        if (writeLicenseData(licenseData, base64Enc, base64Dec)) {
                            // The license is already saved locally here; frozen is checked before
                            // expired.
                            if (licenseData.getFrozen() != 0)
                                return LicenseTaskEndStatus.LICENSE_FROZEN;
                            if (licenseData.getwfnzSubscriptioState() <= 0)
                                return LicenseTaskEndStatus.LICENSE_EXPIRED;
                        } else {
                            return LicenseTaskEndStatus.ERROR_LICENSE_NOT_SAVED;
                        }
                    } else {
                        // Reached after the license was already written on the server, so nothing
                        // is saved locally in this case.
                        return LicenseTaskEndStatus.ERROR_CERTIFICATE_BRAND_NOT_FOUND;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // As in the load task, only SecurityException maps to ERROR_PERMISSION; the throwables
            // rethrown by decodeString are caught here too if they are Exceptions.
            if (e instanceof SecurityException)
            {
                result = LicenseTaskEndStatus.ERROR_PERMISSION;
            }
            else
            {
                result = LicenseTaskEndStatus.ERROR_SERVER;
            }
        }

        return result;
    }

    /**
     * Static lookup table and offset shared by every decodeString call. The two flags pick which
     * input decodeString reads.
     */
    private static char[] cipherTable = {};
    private static int cipherShift = 154;
    private static boolean useTableIndexing = true;
    private static boolean useForwardCipher = true;

    // maps the reversed input through the character table, shifted by the offset
    private static String decodeString(String input, String iv, int[] rv, int limit) {
        try {
            byte[] bytes = null;
            if (iv != null) {
                bytes = iv.getBytes("ISO-8859-1");
            }
            char[] chars = input != null ? input.toCharArray() : null;
            char[] table = cipherTable;
            int shift = cipherShift;
            // Reads the iv bytes from last to first, indexes the table by byte plus limit and
            // subtracts the shift. Bytes are signed, so an ISO-8859-1 byte 0xE9 is -23 and with
            // limit 127 selects table index 104.
            if (useForwardCipher) {
                int length = bytes.length;
                char[] decoded = new char[length];
                for (int i = 0; i < length; i++) {
                    decoded[i] = (char) (table[bytes[length - 1 - i] + limit] - shift);
                }
                return new String(decoded);
            }
            // Character branch: walks chars in reverse and subtracts limit from each char instead
            // of adding it.
            if (useTableIndexing) {
                int length = chars.length;
                char[] decoded = new char[length];
                for (int i = 0; i < length; i++) {
                    decoded[i] = (char) (table[chars[length - 1 - i] - limit] - shift);
                }
                return new String(decoded);
            }
            // Int-array branch: same reverse walk over rv, again subtracting limit.
            int length = rv.length;
            char[] decoded = new char[length];
            for (int i = 0; i < length; i++) {
                decoded[i] = (char) (table[rv[length - 1 - i] - limit] - shift);
            }
            return new String(decoded);
        } catch (Throwable thrown) {
            // Any Throwable, including a checked encoding exception, propagates unchanged through
            // rethrowUnchecked.
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * The cast to T is erased at runtime, so the original throwable is thrown as is. The
     * RuntimeException return type lets callers write throw for flow analysis even though the
     * method never returns normally.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
