package com.dalnedor.android.namirialfea

import com.dalnedor.android.namirialfea.exceptions.FCInvalidDocumentException
import com.dalnedor.android.namirialfea.exceptions.InvalidPKCS12Exception
import com.dalnedor.android.namirialfea.exceptions.NoSignatureFieldException
import com.pdftron.common.PDFNetException
import com.pdftron.pdf.Annot
import com.pdftron.pdf.Field
import com.pdftron.pdf.PDFDoc
import com.pdftron.pdf.Rect
import com.pdftron.pdf.annots.Widget
import org.spongycastle.asn1.x500.style.BCStyle
import org.spongycastle.cert.X509CertificateHolder
import org.spongycastle.cms.CMSException
import org.spongycastle.cms.CMSProcessable
import org.spongycastle.cms.CMSProcessableByteArray
import org.spongycastle.cms.CMSSignedData
import org.spongycastle.cms.SignerInformation
import org.spongycastle.cms.SignerInformationVerifier
import org.spongycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder
import org.spongycastle.jce.provider.BouncyCastleProvider
import java.io.ByteArrayInputStream
import java.io.File
import java.security.MessageDigest
import java.util.Calendar
import java.util.Date
import kotlin.math.min

/**
 * This is the main entry point to the API. It allows to sign a PDF document and to get
 * informations about the signature fields of a PDF document.
 */
object FCAndroid {

    /**
     * Tells whether the given PDF document is valid.
     * The given password is used for opening the document.
     *
     * @param content PDF document to validate
     * @throws FCInvalidDocumentException if the PDF document is not valid
     * @return true if the document is valid
     */
    @JvmStatic
    @Throws(FCInvalidDocumentException::class)
    fun isValidDoc(content: ByteArray, password: String): Boolean {
        // The result is never false. An invalid document surfaces as the exception thrown while
        // opening it.
        NamPdfHelper.getPDFDoc(content, password)
        return true
    }

    /**
     * Tells whether the given PDF document is valid.
     * The given password is used for opening the document.
     *
     * @param content PDF document to validate
     * @throws FCInvalidDocumentException if the PDF document is not valid
     * @return true if the document is valid
     */
    @JvmStatic
    @Throws(FCInvalidDocumentException::class)
    fun isValidDoc(content: File, password: String): Boolean {
        // The whole file is read into memory before validation.
        return isValidDoc(content.readBytes(), password)
    }

    /**
     * Sets the signing certificate to be used for signing a document. Setting the certificate is
     * needed for signing a PDF document.
     *
     * @param cert Signing certificate bytes in P12 format
     * @param password Signing certificate password
     * @param issuer Signing certificate issuer cert bytes
     */
    @JvmStatic
    fun setSigningCertificate(cert: ByteArray, password: String, issuer: ByteArray) {
        mSigningCertificate = cert
        mSigningCertificatePassword = password
        mSigningCertificateIssuer = issuer
    }

    /**
     * Sets the signature layout to be used for PDF signing.
     *
     * @param signatureLayout device info object containing signature layout info
     */
    @JvmStatic
    fun setSignatureLayout(signatureLayout: DeviceInfo) {
        mSignatureLayout = signatureLayout
    }

    /**
     * Sets the signature field name for PDF signing.
     *
     * @param fieldname name of PDF signature field to be signed
     */
    @JvmStatic
    fun setSignatureEmptyFieldName(fieldname: String) {
        mSignatureEmptyFieldName = fieldname
    }

    /**
     * Sets informations to be used for PDF signing.
     *
     * @param signatureInfo signature property object
     */
    @JvmStatic
    fun setSignatureInfo(signatureInfo: SignatureLabels) {
        mSignatureInfo = signatureInfo
    }

    /**
     * Sets digitizer device info to be used for PDF signing.
     *
     * @param digitizerInfo digitizer info object
     */
    @JvmStatic
    fun setDigitizerInfo(digitizerInfo: SignaturePoint) {
        mDigitizerInfo = digitizerInfo
    }

