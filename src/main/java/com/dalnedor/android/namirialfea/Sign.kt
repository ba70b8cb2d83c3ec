/*
 * Signs a PDF with a PKCS#12 key and writes the result to a new file, optionally drawing a
 * handwritten signature and embedding encrypted biometric data. The setters must run before
 * signPAdES: the PKCS#12 source and password go to the signature handler, the layout chooses the
 * page and rectangle of a new field, and the biometric data and certificate control both the drawn
 * appearance and the encrypted payload. signPAdES opens the document, finds or creates the
 * signature field, attaches the handler, fills the signature dictionary and saves incrementally.
 * It returns false when encryption or saving fails.
 */
package com.dalnedor.android.namirialfea

import com.dalnedor.android.namirialfea.exceptions.InvalidPKCS12Exception
import com.dalnedor.android.namirialfea.exceptions.NoSignatureFieldException
import com.dalnedor.android.namirialfea.handler.LocalDalnedorSignatureHandler
import com.pdftron.pdf.Annot
import com.pdftron.pdf.ElementWriter
import com.pdftron.pdf.Field
import com.pdftron.pdf.Rect
import com.pdftron.pdf.annots.Widget
import com.pdftron.sdf.SDFDoc
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import java.security.cert.Certificate
import java.security.cert.CertificateEncodingException
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import org.spongycastle.asn1.ASN1EncodableVector
import org.spongycastle.asn1.ASN1ObjectIdentifier
import org.spongycastle.asn1.ASN1Set
import org.spongycastle.asn1.DERSet
import org.spongycastle.asn1.DERUTF8String
import org.spongycastle.asn1.cms.Attribute
import org.spongycastle.asn1.cms.AttributeTable
import org.spongycastle.cms.CMSAlgorithm
import org.spongycastle.cms.CMSEnvelopedData
import org.spongycastle.cms.CMSEnvelopedDataGenerator
import org.spongycastle.cms.CMSException
import org.spongycastle.cms.CMSProcessableByteArray
import org.spongycastle.cms.SimpleAttributeTableGenerator
import org.spongycastle.cms.jcajce.JceCMSContentEncryptorBuilder
import org.spongycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator
import org.spongycastle.jce.provider.BouncyCastleProvider

class Sign {
    /**
     * Chooses between pkcs12Stream and pkcs12Path when the handler is built; each setPKCS12
     * overload sets it and clears the other source.
     */
    private var usingStreamSource: Boolean = false
    private var pkcs12Stream: InputStream? = null
    private var pkcs12Path: String = ""
    private var pkcs12Password: String = ""

    /**
     * Public key of the biometric data recipient; without it no biometric payload is embedded.
     */
    private var biometricCertificate: Certificate? = null
    /**
     * Position, size and page of a newly created signature field; unused when an existing field is
     * named.
     */
    private var signatureLayout: DeviceInfo? = null
    private var biometricData: BiometricData? = null
    /**
     * Callers can set this to false to keep the encrypted biometric data out of the signature
     * dictionary, even when data and certificate are present.
     */
    var includeBiometricDataInDocument = true

    /**
     * Set the PKCS12 used for sign the document
     *
     * @param path     Path to the PKCS12 file
     * @param password The PKCS12 password
     */
    public fun setPKCS12(path: String, password: String) {
        this.pkcs12Path = path
        this.pkcs12Password = password
        this.pkcs12Stream = null
        this.usingStreamSource = false
    }

    /**
     * Set the PKCS12 used for sign the document
     *
     * @param p12stream InputStream of the pkcs12 file
     * @param password  The PKCS12 password
     */
    public fun setPKCS12(p12stream: InputStream, password: String) {
        this.pkcs12Stream = p12stream
        this.pkcs12Password = password
        this.pkcs12Path = ""
        this.usingStreamSource = true
    }

