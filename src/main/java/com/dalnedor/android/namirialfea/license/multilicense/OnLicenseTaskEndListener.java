package com.dalnedor.android.namirialfea.license.multilicense;

/**
 * Interface used as a callback for end license requirement async task.
 */
public interface OnLicenseTaskEndListener {
    
    /**
     * Callback associated to the end of license async task.
     *
     * @param result represent the result of the license require operations
     * in fact it can have the enum {@link LicenseTaskEndStatus#OK} that represent a correct require operation.
     */
    void onEnd(LicenseTaskEndStatus result);
}
