/*
 * Background task that stores a user note on a license through the license service and, when the
 * service accepts it, goes on with the parent fetch task's work.
 */
package com.dalnedor.android.namirialfea.license;

import android.content.Context;

public class UpdateUsernoteAsyncTask extends LicenseFetchTask {
    private final String licenseId;
    private final String userNote;

    public UpdateUsernoteAsyncTask(Context context, String txtLicense,
                                    String licenseId, String userNote,
                                   ILicenseService licenseService,
                                   License.OnLicenseTaskEndListener listener) {
        super(context, licenseService, txtLicense, listener);
        this.licenseId = licenseId;
        this.userNote = userNote;
    }

    @Override
    protected License.LicenseTaskEndStatus doInBackground(Void... params) {

        try {

            // Unlike the migration task, no local network check runs first; only the server's
            // online flag is tested.
            if (!this.licenseService.IsOnLine().booleanValue()) {
                return License.LicenseTaskEndStatus.ERROR_SERVER_OFFLINE;
            }
            int res = this.licenseService.LicenseWriterUpdateUserNote(LicenseEngine.getWSAuthCode(),licenseId,userNote).intValue();
            // Only 0 counts as failure; any other code, negative ones included, goes on to the
            // parent doInBackground.
            if (res == 0) {
                return License.LicenseTaskEndStatus.ERROR_UPDATE_USERNOTE;
            } else {
                return super.doInBackground(params);
            }
        } catch (Exception e) {
            // Any exception is logged and reported as a server error.
            e.printStackTrace();
            return License.LicenseTaskEndStatus.ERROR_SERVER;
        }

    }
}
