package com.dalnedor.android.namirialfea.license

import android.content.Context

import kotlin.jvm.JvmStatic

object LicenseServiceProvider {
    @JvmStatic
    private var service: ILicenseService? = null

    /**
     * This function sets a new instance of [ILicenseService].
     * This method should be used in the Unit Test or Mock-ups that tests will use the provider of that interface.
     */
    @JvmStatic
    fun _setServiceForTesting(service: ILicenseService) {
        synchronized(this) {
            LicenseServiceProvider.service = service
        }
    }

    /**
     * This function gets the current instance of [ILicenseService]
     * @param context Android application's context
     * @return [ILicenseService] instance.
     */
    @JvmStatic
    fun getService(context: Context): ILicenseService {
        if (null != service) {
            return service!!
        }

        lateinit var objectToReturn: ILicenseService

        synchronized(this) {
            if (null == service) { // Double check
                service = DefaultLicenseService(context.applicationContext)
            }

            objectToReturn = service!!
        }

        return objectToReturn
    }
}
