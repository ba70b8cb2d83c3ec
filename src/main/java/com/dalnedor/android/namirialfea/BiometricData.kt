/*
 * Turns four parallel stroke arrays into per-point records and packs them with digitizer metadata
 * into bytes. The constructor fills signaturePoints once. serialize joins the model, each
 * digitizerInfo field and the points as key=value pairs. toByteArray calls serialize and puts the
 * version and an @ sign before either that text or a single-entry zip holding it. fromByteArray
 * drops that prefix and, when compressed, reads the zip entry back as UTF-8 text.
 */
package com.dalnedor.android.namirialfea

import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

class BiometricData(val digitizerInfo: SignaturePoint, raw_signature_points: FCSignatureGraphometric.StrokeArrays) {

    /**
     * A one-character version makes the prefix two bytes, which is the fixed offset fromByteArray
     * skips.
     */
    private val version = "2"
    var model = "0"
    var signaturePoints: ArrayList<BiometricPoint>

    companion object {
        @Throws(IOException::class)
        @JvmStatic
        fun fromByteArray(bytes: ByteArray, compressed: Boolean): String {
            val ret: String

            // skip the "<version>@" prefix
            val payload = bytes.copyOfRange(2, bytes.size)
            if (compressed) {
                val byteStream = ByteArrayInputStream(payload)
                val zipStream = ZipInputStream(byteStream)

                // Yields an empty string if the archive has no first entry or that entry is not
                // named biodata; entries after the first are never read.
                val entry: ZipEntry? = zipStream.nextEntry
                if (entry == null || entry.name != "biodata") {
                    return ""
                }

                ret = BufferedReader(InputStreamReader(zipStream, Charsets.UTF_8), 8192).use { it.readText() }
            } else {
                ret = String(payload, Charsets.UTF_8)
            }
            return ret
        }
    }

    init {
        signaturePoints = ArrayList<BiometricPoint>()

        // The loop runs over xs, so the other three arrays must be at least as long or indexing
        // throws; index i pairs values from the same sample.
        for (i in 0 until raw_signature_points.xs.size) {
            signaturePoints.add(BiometricPoint(
                raw_signature_points.xs[i],
                raw_signature_points.ys[i],
                raw_signature_points.pressures[i],
                raw_signature_points.timeOffsets[i]))
        }
    }

    fun serialize() :String {
        val separator = NamDSPDFConstants.pdfBiometricDataSeparator

        // Every pair, the last one included, ends with the separator, and the point list is
        // rendered by its own serialize.
        return "Model=$model$separator" +
                "ScreenWidthMM=${digitizerInfo.screenWidthMM.format(2)}$separator" +
                "ScreenHeightMM=${digitizerInfo.screenHeightMM.format(2)}$separator" +
                "ScreenWidthDefault=${digitizerInfo.screenWidthDefault}$separator" +
                "ScreenHeightDefault=${digitizerInfo.screenHeightDefault}$separator" +
                "SamplesRate=${digitizerInfo.samplesRate}$separator" +
                "Resolution=${digitizerInfo.resolution}$separator" +
                "SignatureAreaWidth=${digitizerInfo.signatureAreaWidth}$separator" +
                "SignatureAreaHeight=${digitizerInfo.signatureAreaHeight}$separator" +
                "MaxX=${digitizerInfo.maxX}$separator" +
                "MaxY=${digitizerInfo.maxY}$separator" +
                "MaxPressure=${digitizerInfo.maxPressure}$separator" +
                "DeviceName=${digitizerInfo.deviceName}$separator" +
                "Points=${signaturePoints.serialize()}$separator"

    }

    @Throws(IOException::class)
    fun toByteArray(compress: Boolean): ByteArray {

        val biodataByteStream = ByteArrayOutputStream()

        val txt = serialize()
        if (compress) {
            val zipByteStream = ByteArrayOutputStream()
            val inputStream = txt.toByteArray(Charsets.UTF_8).inputStream()
            val zipOutputStream = ZipOutputStream(zipByteStream)

            val entry = ZipEntry("biodata")
            zipOutputStream.putNextEntry(entry)
            zipOutputStream.write(inputStream.readBytes())
            // Closing finishes the entry and writes the archive's trailing directory, which must
            // happen before zipByteStream is read below.
            zipOutputStream.close()
            inputStream.close()
            zipByteStream.close()

            // The prefix sits outside the archive, so a reader must strip it before unzipping.
            val payload: ByteArray = "$version@".toByteArray(Charsets.UTF_8) + zipByteStream.toByteArray()

            biodataByteStream.write(payload)
        }
        else {
            val payload = "$version@".toByteArray(Charsets.UTF_8) + txt.toByteArray(Charsets.UTF_8)
            biodataByteStream.write(payload)
        }

        return biodataByteStream.toByteArray()
    }
}