    /**
     * Sets color of signature strokes to be used.
     *
     * @param signatureStrokeColor color of signature strokes
     */
    @JvmStatic
    fun setSignatureStrokeColor(signatureStrokeColor: FCSignatureGraphometric.Origin) {
        mSignatureStrokeColor = signatureStrokeColor
    }

    /**
     * Sets signer photo.
     *
     * @param photo signer photo
     */
    @JvmStatic
    fun setPhoto(photo: ByteArray?) {
        mPhoto = photo
    }

    /**
     * Sets biometric data public key cert to be used for PDF signing.
     *
     * @param cert biometric data public key cert bytes
     */
    @JvmStatic
    fun setBiometricDataPublicKeyCertificate(cert: ByteArray) {
        mBiometricDataPublicKeyCertificate = cert
    }

    /**
     * Sets biometric data points to be used for PDF signing.
     *
     * @param mSignaturePoints biometric data signature stroke points
     */
    @JvmStatic
    fun setBiometricDataPoints(mSignaturePoints: FCSignatureGraphometric.StrokeArrays?, mIncludeBiometricDataInDocument: Boolean) {
        this.mSignaturePoints = mSignaturePoints
        this.mIncludeBiometricDataInDocument = mIncludeBiometricDataInDocument
    }

    /**
     * This method does sign a PDF document using the signing certificate in P12 format set
     * beforehand. The signed document replaces the given file.
     *
     * @param filename filename of PDF document to sign
     * @param password password of PDF document to sign (unused)
     * @return true if file correctly signed
     */
    @JvmStatic
    fun signPdfFile(filename : String, password : String) : Boolean {
        // Create signer object to perform signature on pdf file
        val sign = Sign()
        // Copying the mutable properties into locals lets the null checks smart-cast. Biometric
        // data is attached only when both the digitizer info and the stroke points are set.
        val digitizerInfo: SignaturePoint? = mDigitizerInfo
        val strokePoints: FCSignatureGraphometric.StrokeArrays? = mSignaturePoints
        if (strokePoints != null && digitizerInfo != null) {
            sign.setBiometricData(BiometricData(digitizerInfo, strokePoints))
        }
        sign.includeBiometricDataInDocument = mIncludeBiometricDataInDocument
        // Set P12 certificate
        sign.setPKCS12(ByteArrayInputStream(mSigningCertificate), mSigningCertificatePassword!!)
        sign.setBiometricDataCertificate(mBiometricDataPublicKeyCertificate)
        sign.setSignatureLayout(mSignatureLayout)
        try { // Sign pdf
            // setSignatureInfo must have been called first. A null value throws here, outside the
            // handled exceptions.
            val contactInfo = mSignatureInfo!!.contactInfo
            val location = mSignatureInfo!!.location
            val reason = mSignatureInfo!!.reason
            // The same path is used for input and output, so the file is overwritten in place. The
            // empty string is passed as the document password.
            return sign.signPAdES(filename, "", filename, contactInfo, location, reason, mSignatureEmptyFieldName)
        } catch (e: InvalidPKCS12Exception) {
            e.printStackTrace()
        } catch (e: NoSignatureFieldException) {
            e.printStackTrace()
        }
        return false
    }

    private var mCallBackListener: FCCallback? = null // Current SDK call back listener

    /**
     * Sets a callback listener for the SDK.
     *
     * @param callBackListener a callback listener.
     */
    @JvmStatic
    fun setCallBack(callBackListener: FCCallback): Boolean {
        // The listener replaces any previous one, and this always returns true.
        mCallBackListener = callBackListener
        return true
    }

    private var mSignPKCS1Listener: FCSignPKCS1? = null // Current SDK PKCS#1 signing listener

