/*
 * Holds one sampled pen point and renders x, y, pressure and interval joined by a separator.
 */
package com.dalnedor.android.namirialfea

class BiometricPoint(var x: Int = 0, var y: Int = 0, var press: Int = 0, var interval: Int = 0) {

    fun serialize() :String {
        val separator = NamDSPDFConstants.pdfBiometricDataPointPropertySeparator
        return "$x$separator$y$separator$press$separator$interval"
    }

}
