package com.dalnedor.android.namirialfea.license.multilicense

/**
 * Callback interface for receiving the result of a license reading operation.
 *
 * Implementations of this interface are notified when a license reading operation has completed.
 * The callback receives a list of [License] objects that were read.
 *
 * @see License
 */
interface OnReadLicensesEndListener {
    /**
     * Called when a license reading operation has completed.
     *
     * @param licenses The list of licenses that were read.
     */
    fun onEnd(licenses: List<License>)
}