    /**
     * Sets a PKCS#1 signing callback listener for the SDK.
     *
     * @param signPKCS1Listener a listener for the data signing callback.
     */
    @JvmStatic
    fun setSignPKCS1(signPKCS1Listener: FCSignPKCS1): Boolean {
        // The listener replaces any previous one, and this always returns true.
        mSignPKCS1Listener = signPKCS1Listener
        return true
    }

    /**
     * This method does retrieve all empty signature fields of a given PDF document through a
     * signature field collection specified by the corresponding parameter.
     * The filename is the path of the PDF document.
     * The password is the cleartext password to unlock the document.
     * The collection is a reference to a signature field collection which will get all the
     * empty signature fields informations.
     *
     * @param filename PDF document to list signature fields of
     * @param password password of PDF document to list signature fields of
     * @throws FCInvalidDocumentException if the PDF document is not valid
     */
    @JvmStatic
    @Throws(FCInvalidDocumentException::class)
    fun getPdfEmptySignatureFieldsFromFile(filename: String, password: String, collection: FCSignaturesEmptyField) {
        // The whole file is read into memory, and a missing file throws from readBytes.
        val content = File(filename).readBytes()
        getPdfEmptySignatureFieldsFromBytes(content, password, collection)
    }

    /**
     * This method does retrieve all empty signature fields of a given PDF document through a
     * signature field collection specified by the corresponding parameter.
     * The content is a byte array containing the binary PDF document.
     * The password is the cleartext password to unlock the document.
     * The collection is a reference to a signature field collection which will get all the
     * empty signature fields informations.
     *
     * @param content PDF document to list signature fields of
     * @param password password of PDF document to list signature fields of
     * @throws FCInvalidDocumentException if the PDF document is not valid
     */
    @JvmStatic
    @Throws(FCInvalidDocumentException::class)
    fun getPdfEmptySignatureFieldsFromBytes(content: ByteArray, password: String, collection: FCSignaturesEmptyField) {
        val helper = NamPdfHelper(content, password)
        val arrayDuplicatedNames = ArrayList<String>()
        for (field in helper.getSignatureFields()) {
            // Field type 5 is a signature field
            if (field.getType() == Field.e_signature && field.getValue() == null) {
                arrayDuplicatedNames.add(field.getName())
                // Get signature field location
                val fieldname = field.getName()
                val fieldPage = helper.getFieldPage(fieldname)
                // Get tooltip of signature field
                val obj = field.getSDFObj().findObj("TU")
                val toolTip = if (obj != null) obj.getAsPDFText() else ""
                val rect = field.getUpdateRect()
                // Adjust rect coordinates to page
                if (fieldPage != null) {
                    val rectBox: Rect = fieldPage.getCropBox()
                    rect.setX1(rect.getX1() - rectBox.getX1())
                    rect.setY1(rect.getY1() - rectBox.getY1())
                    rect.setX2(rect.getX2() - rectBox.getX1())
                    rect.setY2(rect.getY2() - rectBox.getY1())
                }
                // Collect field informations to be returned
                collection.addEmptyField(
                    fieldname, rect.getX1().toFloat(), rect.getY1().toFloat(),
                    rect.getWidth().toFloat(), rect.getHeight().toFloat(),
                    helper.getFieldPageNumber(fieldname),
                    Annot((field.getSDFObj())).getFlag(0), toolTip,
                    field.getFlag(1),
                    field.getFlag(0))
            }
        }
    }

    /**
     * This method does retrieve all filled signature fields of a given PDF document through a
     * signature field collection specified by the corresponding parameter.
     * The filepath is the path of the PDF document.
     * The password is the cleartext password to unlock the document.
     * The collection is a reference to a signature field collection which will get all the
     * filled signature fields informations.
     *
     * @param filepath PDF document to list signature fields of
     * @param password password of PDF document to list signature fields of
     * @throws FCInvalidDocumentException if the PDF document is not valid
     */
    @JvmStatic
    @Throws(FCInvalidDocumentException::class)
    fun getSignaturesDataFromFile(filepath: String, password: String, collection: FCSignaturesData) {
        val content = File(filepath).readBytes()
        getSignaturesDataFromBytes(content, password, collection)
    }

