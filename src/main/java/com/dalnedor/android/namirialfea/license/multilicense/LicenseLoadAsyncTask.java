/*
 * Reads this device's license from the web service in the background, stores it locally and
 * reports the outcome as a LicenseTaskEndStatus. doInBackground checks that the service is online
 * and looks up the license by the current machine id. If that fails it retries with the old-serial
 * machine id and records that fallback. It then reports the app version, fetches the user
 * certificate and the brand certificate, and hands all three to writeLicenseData. mContext,
 * service and promoCode live in LicenseBaseAsyncTask, and the brand is derived once in the
 * constructor.
 */
package com.dalnedor.android.namirialfea.license.multilicense;

import android.content.Context;

import com.dalnedor.android.namirialfea.license.ILicenseService;
import com.dalnedor.android.namirialfea.license.LicenseEngine;
import com.dalnedor.android.namirialfea.license.LicenseUtils;
import com.dalnedor.android.namirialfea.license.wsclient.license.mrjLicSeLicenseRowData;
import com.dalnedor.android.namirialfea.license.wsclient.license.mrjLicSeUserCertificatesRowData;

/**
 * LicenseLoadAsyncTask reads the license of this device from the web service,
 * looking it up by machine id.
 */
class LicenseLoadAsyncTask extends LicenseBaseAsyncTask {

    /**
     * Brand derived from the promo code, passed to both LicenseReaderFromHardwarePrefix and
     * UserCertificatesReader so both lookups use the same brand.
     */
    private String brand;

    /**
     * @param promoCode represents the promo code from which the brand is derived
     */
    LicenseLoadAsyncTask(Context context,ILicenseService service, String promoCode, OnLicenseTaskEndListener listener) {
        super(context,service,listener);

        this.brand = LicenseUtils.getBrandByPromoCode(promoCode);
        // Stored on the inherited field because doInBackground passes it to both machine-id
        // lookups.
        this.promoCode = promoCode;

    }

    @Override
    protected LicenseTaskEndStatus doInBackground(Void... params) {
        // Stays OK unless the service is offline or an exception is caught; every other failure
        // returns directly.
        LicenseTaskEndStatus result = LicenseTaskEndStatus.OK;
        try {
            // check if web service is available
            if (!service.IsOnLine()) {
                result =LicenseTaskEndStatus.ERROR_SERVER_OFFLINE;
            } else {
                // get license data
                mrjLicSeLicenseRowData licenseData = service.LicenseReaderFromHardwarePrefix(LicenseEngine.getWSAuthCode(), brand, LicenseEngine.getProduct(), LicenseEngine.getMachineId(mContext,promoCode));
                // null if id changed
                if (licenseData == null) {
                    // Second lookup with the old-serial machine id; only if this also returns null
                    // is the license reported as missing.
                    licenseData = service.LicenseReaderFromHardwarePrefix(LicenseEngine.getWSAuthCode(), brand, LicenseEngine.getProduct(), LicenseEngine.getMachineIdOldSerial(mContext,promoCode));
                    // null only if license is not present in database
                    if (licenseData == null) {
                        return LicenseTaskEndStatus.ERROR_LICENSE_NOT_FOUND;
                    } else {
                        // Records in the Context, through LicenseEngine, that the license matched
                        // the old-serial id.
                        LicenseEngine.setForceUsingOldSerial(mContext, true);
                    }
                }

                String licenseCode = licenseData.getCode();

                // The return value is ignored; a failure here only matters if it throws, which
                // maps to ERROR_SERVER.
                service.LicenseWriterUpdateLastVersion(LicenseEngine.getWSAuthCode(), licenseCode, getVerMajor(), getVerMinor(), getVerPatch(), getPlatformName());

                com.dalnedor.android.namirialfea.license.wsclient.license.mrjLicSeUserCertificatesRowData userCertificatesData = service.UserCertificatesReader(LicenseEngine.getWSAuthCode(), licenseCode, brand, LicenseEngine.getProduct());

                if (userCertificatesData == null) {
                    return LicenseTaskEndStatus.ERROR_CERTIFICATE_NOT_FOUND;
                } else {
                    // The stored user certificate; null or "" stops the task before the brand
                    // certificate is requested.
                    String base64Enc = userCertificatesData.getCertificate();
                    if (base64Enc == null || base64Enc.equals("")) {
                        return LicenseTaskEndStatus.ERROR_CERTIFICATE_IS_EMPTY;
                    }
                    String base64Dec = service.CertificateReader(LicenseEngine.getWSAuthCode(), licenseCode);
                    if (base64Dec == null || base64Dec.equals("")) {
                        return LicenseTaskEndStatus.ERROR_CERTIFICATE_BRAND_NOT_FOUND;
                    } else {

                        // Frozen and expired are checked only after the license was saved, so a
                        // frozen or expired license is still written locally; frozen wins, so a
                        // frozen license with subscription state 0 returns LICENSE_FROZEN.
                        if (writeLicenseData(licenseData,base64Enc, base64Dec)) {
                            if ((licenseData.getFrozen()) !=0) {
                                return LicenseTaskEndStatus.LICENSE_FROZEN;
                            } else if (licenseData.getwfnzSubscriptioState() <= 0)
                            {
                                return LicenseTaskEndStatus.LICENSE_EXPIRED;
                            }
                        } else {
                            return LicenseTaskEndStatus.ERROR_LICENSE_NOT_SAVED;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // SecurityException is the only exception type reported as a permission error; every
            // other exception reports ERROR_SERVER.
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
}