    /**
     * Parses DER or PEM X.509 bytes and throws CertificateException if they cannot be parsed.
     */
    public fun setBiometricDataCertificate(certificate: ByteArray?) {
        val certStream = ByteArrayInputStream(certificate)
        this.biometricCertificate = CertificateFactory.getInstance("X.509")
            .generateCertificate(certStream)
    }

    internal fun setBiometricData(biometricData: BiometricData) {
        this.biometricData = biometricData
    }

    internal fun setSignatureLayout(signatureLayout: DeviceInfo?) {
        this.signatureLayout = signatureLayout
    }

    /**
     * Returns true once the signed copy is saved to destPdfPath, and false if biometric encryption
     * or saving fails; a named field that is missing or invalid throws NoSignatureFieldException.
     * A blank signatureFieldName creates a new field.
     */
    @Throws(NoSignatureFieldException::class, InvalidPKCS12Exception::class)
    public fun signPAdES(srcPdfPath: String, pdfPassword: String, destPdfPath: String,
                         contactInfo: String, location: String, reason: String,
                         signatureFieldName: String = ""): Boolean{
        val pdfDocHelper = NamPdfHelper(srcPdfPath, pdfPassword)
        val pdfDocument = pdfDocHelper.pdfDocument

        ////// SIGNATURE FIELD CREATION
        var signatureFieldRect = Rect(0.0,0.0,0.0,0.0)
        // Both are assigned on every path through the branch below, or an exception is thrown
        // first.
        lateinit var signatureField: Field
        lateinit var signatureFieldWidget: Annot

        if (signatureFieldName.isNotBlank()) {
            val field = pdfDocHelper.getField(signatureFieldName)
            if (field != null && field.isValid) {
                signatureField = field
                signatureFieldRect = field.updateRect
                // The widget wraps the field's own object, so the existing field's annotation is
                // reused rather than a new one being added to a page.
                signatureFieldWidget = Annot(field.sdfObj)
            } else {
                throw NoSignatureFieldException("$signatureFieldName not available")
            }
        } else {
            // A random name keeps the new field from clashing with names already in the form.
            val signatureFieldName = UUID.randomUUID()
                .toString()
            // With no layout the field goes on page 1, and its rectangle stays at zero size.
            val pageNumber = this.signatureLayout?.page ?: 1
            val pageO = pdfDocument.getPage(pageNumber)

            // Make sure the AcroForm dictionary has a Fields array
            val root = pdfDocument.root
            if (root != null) {
                val acroForm = root.find("AcroForm")
                if (acroForm.hasNext()) {
                    val acroFormO = acroForm.value()
                    if (acroFormO != null) {
                        // A Fields array is added only when AcroForm exists and lacks one; a
                        // document without AcroForm is left unchanged here.
                        if (acroFormO.findObj("Fields") == null) {
                            acroFormO.putArray("Fields")
                        }
                    }
                }
            }
            signatureField = pdfDocument.fieldCreate(
                signatureFieldName,
                Field.e_signature
            )
            this.signatureLayout?.let {
                // Converts origin plus size into corner coordinates, e.g. x=50, y=100, width=200,
                // height=80 gives Rect(50, 100, 250, 180).
                signatureFieldRect = Rect(
                    it.x.toDouble(),
                    it.y.toDouble(),
                    (it.x + it.width).toDouble(),
                    (it.y + it.height).toDouble()
                )
            }
            signatureFieldWidget = Widget.create(
                pdfDocument.sdfDoc,
                signatureFieldRect,
                signatureField
            )
            signatureFieldWidget.setFlag(Annot.e_print, true)

            val widget = signatureFieldWidget as Widget
            widget.setPage(pageO)
            val widgetObj = widget.sdfObj
            // Replaces the F entry that setFlag wrote two lines above.
            widgetObj.putNumber("F", 132.0)
            widgetObj.putName("Type", "Annot")
            // Without this push the widget would not be listed among the page's annotations.
            pageO.annotPushBack(signatureFieldWidget)
        }

        /// SIGNATURE
        val signatureHandler =
            if (usingStreamSource && pkcs12Stream != null) {
                // The stream source is used only when it was the last one set and is not null;
                // otherwise the path, which may be empty, is passed.
                LocalDalnedorSignatureHandler(pkcs12Stream!!, pkcs12Password, biometricData)
            } else {
                LocalDalnedorSignatureHandler(pkcs12Path, pkcs12Password, biometricData)
            }
        signatureHandler.biometricDataCertificate = this.biometricCertificate

        // The handler must be registered before useSignatureHandler can link the field to it by
        // id; the returned dictionary is filled in below.
        val signerId = pdfDocument.addSignatureHandler(signatureHandler)
        val sigdictObj = signatureField.useSignatureHandler(signerId)

        if (this.biometricData != null) {
            val biometricData = this.biometricData as BiometricData

            // Draw the handwritten signature as the appearance of the widget
            val writer = ElementWriter()
            // The appearance is built only from biometric data; without it the widget keeps its
            // default appearance.
            writer.begin(
                pdfDocument.sdfDoc, true
            )

            // With two fixed fraction digits and a US locale, 5 becomes "5.00" and 12.345 becomes
            // "12.35", always with a dot as separator.
            val numberFormat: NumberFormat = DecimalFormat("#.##", DecimalFormatSymbols(Locale.US))
            numberFormat.maximumFractionDigits = 2
            numberFormat.minimumFractionDigits = 2

            // Opens a saved graphics state and scales drawing by about 0.667 horizontally and 0.69
            // vertically, with round caps and joins; it is closed by "Q" below.
            var strSignPoints = "q\r\n" +
                    "0.6666718 0 0 0.69 0 0 cm\r\n" +
                    "1 J 1 j\r\n"

            // Each pair of consecutive points forms one segment, so fewer than two points yields
            // no strokes.
            for (i in 1 until biometricData.signaturePoints.size) {
                val prevPoint = biometricData.signaturePoints[i - 1]
                val currPoint = biometricData.signaturePoints[i]

                // A segment is drawn only when both ends have pressure above zero, which leaves
                // gaps where the pen was lifted.
                if (currPoint.press > 0 && prevPoint.press > 0) {
                    // Line width derived from the pen pressure
                    var weight =
                        max(1.0, ((currPoint.press / biometricData.digitizerInfo.pressureDivisor) shl 2).toDouble())
                    // The factor runs from 0.3 when the pressure ratio is 0 down to 0.1 when the
                    // ratio is 0.6 or more. For example, a base weight of 24 (press 600, divisor
                    // 100, shifted left by 2) with ratio 0 gives 7.2.
                    weight *=
                        0.1 + abs(0.6 - min(
                                0.6,
                                (biometricData.digitizerInfo.pressure / biometricData.digitizerInfo.maxPressure).toDouble()
                            )
                        ) / 3.0
                    val y0 = flipY(prevPoint.y)
                    val x = prevPoint.x
                    val y1 = flipY(currPoint.y)
                    val x1 = currPoint.x
                    // Maps digitizer units to a range of 0–100 and inverts y. For example, x=500
                    // on xResolution 1000 gives 50.00, and y=250 on yResolution 1000 gives 100−25
                    // = 75.00.
                    strSignPoints += "${numberFormat.format((x * 100).toDouble() / biometricData.digitizerInfo.xResolution)} " +
                            "${numberFormat.format(100.0 - (y0 * 100).toDouble() / biometricData.digitizerInfo.yResolution) } m " +
                            "${numberFormat.format((x1 * 100).toDouble() / biometricData.digitizerInfo.xResolution) } " +
                            "${numberFormat.format(100.0 - (y1 * 100).toDouble() / biometricData.digitizerInfo.yResolution) } l " +
                            "${numberFormat.format(weight)} w 0.000 0.000 0.000 RG S\r\n"

                }
            }

            // Throws NullPointerException if the handler has no signing certificate at this point.
            val mSigningCertificate = signatureHandler.mSigningCertificate!!

            val certificateNumber = mSigningCertificate.serialNumber.toString(16).uppercase(
                Locale.getDefault()
            )

            // Signing certificates with these serial numbers get a red frame and cross
            if (arrayListOf("6B13BE4EF1137EC0", "1A2EC0E48C7B2626").contains(certificateNumber)) {
                // Draws a red box from 10 to 90 on both axes with both diagonals, line width 0.5.
                strSignPoints += "10.00 10.00 m 90.00 90.00 l 0.50 w 1.000 0.000 0.000 RG S\r\n" +
                        "90.00 10.00 m 10.00 90.00 l 0.50 w 1.000 0.000 0.000 RG S\r\n" +
                        "10.00 10.00 m 90.00 10.00 l 0.50 w 1.000 0.000 0.000 RG S\r\n" +
                        "90.00 10.00 m 90.00 90.00 l 0.50 w 1.000 0.000 0.000 RG S\r\n" +
                        "90.00 90.00 m 10.00 90.00 l 0.50 w 1.000 0.000 0.000 RG S\r\n" +
                        "10.00 90.00 m 10.00 10.00 l 0.50 w 1.000 0.000 0.000 RG S\r\n"
            }

            strSignPoints += "Q\r\n"

            writer.writeBuffer(strSignPoints.toByteArray(Charsets.UTF_8))
            val xformObj = writer.end()
            // The 70×70 box matches the scaled 0–100 drawing, because 100 × 0.67 and 100 × 0.69
            // both stay within 70.
            xformObj.putRect("BBox", 0.0, 0.0, 70.0, 70.0)
            signatureFieldWidget.setAppearance(xformObj)
            signatureFieldWidget.refreshAppearance()
        }

        //Set widget obj to signature
        var signatureFieldWidgetO = signatureFieldWidget.sdfObj
        // These entries are set on both paths, so a reused field also ends up as a Sig widget
        // whose /V is the handler's dictionary.
        signatureFieldWidgetO.putName(NamDSPDFConstants.pdfNameType, NamDSPDFConstants.pdfNameAnnot)
        signatureFieldWidgetO.putName(NamDSPDFConstants.pdfNameFt, NamDSPDFConstants.pdfNameSig)
        //Set the Signature dict obj as value of the widget
        signatureFieldWidgetO.put(NamDSPDFConstants.pdfNameV, sigdictObj)

        //Here is created the content of sigdictObj -> /V
        sigdictObj.putName(NamDSPDFConstants.pdfNameType, NamDSPDFConstants.pdfNameSig)
        sigdictObj.putName(NamDSPDFConstants.pdfNameFilter, NamDSPDFConstants.pdfNameAdobePpkLite)
        sigdictObj.putName(NamDSPDFConstants.pdfNameSubFilter, NamDSPDFConstants.pdfNameFilterDetached)

        // Empty strings fall back to the library defaults, while blank but non-empty strings are
        // kept as given.
        sigdictObj.putString(NamDSPDFConstants.pdfNameReason, reason.ifEmpty { NamDSPDFConstants.pdfDefaultReason })
        sigdictObj.putString(NamDSPDFConstants.pdfNameLocation, location.ifEmpty { NamDSPDFConstants.pdfDefaultLocation })
        sigdictObj.putString(NamDSPDFConstants.pdfNameContactInfo, contactInfo.ifEmpty { NamDSPDFConstants.pdfDefaultContactInfo })

        // The signing time is read here, before encryption and saving, not at the moment of the
        // cryptographic signature.
        val timeString = ServiceClassResolver.formatDateWithZone(Date()) //set to now
        sigdictObj.putString(NamDSPDFConstants.pdfNameTime, timeString)

        // Encryption runs only when biometric data and a certificate exist and embedding is
        // enabled; otherwise the dictionary carries no biometric entry and signing still proceeds.
        if (this.includeBiometricDataInDocument && biometricData != null && biometricCertificate != null) {
            val encryptedBioData = encryptBiometricData(biometricData!!)
            // encryptBiometricData returns null after any caught failure, so the document is
            // closed and no output file is written.
            if (encryptedBioData == null) {
                pdfDocument.close()
                return false
            }
            sigdictObj.putString(NamDSPDFConstants.pdfNameBiometricData, encryptedBioData)
        }

        //SET ByteRange and Contents
        try {
            // The incremental save appends changes after the original bytes, and this is when the
            // registered handler produces the signature.
            pdfDocument.save(
                destPdfPath,
                SDFDoc.SaveMode.INCREMENTAL,
                null
            )
        } catch (e: Exception) {
            // Any save failure is only logged; the caller learns of it from the false return.
            e.printStackTrace()
            pdfDocument.close()
            return false
        }
        pdfDocument.close()
        return true
    }