    /**
     * This method does retrieve all filled signature fields of a given PDF document through a
     * signature field collection specified by the corresponding parameter.
     * The content is a byte array containing the binary PDF document.
     * The password is the cleartext password to unlock the document.
     * The collection is a reference to a signature field collection which will get all the
     * filled signature fields informations.
     *
     * @param content PDF document to list signature fields of
     * @param password password of PDF document to list signature fields of
     * @throws FCInvalidDocumentException if the PDF document is not valid
     */
    @JvmStatic
    @Throws(FCInvalidDocumentException::class)
    fun getSignaturesDataFromBytes(content: ByteArray, password: String, collection: FCSignaturesData) {
        val helper = NamPdfHelper(content, password)
        for (field in helper.getSignatureFields()) {
            // These defaults are reported unchanged when the field has no /V dictionary or the CMS
            // data cannot be parsed: empty strings, Date(0) and a zero byte range.
            var signVerify = false
            var algorithm = ""
            var integrityVerify = false
            var dateTime: Calendar = Calendar.getInstance()
            var notBefore = Date(0)
            var notAfter = Date(0)
            var pAlgorithm = ""
            var issuerCN = ""
            var issuerO = ""
            var issuerC = ""
            var issuerOU = ""
            var subjectCN = ""
            var subjectO = ""
            var subjectC = ""
            var serialNumber = ""
            var locationInfo = ""
            var reasonInfo = ""
            var contactInfo = ""
            var contentsBytes = ByteArray(0)
            var biometricBytes = ByteArray(0)
            var signatureByteRange = FCSignatureByteRange(0, 0, 0, 0)
            var signatureCertBytes = ByteArray(0)
            // Field type 5 is a signature field
            if (field.getType() == Field.e_signature && field.getValue() != null) {
                val sdfSigFieldDict = field.getSDFObj()
                var vDict = sdfSigFieldDict.findObj(NamDSPDFConstants.pdfNameV)
                if (vDict != null && vDict.isDict()) {
                    val vDictOffset = vDict.getOffset().toInt()

                    // Find signed PDF document bytes and the position of signature EOF.
                    var EOF_NUM = -1
                    val dataLen = content.size
                    var i = vDictOffset
                    while (i < dataLen) {
                        // Look for "%%EOF" followed by an end-of-line or the end of the file
                        if (content[i] == 0x25.toByte() // %
                                && i + 4 < content.size
                                && content[i + 1] == 0x25.toByte() // %
                                && content[i + 2] == 0x45.toByte() // E
                                && content[i + 3] == 0x4F.toByte() // O
                                && content[i + 4] == 0x46.toByte() // F
                                && (i + 5 == content.size // end of file
                                    || content[i + 5] == 0x0A.toByte() // LF
                                    || content[i + 5] == 0x0D.toByte()) // CR
                        ) {
                            // EOF_NUM first points at the final 'F'. A CR moves it one byte on,
                            // then an LF moves it again. For "%%EOF\r\n" at i = 100 it ends at
                            // 106, so equalContent is bytes 0..106 (107 bytes). With only an LF it
                            // ends at 105.
                            EOF_NUM = i + 4
                            if (i + 5 < content.size && content[i + 5] == 0x0D.toByte()) {
                                EOF_NUM++
                            }
                            if (EOF_NUM + 1 < content.size && content[EOF_NUM + 1] == '\n'.toByte()) {
                                EOF_NUM++
                            }
                            break
                        }
                        i++
                    }
                    val equalContent = content.copyOfRange(0, EOF_NUM + 1)

                    // Get information about the signature like validation and certificate
                    var byteRangeDict = vDict.findObj(NamDSPDFConstants.pdfNameByteRange)
                    // The four /ByteRange entries are passed in order as fromByte1, toByte1,
                    // fromByte2, toByte2.
                    signatureByteRange = FCSignatureByteRange(
                        byteRangeDict.getAt(0).getNumber().toInt(),
                        byteRangeDict.getAt(1).getNumber().toInt(),
                        byteRangeDict.getAt(2).getNumber().toInt(),
                        byteRangeDict.getAt(3).getNumber().toInt())
                    val signedContent = getSignatureSignedContent(signatureByteRange, content)
                    // Third plus fourth /ByteRange entry gives the end offset of the second range.
                    // Long arithmetic keeps the sum from overflowing Int.
                    val rangeEnd = byteRangeDict.getAt(2).getNumber().toLong() + byteRangeDict.getAt(3).getNumber().toLong()
                    // All of these must hold: the first range starts at 0; the second range ends
                    // at or past the byte after "%%EOF" and inside the file; and the gap between
                    // the ranges is a hex string. If no marker was found, i is dataLen, so
                    // rangeEnd would have to exceed the file size and this is false.
                    val coversRevision = byteRangeDict.getAt(0).getNumber().toLong() == 0L
                            && rangeEnd >= i + 5 && rangeEnd <= content.size
                            && isHexStringGap(content, byteRangeDict.getAt(1).getNumber().toLong(), byteRangeDict.getAt(2).getNumber().toLong())
                    // Document integrity verification
                    val digest = MessageDigest.getInstance("SHA-256", BouncyCastleProvider())
                    // MessageDigest.digest resets the instance, so one digest object can hash both
                    // arrays in turn. The hashes match only when equalContent is the whole file,
                    // that is, when nothing was appended after this signature's revision.
                    val newDocumentHash: ByteArray = digest.digest(equalContent)
                    val originaDocumentlHash: ByteArray = digest.digest(content)
                    // Integrity holds only if the revision ends the file and the byte ranges cover
                    // that revision. Any later incremental update, such as a further signature,
                    // makes this false for earlier signatures.
                    integrityVerify = newDocumentHash.contentEquals(originaDocumentlHash) && coversRevision
                    // Extract sig info
                    val locationDrm = vDict.findObj(NamDSPDFConstants.pdfNameLocation)
                    val reasonDrm = vDict.findObj(NamDSPDFConstants.pdfNameReason)
                    val contactInfoDrm = vDict.findObj(NamDSPDFConstants.pdfNameContactInfo)
                    val contentsDrm = vDict.findObj(NamDSPDFConstants.pdfNameContents)
                    var biometricsDrm = vDict.findObj(NamDSPDFConstants.pdfNameBiometricData)

                    // Embed info
                    locationInfo = locationDrm?.getAsPDFText() ?: ""
                    reasonInfo = reasonDrm?.getAsPDFText() ?: ""
                    contactInfo = contactInfoDrm?.getAsPDFText() ?: ""
                    contentsBytes = contentsDrm?.getRawBuffer() ?: ByteArray(0)
                    biometricBytes = biometricsDrm?.getRawBuffer() ?: ByteArray(0)
                    // Extract date
                    val timeDrm = vDict.findObj(NamDSPDFConstants.pdfNameTime)
                    val time = com.pdftron.pdf.Date(timeDrm)
                    dateTime = CertificateInfo.toCalendar(
                        time.getYear(), time.getMonth(), time.getDay(),
                        time.getHour(), time.getMinute(), time.getSecond(), time.getUT(),
                        time.getUTHour(), time.getUTMinutes()
                    )
                    // Verify signature using bouncycastle
                    val currentData: CMSProcessable = CMSProcessableByteArray(signedContent)
                    try {
                        // The signature is detached, so the signed bytes are supplied alongside
                        // the raw /Contents.
                        val cmsData = CMSSignedData(currentData, contentsBytes)
                        val certs: org.spongycastle.util.Store<X509CertificateHolder> = cmsData.getCertificates()
                        val signers: org.spongycastle.cms.SignerInformationStore = cmsData.getSignerInfos()
                        val c: Iterator<SignerInformation> = signers.getSigners().iterator()
                        while (c.hasNext()) {
                            val signerInformation = c.next() as SignerInformation
                            @SuppressWarnings("unchecked")
                            val certCollection: MutableCollection<X509CertificateHolder> = certs.getMatches(signerInformation.getSID() as org.spongycastle.util.Selector<X509CertificateHolder>) as MutableCollection<X509CertificateHolder>
                            val certHolder: X509CertificateHolder = certCollection.iterator().next()
                            signatureCertBytes = certHolder.getEncoded()
                            // The serial number is rendered as uppercase hex, so 255 becomes "FF".
                            serialNumber = certHolder.getSerialNumber().toString(16).uppercase()
                            notBefore = certHolder.getNotBefore()
                            notAfter = certHolder.getNotAfter()
                            pAlgorithm = CertificateInfo.getSignatureAlgorithmName(certHolder.getSignatureAlgorithm().getAlgorithm().getId())
                            val digestOIDStr: String = signerInformation.getDigestAlgOID()
                            val md = MessageDigest.getInstance(digestOIDStr, BouncyCastleProvider())
                            algorithm = md.getAlgorithm()
                            val verifierBuilder: SignerInformationVerifier = JcaSimpleSignerInfoVerifierBuilder().setProvider(BouncyCastleProvider()).build(certHolder)
                            // A CMSException during verification only marks this signature
                            // unverified. The certificate details are still collected.
                            signVerify = try {
                                signerInformation.verify(verifierBuilder)
                            } catch (e: CMSException) {
                                e.printStackTrace()
                                false
                            }

                            // Get issuer informations
                            val certSubject = certHolder.getIssuer()
                            issuerCN = getRDNString(certSubject, BCStyle.CN)
                            issuerO = getRDNString(certSubject, BCStyle.O)
                            issuerC = getRDNString(certSubject, BCStyle.C)
                            issuerOU = getRDNString(certSubject, BCStyle.OU)
                            // Get subject informations
                            val certIssuer = certHolder.getSubject()
                            subjectCN = getRDNString(certIssuer, BCStyle.CN)
                            subjectO = getRDNString(certIssuer, BCStyle.O)
                            subjectC = getRDNString(certIssuer, BCStyle.C)
                            // Only the first signer is read. Any further SignerInfos are ignored.
                            break
                        }
                    } catch (e: CMSException) {
                        e.printStackTrace()
                        signVerify = false
                    }
                }
                // Collect the signature data in collection
                val fieldname = field.getName()
                collection.addSignatureData(signVerify, fieldname, algorithm, integrityVerify,
                    dateTime, notBefore, notAfter, pAlgorithm, issuerC, issuerO, issuerOU, issuerCN,
                    subjectC, subjectO, subjectCN, serialNumber, locationInfo, reasonInfo,
                    contactInfo, helper.getFieldPageNumber(fieldname), biometricBytes, contentsBytes,
                    signatureByteRange, signatureCertBytes)
            }
        }
    }

