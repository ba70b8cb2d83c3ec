/*
 * Fetches this device's license and certificates from the license web service, saves them, and
 * returns a status for the end listener. doInBackground checks that the service is online and
 * looks the license up by machine id. It then records the app version, reads the user certificate
 * and a second certificate, and writes all three locally. The first missing piece sets the error
 * status.
 */
package com.dalnedor.android.namirialfea.license;

import android.content.Context;

import com.dalnedor.android.namirialfea.license.wsclient.license.mrjLicSeLicenseRowData;
import com.dalnedor.android.namirialfea.license.wsclient.license.mrjLicSeUserCertificatesRowData;

class LicenseFetchTask extends LicenseAsyncTask {

    private String brand;

    LicenseFetchTask(Context context, ILicenseService wsClient, String promoCode, License.OnLicenseTaskEndListener listener) {
        super(context, wsClient, listener);

        // The brand used in every lookup comes from the promo code, which is also kept as the
        // label for the machine id.
        brand = LicenseUtils.getBrandByPromoCode(promoCode);
        label = promoCode;
    }

    @Override
    protected License.LicenseTaskEndStatus doInBackground(Void... arg0) {

        License.LicenseTaskEndStatus result = License.LicenseTaskEndStatus.OK;

        try {

            if (!licenseService.IsOnLine()) {
                result = License.LicenseTaskEndStatus.ERROR_SERVER_OFFLINE;
            } else {
                mrjLicSeLicenseRowData licenseRowData = licenseService.LicenseReaderFromHardwarePrefix(LicenseEngine.getWSAuthCode(), brand, LicenseEngine.getProduct(),
                		LicenseEngine.getMachineId(mContext, label));
                if (licenseRowData == null) {
                	// New serial generation fails. Using old serial to get license
                	licenseRowData = licenseService.LicenseReaderFromHardwarePrefix(LicenseEngine.getWSAuthCode(), brand, LicenseEngine.getProduct(),
                			LicenseEngine.getMachineIdOldSerial(mContext, label));
                	if (licenseRowData == null) {
                		result = License.LicenseTaskEndStatus.ERROR_LICENSE_NOT_FOUND;
                	} else {
                		// The license was found only under the old machine id, so this flag is
                		// stored for later lookups.
                		LicenseEngine.setForceUsingOldSerial(mContext, true);
                	}
                }
                // A row from either id reaches this point; the version update's result is not
                // checked, so only an exception from it changes the status.
                if (licenseRowData != null) {
                	// Set LAST version
                	licenseService.LicenseWriterUpdateLastVersion(LicenseEngine.getWSAuthCode(), licenseRowData.getCode(), getVerMajor(), getVerMinor(), getVerPatch(), getPlatformName());
                    mrjLicSeUserCertificatesRowData certificateData = licenseService.UserCertificatesReader(LicenseEngine.getWSAuthCode(), licenseRowData.getCode(), brand,
                    		LicenseEngine.getProduct());
                    // A missing row and a blank certificate give different errors.
                    if (certificateData == null) {
                        result = License.LicenseTaskEndStatus.ERROR_CERTIFICATE_NOT_FOUND;
                    } else if (certificateData.getCertificate() == null ||
                            certificateData.getCertificate().equals("")) {
                        result = License.LicenseTaskEndStatus.ERROR_CERTIFICATE_IS_EMPTY;
                    } else {

                        // A second certificate, read by license code alone, must also be non-empty
                        // before anything is written.
                        String certificate = licenseService.CertificateReader(LicenseEngine.getWSAuthCode(), licenseRowData.getCode());
                        if (certificate == null || certificate.equals("")) {
                            result = License.LicenseTaskEndStatus.ERROR_CERTIFICATE_BRAND_NOT_FOUND;
                        } else {
                            // Frozen and expired are reported only after the data has been saved,
                            // and frozen takes precedence over expired.
                            if (!writeLicenseData(licenseRowData, certificateData.getCertificate(), certificate)) {
                                result = License.LicenseTaskEndStatus.ERROR_LICENSE_NOT_SAVED;
                            } else {
                            	if(licenseRowData.getFrozen() != 0)
                            		result = License.LicenseTaskEndStatus.LICENSE_FROZEN;
                            	else
                            		if(licenseRowData.getwfnzSubscriptioState() <= 0)
                            			result = License.LicenseTaskEndStatus.LICENSE_EXPIRED;
                            }

                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception thrown by the steps above ends here: SecurityException maps to
            // ERROR_PERMISSION and anything else to ERROR_SERVER.
            result = e instanceof SecurityException ?
                    License.LicenseTaskEndStatus.ERROR_PERMISSION :
                    License.LicenseTaskEndStatus.ERROR_SERVER;
        }

        // OK survives only if the license was saved, is not frozen, and its subscription state is
        // above zero.
        return result;
    }
}
