package com.dalnedor.android.namirialfea.license.multilicense;

/**
 * Interface used as a callback for reading a license.
 */
public interface OnReadLicenseEndListener {
    
    /**
     * Callback associated to the end of reading a license.
     *
     * @param license Represent the license read.
     */
    void onEnd(License license);
}