    // Mirrors the y coordinate when the digitizer reports mode 2
    private fun flipY(y: Int): Int {
        // Null when no biometric data is set, so y is then returned unchanged.
        val digitizerMode = this.biometricData?.let { it.digitizerInfo.mode }

        if (digitizerMode == 2) {
            // For example, yResolution 1000 and y=250 give 750.
            return this.biometricData!!.digitizerInfo.yResolution - y
        }
        return y
    }

    /**
     * Wraps the serialized biometric data in a CMS EnvelopedData for the biometric certificate's
     * key and returns its encoding, or null if certificate, IO or CMS errors are caught.
     */
    @Throws(IOException::class)
    private fun encryptBiometricData(biometricData: BiometricData): ByteArray? {
        // Serialization happens outside the try block, so an IOException here propagates to the
        // caller instead of producing null.
        val rawData = biometricData.toByteArray(true)
        var encryptedData: ByteArray? = null

        try {
            val encryptor = CMSEnvelopedDataGenerator()

            val certificateFactory = CertificateFactory.getInstance("X.509")

            // The device model travels as an unprotected attribute, so it is readable without
            // decrypting the content.
            val unsignedAttrs = ASN1EncodableVector()
            val deviceModelOid = ASN1ObjectIdentifier(NamDSPDFConstants.pdfOIDBiometricDataDevice)
            val deviceModelASN1 = DERUTF8String(biometricData.digitizerInfo.deviceModel)
            val deviceModel: ASN1Set = DERSet(deviceModelASN1)
            unsignedAttrs.add(Attribute(deviceModelOid, deviceModel))

            val attributeTable = AttributeTable(unsignedAttrs)
            encryptor.setUnprotectedAttributeGenerator(SimpleAttributeTableGenerator(attributeTable))

            val x509CertBiomDataCertificate = biometricCertificate as X509Certificate

            // The content key is wrapped with the certificate's public key, so only the holder of
            // the matching private key can decrypt.
            encryptor.addRecipientInfoGenerator(
                JceKeyTransRecipientInfoGenerator(x509CertBiomDataCertificate)
                    .setProvider(BouncyCastleProvider())
            );
            // Encrypt with a symmetric key
            val encryptionBuilder: JceCMSContentEncryptorBuilder =
                JceCMSContentEncryptorBuilder(CMSAlgorithm.DES_EDE3_CBC)
                    .setProvider(BouncyCastleProvider());

            // Triple-DES in CBC mode encrypts the content under a freshly generated symmetric key.
            val encryptedArray: CMSEnvelopedData =
                encryptor.generate(CMSProcessableByteArray(rawData), encryptionBuilder.build());
            encryptedData = encryptedArray.encoded;
        } catch (e: CertificateEncodingException) {
            e.printStackTrace()
        } catch (e: CertificateException) {
            e.printStackTrace();
        } catch (e: IOException) {
            e.printStackTrace();
        } catch (e:CMSException) {
            e.printStackTrace();
        }


        // Still null if any caught exception occurred before the assignment above.
        return encryptedData
    }
}
