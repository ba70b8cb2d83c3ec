/*
 * Stores license, certificate and brand text for each license code in its own subdirectory under
 * the app's files directory. Every byte is masked with an integer key summed from a device serial.
 * activate must run first: it sets serialHash, which gates isActivated and saveMultiLicense and is
 * the key for the plain write and read methods. The WithSerial variants derive the key from a
 * serial the caller passes instead. File names, class names, method names and fallback URLs all
 * come from decodeString, which reads the keyTable and xorKey values set by the init block.
 */
package com.dalnedor.android.namirialfea.license

import android.content.Context

import com.dalnedor.android.utils.Files

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.lang.reflect.InvocationTargetException

object LicenseEngine {
    /**
     * Starts at the same base value that activate adds to, so isActivated stays false until
     * activate runs; an empty serial also leaves this value unchanged and counts as not activated.
     */
    private var serialHash = -1840136

    /**
     * use always old serial in activation
     */
    private var useOldSerial = false

    /**
     * Read-only view of useOldSerial; the flag changes only through setForceUsingOldSerial.
     */
    @JvmStatic
    val forceOldSerial: Boolean
        get() = useOldSerial

    /**
     * Both product and auth code are fixed strings rebuilt by decodeString from keyTable offsets.
     */
    @JvmStatic
    fun getProduct(): String = decodeString(3, 32, '\u0000')

    @JvmStatic
    fun getWSAuthCode(): String = decodeString(32, 0, '\u0000')

    /**
     * Calls activate straight after the switch so serialHash follows the newly chosen serial
     * source; files saved under the previous key will then decode differently.
     */
    @JvmStatic
    fun setForceUsingOldSerial(context: Context, useOldSerial: Boolean) {
        this.useOldSerial = useOldSerial
        activate(context)
    }

    @JvmStatic
    val isActivated: Boolean
        get() = serialHash != -1840136

    @JvmStatic
    fun activate(context: Context) {
        val serial: String = if (!useOldSerial) {
            getSerial(context)
        } else {
            getOldSerial(context)
        }
        // The key is the base plus the sum of the character codes, e.g. serial "AB" gives -1840136
        // + 65 + 66 = -1840005; the sum ignores order, so "BA" yields the same key.
        var hash = -1840136
        for (i in serial.indices) {
            hash += serial[i].toInt()
        }
        // Only the low eight bits of this value affect file contents, because each XOR result is
        // truncated back to a byte.
        serialHash = hash
    }

    @JvmStatic
    fun saveMultiLicense(
        context: Context,
        licenseCode: String,
        license: String,
        certificate: String,
        certificateBrand: String
    ): Boolean {
        // Refuses to write before activation, since every file is masked with serialHash.
        if (!isActivated) {
            return false
        }
        // Each writer prints and swallows IOException and returns true, so true here means only
        // that activation passed.
        writeLicense(context, licenseCode, license)
        writeCertificate(context, licenseCode, certificate)
        writeCertificateBrand(context, licenseCode, certificateBrand)
        return true
    }

    @JvmStatic
    fun cleanMultiLicense(context: Context, licenseCode: String?): Boolean {
        if (licenseCode == null) {
            return false
        }
        // getLicenseDirectory runs mkdir on the folder before it is removed.
        val folder = getLicenseDirectory(context, licenseCode)
        Files.removeDirectory(folder)
        return true
    }

    /**
     * Only codes whose three files all decode to non-empty text are included; see
     * listLicenseCodes.
     */
    @JvmStatic
    fun getMultiLicenseCodes(context: Context): Array<String> =
        listLicenseCodes(context).toTypedArray<String>()

    @JvmStatic
    fun cleanAllMultiLicenses(context: Context): Boolean {
        // Removes only the codes listLicenseCodes returns; subdirectories it skips are left on
        // disk.
        for (i in listLicenseCodes(context)) {
            cleanMultiLicense(context, i)
        }
        return true
    }

    @JvmStatic
    fun getMultiLicense(context: Context, licenseCode: String): String {
        return readLicense(context, licenseCode, serialHash)
    }

    @JvmStatic
    fun getMultiLicenseWithSerial(context: Context, licenseCode: String, serial: String): String {
        // Same sum as activate, so callers can decode with a serial other than the active one.
        var hash = -1840136
        for (i in serial.indices) {
            hash += serial[i].toInt()
        }
        return readLicense(context, licenseCode, hash)
    }

    @JvmStatic
    fun getMultiCertificate(context: Context, licenseCode: String): String {
        return readCertificate(context, licenseCode, serialHash)
    }

    @JvmStatic
    fun getMultiCertificateWithSerial(context: Context, licenseCode: String, serial: String): String {
        var hash = -1840136
        for (i in serial.indices) {
            hash += serial[i].toInt()
        }
        return readCertificate(context, licenseCode, hash)
    }