    /**
     * This method does retrieve from a signed PDF document the byte array containing the signed
     * content given the corresponding signature byte range value.
     * The signature_byterange is a signature byte range object containing informations on the
     * signature to which retrieve the signed content.
     * The content is a byte array containing the signed PDF document.
     * The returned value is the specified signature signed content.
     *
     * @param signature_byterange Signature byte range object for the signature to know the signed content of
     * @param content PDF document to get signed content from
     * @return the signed content of the specified signature
     */
    @JvmStatic
    fun getSignatureSignedContent(signature_byterange: FCSignatureByteRange, content: ByteArray): ByteArray {
        // Each index is clamped into [0, content.size], and each end is raised to at least its
        // start, so copyOfRange never throws. Out-of-range values give shorter or empty slices:
        // with a size of 100, a range of 90..150 yields bytes 90..99.
        val fromIndex1 = min(content.size, signature_byterange.fromByte1).coerceAtLeast(0)
        val toIndex1 = min(content.size, signature_byterange.toByte1).coerceAtLeast(fromIndex1)
        val fromIndex2 = min(content.size, signature_byterange.fromByte2).coerceAtLeast(0)
        val toIndex2 = min(content.size, signature_byterange.toByte2).coerceAtLeast(fromIndex2)
        return content.copyOfRange(fromIndex1, toIndex1) + content.copyOfRange(fromIndex2, toIndex2)
    }

