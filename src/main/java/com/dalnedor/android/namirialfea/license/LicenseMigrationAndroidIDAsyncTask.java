/*
 * Background task that moves a license to this device's machine ID. It checks network access and
 * server availability, asks the service to replace the license's machine ID, and on success hands
 * over to the parent task's doInBackground; each failure maps to its own end status.
 */
package com.dalnedor.android.namirialfea.license;

import android.content.Context;

import com.dalnedor.android.utils.Network;

public class LicenseMigrationAndroidIDAsyncTask extends LicenseFetchTask {

    private final String licenseId;


    LicenseMigrationAndroidIDAsyncTask(Context context, String txtLicense,
                                       String licenseId, ILicenseService licenseService,
                                       License.OnLicenseTaskEndListener listener) {
        super(context, licenseService, txtLicense, listener);
        this.licenseId = licenseId;
    }

    @Override
    protected License.LicenseTaskEndStatus doInBackground(Void... params) {

        try {
            // Checking connectivity first means a missing network gets its own status instead of a
            // server error.
            if (!Network.isNetworkAvailable(mContext)) {
                return License.LicenseTaskEndStatus.ERROR_NO_INTERNET_CONNECTION;
            }

            if (!this.licenseService.IsOnLine().booleanValue()) {
                return License.LicenseTaskEndStatus.ERROR_SERVER_OFFLINE;
            }
            // The new machine ID comes from LicenseEngine for this context and the inherited label
            // field.
            int res = this.licenseService.LicenseWriterUpdateMachineID(LicenseEngine.getWSAuthCode(), licenseId, LicenseEngine.getMachineId(mContext, this.label)).intValue();
            if (res == 1) {
                // Only a result of exactly 1 goes on to the parent task's work, with the same
                // params.
                return super.doInBackground(params);
            } else if (res == -1) {
                return License.LicenseTaskEndStatus.ERROR_LICENSE_NOT_FOUND;
            } else if (res == -101) {
                return License.LicenseTaskEndStatus.ERROR_MIGRATION_NEW_ID_ALREADY_PRESENT;
            } else {
                return License.LicenseTaskEndStatus.ERROR_SERVER;
            }
        } catch (Exception e) {
            // Any exception, including one from the online check, is logged with its stack trace
            // and reported as ERROR_SERVER.
            e.printStackTrace();
            return License.LicenseTaskEndStatus.ERROR_SERVER;
        }

    }
}