    @JvmStatic
    fun getMultiCertificateBrand(context: Context, licenseCode: String): String {
        // The brand file is always read with serialHash, unlike license and certificate.
        return readCertificateBrand(context, licenseCode)
    }

    @JvmStatic
    fun getMultiCertificateBrandWithSerial(
        context: Context,
        licenseCode: String,
        serial: String
    ): String {
        // The serial argument is not used; decoding uses serialHash exactly as
        // getMultiCertificateBrand does.
        return readCertificateBrand(context, licenseCode)
    }

    private fun listLicenseCodes(context: Context): ArrayList<String> {
        val listLicenseCodes = ArrayList<String>()
        // Every subdirectory name under the base directory is treated as a license code.
        for (licenseCode in Files.getSubDirectoriesName(getBaseDirectory(context))) {
            val license = getMultiLicense(context, licenseCode)
            val certificate = getMultiCertificate(context, licenseCode)
            val brand = getMultiCertificateBrand(context, licenseCode)
            // A code is kept only when all three decoded values are non-empty.
            if (license.isEmpty() || certificate.isEmpty() || brand.isEmpty()) {
                continue
            }
            listLicenseCodes.add(licenseCode)
        }
        return listLicenseCodes
    }

    /**
     * XOR is its own inverse, so reading with the key that wrote the file restores the text; e.g.
     * byte 0x41 with a key whose low byte is 0x78 is stored as 0x39 and reads back as 0x41.
     */
    private fun readCertificate(context: Context, licenseCode: String, serial: Int): String {
        val licenseDir = getLicenseDirectory(context, licenseCode)
        val filePath = licenseDir + decodeString(5, 174, '\u0000')
        val fileBytes = File(filePath).readBytes()
        val xoredBytes = ByteArray(fileBytes.size)

        for (i in fileBytes.indices) {

            xoredBytes[i] = (fileBytes[i].toInt() xor serial).toByte()

        }

        // Kotlin's String(ByteArray) and toByteArray both use UTF-8, so text round-trips when the
        // keys match.
        return String(xoredBytes)
    }

    private fun readCertificateBrand(context: Context, licenseCode: String): String {
        val licenseDir = getLicenseDirectory(context, licenseCode)
        val filePath = licenseDir + decodeString(10, 179, '\u0000')
        val fileBytes = File(filePath).readBytes()
        val xoredBytes = ByteArray(fileBytes.size)

        for (i in fileBytes.indices) {

            xoredBytes[i] = (fileBytes[i].toInt() xor serialHash).toByte()

        }

        return String(xoredBytes)
    }

    private fun readLicense(context: Context, licenseCode: String, key: Int): String {
        val licenseDir = getLicenseDirectory(context, licenseCode)
        // The name is decoded with the same arguments as in writeLicense, so both address the same
        // file.
        val filePath = licenseDir + decodeString(8, 166, '\u2c16')
        val fileBytes = File(filePath).readBytes()
        val xoredBytes = ByteArray(fileBytes.size)

        for (i in fileBytes.indices) {

            xoredBytes[i] = (fileBytes[i].toInt() xor key).toByte()

        }

        return String(xoredBytes)
    }

    private fun getBaseDirectory(context: Context): String {
        // The decoded suffix is appended directly to filesDir, with no separator added here.
        val licenseDir =
            context.filesDir.absolutePath + decodeString(18, 51, '\u0000')

        val folder = File(licenseDir)
        // mkdir creates only this last level, and its result is ignored.
        folder.mkdir()
        return licenseDir
    }

    private fun getLicenseDirectory(context: Context, dir: String): String {

        val licenseDir =
            getBaseDirectory(context) + "/" + dir + "/"

        val folder = File(licenseDir)
        // create the dir if not existing
        folder.mkdir()
        return licenseDir
    }