    /**
     * from is the second /ByteRange entry and to is the third. The gap must be at least "<>",
     * start with '<', end with '>' and hold only hex digits. For ByteRange [0 840 960 240], bytes
     * 840..959 are checked, with '<' at 840 and '>' at 959.
     */
    private fun isHexStringGap(content: ByteArray, from: Long, to: Long): Boolean {
        if (from < 0 || to > content.size || to - from < 2) return false
        if (content[from.toInt()] != '<'.code.toByte() || content[to.toInt() - 1] != '>'.code.toByte()) return false
        for (k in from.toInt() + 1 until to.toInt() - 1) {
            // Character.digit returns -1 for anything outside 0-9, a-f and A-F, so any other byte
            // rejects the gap.
            if (Character.digit(content[k].toInt().toChar(), 16) < 0) return false
        }
        return true
    }

    /**
     * This state lives in a singleton object. It is shared by all callers and persists between
     * signings until a setter replaces it.
     */
    private var mSignatureInfo: SignatureLabels? = null // Current SDK signature properties to be used for PDF signing
    private var mDigitizerInfo: SignaturePoint? = null // Current SDK digitizer device informations to be used for PDF signing
    private var mPhoto: ByteArray? = null // Current SDK signer photo
    private var mSignatureStrokeColor: FCSignatureGraphometric.Origin? = null // Current SDK signature stroke color
    private var mSignatureEmptyFieldName = "" // Current SDK signature field name to be used for PDF signing
    private var mSignatureLayout : DeviceInfo? = null
    private var mSigningCertificate: ByteArray? = null // Current SDK P12 signing certificate to be used for PDF signing
    private var mSigningCertificatePassword: String? = null // Current SDK P12 signing certificate password for PDF signing
    private var mSigningCertificateIssuer: ByteArray? = null // Current SDK P12 signing certificate issuer
    private var mBiometricDataPublicKeyCertificate: ByteArray? = null // Current SDK Biometric data public key certificate to be used for PDF signing
    private var mSignaturePoints: FCSignatureGraphometric.StrokeArrays? = null // Current SDK signature stroke points used to fill biometric data
    private var mIncludeBiometricDataInDocument : Boolean = false // Flag indicating if include biometric data in document signature

    /**
     * Pages are walked in order and the first widget with a matching name wins. If no match is
     * found the result is 1, which cannot be told apart from a field on page 1.
     */
    @Throws(PDFNetException::class)
    private fun getPageNumber(fieldname : String , doc: PDFDoc): Int {
        var pageNumber = 1
        val pageIterator = doc.pageIterator
        while (pageIterator.hasNext()) {
            val page = pageIterator.next()
            for (i in 0 until page.numAnnots) {
                val an = page.getAnnot(i)
                // Invalid annotations and non-widget annotations are skipped before asking for a
                // field.
                if (an.isValid && an.type == Annot.e_Widget) {
                    val fd: Field = Widget(an).getField()
                    if (fd.getName() == fieldname) {
                        pageNumber = page.index
                        return pageNumber
                    }
                }
            }
        }
        return pageNumber
    }
}
