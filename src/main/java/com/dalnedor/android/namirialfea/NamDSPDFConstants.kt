/*
 * Groups the PDF name strings, default signature texts, biometric data separators and identifiers
 * shared by this package, plus a settable license string and certification levels. Everything
 * above the license string is a read-only val; the license string and the levels are var and can
 * be reassigned at runtime.
 */
package com.dalnedor.android.namirialfea

object NamDSPDFConstants {
    val pdfDefaultReason = "Acme SDK Android"
    val pdfDefaultContactInfo = "Firma Grafometrica"
    val pdfDefaultLocation = "Not specified"
    val pdfNameFilter = "Filter"
    val pdfNameSubFilter = "SubFilter"
    /**
     * These are the PDF SubFilter values for PKCS#7 SHA-1 and ETSI CAdES detached signatures.
     */
    val pdfNameFilterSha1 = "adbe.pkcs7.sha1"
    val pdfNameFilterDetached = "ETSI.CAdES.detached"
    val pdfNameReason = "Reason"
    val pdfNameLocation = "Location"
    /**
     * In a PDF signature dictionary "M" is the key for the signing time.
     */
    val pdfNameTime = "M"
    val pdfNameContactInfo = "ContactInfo"
    val pdfNameAdobePpkLite = "Adobe.PPKMS"
    val pdfNameContents = "Contents"
    val pdfNameByteRange = "ByteRange"
    val acroForm = "AcroForm"
    val pdfNameFt = "FT"
    val pdfNameT = "T"
    val pdfNameP = "P"
    val pdfNameSubtype = "Subtype"
    val pdfNameType = "Type"
    val pdfNameF = "F"
    val pdfNameRect = "Rect"
    val pdfNameSig = "Sig"
    val pdfNameAnnot = "Annot"
    val pdfNameV = "V"
    val pdfNameBiometricData = "BiometricData"
    val pdfNameName = "Name"
    val pdfOIDBiometricDataDevice = "1.22.33.44.1"
    val pdfOIDBiometricDataKey = "1.22.33.44.4"
    val pdfOIDBiometricDataKeyHash = "1.22.33.44.3"
    val pdfOIDBiometricDocHash = "1.22.33.44.2"
    /**
     * Biometric data lines end in CRLF, properties within a point are split by ";" and points by
     * "|", the separator that ArrayList<BiometricPoint>.serialize appends.
     */
    val pdfBiometricDataSeparator = "\r\n"
    val pdfBiometricDataPointPropertySeparator = ";"
    val pdfBiometricDataPointSeparator = "|"
    val pdfBiometricDataFeatureNotSupported = "NOT_SUPPORTED"
    val xyzmoSignature = "xyzmo_signature"
    val encCertName = "EncCert"
    val encSigName = "EncSig"
    val customFieldsName = "CustomFields"
    val version = "version"
    val encContainerName = "EncContainer"
    val embeddedFiles = "EmbeddedFiles"
    /**
     * This differs from encSigName only in letter case, and PDF names are case-sensitive, so the
     * two are distinct keys.
     */
    val encSigOld = "Encsig"

    var pdfnet = "YOUR_PDFNET_LICENSE_KEY"

    // Certification levels of the signatures.
    var certifyLevelNotCertified = 0
    /**
     * From 1 to 3, each level permits more changes after certification, and 0 means the document
     * is not certified.
     */
    var certifyLevelNoChangesAllowed = 1
    var certifyLevelFormFilling = 2
    var certifyLevelFormFillingAndAnnotations = 3
}