    /**
     * The mask matches readCertificateBrand: every byte is XORed with serialHash.
     */
    private fun writeCertificateBrand(context: Context, licenseCode: String, strContent: String): Boolean {
        val contentBytes = strContent.toByteArray()
        val bytes = ByteArray(contentBytes.size)
        for (i in contentBytes.indices) {
            bytes[i] = (contentBytes[i].toInt() xor serialHash).toByte()
        }

        val licenseDir = getLicenseDirectory(context, licenseCode)
        val filePath = licenseDir + decodeString(10, 179, '\u0000')
        try {
            val writer: OutputStream = FileOutputStream(filePath)
            writer.write(bytes)
            writer.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return true
    }

    /**
     * The file name matches readCertificate, and the mask is serialHash;
     * getMultiCertificateWithSerial can decode it only with a serial that sums to the same value.
     */
    private fun writeCertificate(context: Context, licenseCode: String, strContent: String): Boolean {
        val contentBytes = strContent.toByteArray()
        val bytes = ByteArray(contentBytes.size)
        for (i in contentBytes.indices) {
            bytes[i] = (contentBytes[i].toInt() xor serialHash).toByte()
        }

        val licenseDir = getLicenseDirectory(context, licenseCode)
        val filePath = licenseDir + decodeString(5, 174, '\u0000')
        try {
            val writer: OutputStream = FileOutputStream(filePath)
            writer.write(bytes)
            writer.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return true
    }

    /**
     * Pairs with readLicense through the same decoded file name.
     */
    private fun writeLicense(context: Context, licenseCode: String, strContent: String): Boolean {
        val contentBytes = strContent.toByteArray()
        val bytes = ByteArray(contentBytes.size)
        for (i in contentBytes.indices) {
            bytes[i] = (contentBytes[i].toInt() xor serialHash).toByte()
        }

        val licenseDir = getLicenseDirectory(context, licenseCode)
        val filePath = licenseDir + decodeString(8, 166, '\u2c16')
        try {
            val writer: OutputStream = FileOutputStream(filePath)
            writer.write(bytes)
            writer.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return true
    }

    /**
     * Looks up a class and a static method taking a Context by decoded names, and invokes it with
     * a null receiver.
     */
    @JvmStatic
    fun getWSBaseURL(context: Context): String {
        var url = ""
        var skipClass = false
        try {
            val djc = Class.forName(decodeString(49, 365, '\u0000'))
            val getWSURL = djc.getMethod(decodeString(12, 414, '\u0000'), Context::class.java)
            url = getWSURL.invoke(null, context).toString()
        } catch (e: ClassNotFoundException) {
            skipClass = true
        } catch (e: NoSuchMethodException) {
            skipClass = true
        } catch (e: IllegalAccessException) {
            skipClass = true
        } catch (e: InvocationTargetException) {
            skipClass = true
        }

        // An empty result from the reflected call is treated the same as any of the four caught
        // failures.
        if (url.isEmpty()) {
            skipClass = true
        }

        if (skipClass) {
            // Fallback used whenever the reflected lookup or call did not yield a URL.
            url = decodeString(33, 426, '\u0000')
        }

        return url
    }

    /**
     * Same reflective lookup as getWSBaseURL but with a different method name. It swallows the
     * same four exceptions and falls back to a constant decoded with a non-zero sum.
     */
    @JvmStatic
    fun getWSURL(context: Context): String {
        var url = ""
        try {
            val djc = Class.forName(decodeString(49, 365, '\u0000'))
            val getWSURL = djc.getMethod(decodeString(8, 459, '\u0000'), Context::class.java)
            url = getWSURL.invoke(null, context).toString()
        } catch (ignored: ClassNotFoundException) {
        } catch (ignored: NoSuchMethodException) {
        } catch (ignored: IllegalAccessException) {
        } catch (ignored: InvocationTargetException) {
        }

        if (url.isEmpty()) {
            url = decodeString(20, 467, '\u7d61')
        }

        return url
    }

    @JvmStatic
    @Throws(RuntimeException::class)
    fun getMachineId(context: Context, promoCode: String): String? {
        val packageName = context.packageName
        // Example: serial "S1", package "a.b", promo "P" gives "S1-a.b-P"; an empty promoCode
        // returns null.
        if (promoCode != "") {
            if (!useOldSerial) {
                val serial = getSerial(context)
                return "$serial-$packageName-$promoCode"
            } else {
                return getMachineIdOldSerial(context, promoCode)
            }
        }
        return null
    }

    @JvmStatic
    @Throws(RuntimeException::class)
    fun getMachineIdOldSerial(context: Context, promoCode: String): String? {
        val packageName = context.packageName
        if (promoCode != "") {
            val serial = getOldSerial(context)
            return "$serial-$packageName-$promoCode"
        }
        return null
    }

    // Encryption-lite
    private fun decodeString(len: Int, start: Int, sum: Char): String {

        val chars = CharArray(len)

        for (i in chars.indices) {
            // Character i is keyTable[start + i] XOR (i * xorKey) XOR the sum's code, truncated to
            // a 16-bit Char; for i = 0 the xorKey term is zero, so only the table entry and sum
            // matter.
            chars[i] = (keyTable[start + i].toLong() xor i.toLong() * xorKey xor sum.code.toLong()).toInt().toChar()
        }

        return String(chars)
    }

    /**
     * Both values are read by decodeString and are assigned only in initKeys.
     */
    private var xorKey: Long = 0
    private lateinit var keyTable: CharArray

    private fun initKeys() {
        keyTable = charArrayOf()
        xorKey = -258414282462011601L
    }

    /**
     * Runs after the xorKey = 0 initializer above, so initKeys' assignment is the value that
     * stays.
     */
    init {
        initKeys()
    }
}
