/*
 * Small helpers that write a stream to a file path and format doubles with a fixed number of
 * decimals.
 */
package com.dalnedor.android.namirialfea

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.text.DecimalFormat
import java.text.NumberFormat

// ---------------------------------------------- Stream Functions
@Throws(IOException::class)
fun InputStream.copyTo(path:String) {
    val file = File(path)
    // use closes the output stream even if copying throws; the input stream is not closed here.
    FileOutputStream(file).use { fos ->
        this.copyTo(fos)
    }
}

// ---------------------------------------------- Double Functions
fun Double.format(fracDigits: Int): String {
    val nf: NumberFormat = DecimalFormat()
    nf.maximumFractionDigits = fracDigits
    nf.minimumFractionDigits = fracDigits
    // Grouping separators would be turned into extra dots below
    nf.isGroupingUsed = false

    // With fracDigits = 2, 3.14159 becomes "3.14", and a locale that writes "3,14" still yields
    // "3.14".
    return nf.format(this).replace(',', '.')
}
