/*
 * Moves the server-side license from the device's current machine id to a new one, then reloads it
 * through the inherited load flow. doInBackground checks the network and then the service, and
 * calls LicenseWriterUpdateMachineID with the new id and the id from LicenseEngine. Response 1
 * runs the parent's doInBackground. -1 and -101 map to their own statuses, and any other value to
 * ERROR_SERVER. Unlike the parent, every caught exception, SecurityException included, becomes
 * ERROR_SERVER.
 */
package com.dalnedor.android.namirialfea.license.multilicense;

import android.content.Context;

import com.dalnedor.android.namirialfea.license.ILicenseService;
import com.dalnedor.android.namirialfea.license.LicenseEngine;
import com.dalnedor.android.utils.Network;

public class LicenseMigrationAndroidIDAsyncTask extends LicenseLoadAsyncTask {

    /**
     * Target machine id supplied by the caller, sent as the second argument so the license moves
     * away from the id LicenseEngine currently computes.
     */
    private final String newMachineId;

    public LicenseMigrationAndroidIDAsyncTask(Context context,String promoCode, String machineId, ILicenseService service, OnLicenseTaskEndListener listener) {
        super(context,service,promoCode, listener);
        this.newMachineId = machineId;
    }

    @Override
    protected LicenseTaskEndStatus doInBackground(Void... params) {
        LicenseTaskEndStatus result = LicenseTaskEndStatus.OK;
        try {

            // check network connection
            if (!Network.isNetworkAvailable(mContext)) {
                result = LicenseTaskEndStatus.ERROR_NO_INTERNET_CONNECTION;
            }
            // check if web service is working
            else if (!service.IsOnLine()) {
                result = LicenseTaskEndStatus.ERROR_SERVER_OFFLINE;
            } else {
                // try migration of license
                int response = service.LicenseWriterUpdateMachineID(LicenseEngine.getWSAuthCode(), this.newMachineId, LicenseEngine.getMachineId(mContext,promoCode)).intValue();

                // read license data if ok
                if (response == 1){
                    // The parent repeats the online check and performs the full lookup,
                    // certificate fetch and local save, so its status becomes this task's result.
                    result = super.doInBackground(params);
                } else if (response == -1) {
                    result = LicenseTaskEndStatus.ERROR_LICENSE_NOT_FOUND;
                } else if (response == -101) {
                    result = LicenseTaskEndStatus.ERROR_MIGRATION_NEW_ID_ALREADY_PRESENT;
                } else {
                    result = LicenseTaskEndStatus.ERROR_SERVER;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            result = LicenseTaskEndStatus.ERROR_SERVER;
        }

        return result;
    }

}
