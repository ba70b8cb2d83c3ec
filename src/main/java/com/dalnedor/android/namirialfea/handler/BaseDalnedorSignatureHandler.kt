/*
 * Builds a detached CMS signature over PDF bytes fed in through the PDF library's SignatureHandler
 * calls. appendData accumulates bytes into mData until reset clears them, and createSignature
 * turns the buffer into a DER-encoded CMS SignedData that carries a SigningCertificateV2
 * attribute. When biometric data and its certificate are both set, it also carries three
 * RSA-encrypted attributes. Subclasses supply the key, certificate and chain through the
 * overridable properties. isRemoteSignature lets signing continue without a private key, in which
 * case the content signer produces an empty signature value.
 */
package com.dalnedor.android.namirialfea.handler

import com.dalnedor.android.namirialfea.BiometricData
import com.dalnedor.android.namirialfea.CustomSignedAttributeTableGeneratorNoSigningTime
import com.dalnedor.android.namirialfea.NamDSPDFConstants
import com.dalnedor.android.namirialfea.exceptions.InvalidPKCS12Exception
import com.pdftron.sdf.SignatureHandler

import java.security.MessageDigest
import java.security.PrivateKey
import java.security.cert.Certificate
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

import javax.crypto.Cipher

import org.spongycastle.asn1.ASN1EncodableVector
import org.spongycastle.asn1.ASN1Encoding
import org.spongycastle.asn1.ASN1ObjectIdentifier
import org.spongycastle.asn1.ASN1Sequence
import org.spongycastle.asn1.DEROctetString
import org.spongycastle.asn1.DERSet
import org.spongycastle.asn1.cms.AttributeTable
import org.spongycastle.asn1.ess.ESSCertIDv2
import org.spongycastle.asn1.ess.SigningCertificateV2
import org.spongycastle.asn1.nist.NISTObjectIdentifiers
import org.spongycastle.asn1.pkcs.Attribute
import org.spongycastle.asn1.pkcs.PKCSObjectIdentifiers
import org.spongycastle.asn1.x509.AlgorithmIdentifier
import org.spongycastle.asn1.x509.GeneralName
import org.spongycastle.asn1.x509.GeneralNames
import org.spongycastle.asn1.x509.IssuerSerial
import org.spongycastle.cert.jcajce.JcaCertStore
import org.spongycastle.cms.CMSProcessableByteArray
import org.spongycastle.cms.CMSSignedDataGenerator
import org.spongycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder
import org.spongycastle.jce.X509Principal
import org.spongycastle.jce.provider.BouncyCastleProvider
import org.spongycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder

abstract class BaseDalnedorSignatureHandler(val biometricData: BiometricData?) : SignatureHandler() {
    /**
     * Accumulated document bytes, stored as boxed Bytes and turned back into an array only in
     * createSignature.
     */
    val mData = ArrayList<Byte>()

    /**
     * Certificate whose RSA public key encrypts the biometric attributes; those attributes are
     * added only when this and biometricData are both non-null.
     */
    var biometricDataCertificate: Certificate? = null
    // true when remote, false when local
    abstract val isRemoteSignature : Boolean
    /**
     * All three signing properties throw InvalidPKCS12Exception unless they are overridden.
     * createSignature reads all three on its signing path, so a subclass must override each one,
     * even if it only returns null.
     */
    open val signingPrivateKey : PrivateKey?
        get() {
            throw InvalidPKCS12Exception("getSigningPrivateKey not implemented in derived class!")
        }

    open val signingCertificate : X509Certificate?
        get() {
            throw InvalidPKCS12Exception("getSigningCertificate not implemented in derived class!")
        }

    open val signingCertificateChain : Array<Certificate>?
        get() {
            throw InvalidPKCS12Exception("getSigningCertificateChain not implemented in derived class!")
        }

    override fun getName(): String {
        return NamDSPDFConstants.pdfNameAdobePpkLite
    }

    /**
     * Null chunks are ignored and non-null chunks are appended in call order, so the buffer holds
     * every chunk passed in since the last reset.
     */
    override fun appendData(data: ByteArray?) {
        if (data != null)
            mData.addAll(data.asIterable())
    }

    override fun reset(): Boolean {
        mData.clear()
        return true
    }

    override fun createSignature(): ByteArray {
        val data = mData.toByteArray()

        // Only an exact match of these eight bytes triggers the fixed-size reply; any other
        // buffer, even an empty one, goes on to be signed.
        if (data.contentEquals(byteArrayOf(4, 5, 6, 7, 8, 9, 10, 11))) {
            return ByteArray(4096)  // look for specific placeholder bytes to detect size for placeholder buff
        }

        val digest = MessageDigest.getInstance("SHA-256", BouncyCastleProvider())
        val localP12Certificate = signingCertificate
        val localP12CertificateChain = signingCertificateChain

        // A missing certificate or chain yields an empty signature rather than an exception.
        if (localP12Certificate == null || localP12CertificateChain == null) {
            return ByteArray(0)
        }

        // A local handler also needs its private key. A remote one goes on with a null key, which
        // the content signer builder turns into an empty signature value.
        if (!isRemoteSignature && signingPrivateKey == null) {
            return ByteArray(0)
        }

        val encodedC = localP12Certificate.encoded

        var signedA = ASN1EncodableVector()

        val cSerial = localP12Certificate.serialNumber
        val cX500NameX509Principal = localP12Certificate.issuerX500Principal
        val cIssuer = X509Principal(cX500NameX509Principal.encoded)
        val cIssuerGN = GeneralName(cIssuer)
        val cIssuerGNS = GeneralNames(cIssuerGN)
        // Pairing the issuer name with the serial number lets the ESSCertIDv2 identify exactly
        // this certificate.
        val isser = IssuerSerial(cIssuerGNS, cSerial)

        // This is the SHA-256 of the certificate's DER encoding. The same digest object is reused
        // below, so each later use resets it first.
        val hashSHA256 = digest.digest(encodedC)
        val cAlgIdent = AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256, null)
        val essCertV2 = ESSCertIDv2(cAlgIdent, hashSHA256, isser)
        val sigCerV2S = arrayOf(essCertV2)
        val sigCerV2 = SigningCertificateV2(sigCerV2S)
        // Each Attribute added to signedA becomes one entry of the signed attribute table.
        signedA.add(Attribute(PKCSObjectIdentifiers.id_aa_signingCertificateV2, DERSet(sigCerV2)))

        if (biometricData != null && biometricDataCertificate != null){
            CertificateFactory.getInstance("X.509")

            val cipher = Cipher.getInstance("RSA/None/PKCS1Padding", BouncyCastleProvider())

            // add biometric data key
            cipher.init(Cipher.ENCRYPT_MODE, biometricDataCertificate!!.publicKey)
            val biometricDataNotSupportedString = NamDSPDFConstants.pdfBiometricDataFeatureNotSupported
            // The value encrypted here is the fixed constant string, not the biometric data
            // itself.
            val encryptedBiometricDataNotSupportedString = cipher.doFinal(biometricDataNotSupportedString.toByteArray())
            val oidTimestamp = ASN1ObjectIdentifier(NamDSPDFConstants.pdfOIDBiometricDataKey)
            signedA.add(Attribute(oidTimestamp, DERSet(DEROctetString(encryptedBiometricDataNotSupportedString))))

            // add key signature hash
            digest.reset()
            // Hash of the raw accumulated bytes, shared by both hash attributes below.
            val documentHash = digest.digest(data)
            cipher.init(Cipher.ENCRYPT_MODE, biometricDataCertificate!!.publicKey)
            digest.reset()
            digest.update(encodedC)
            digest.update(documentHash)
            digest.update(biometricDataNotSupportedString.toByteArray())
            // keyHash is the SHA-256 of the certificate DER followed by documentHash and the
            // constant string's bytes; it is then RSA-encrypted with the biometric certificate's
            // key.
            val keyHash = digest.digest()
            val keyHashHash = cipher.doFinal(keyHash)
            val oidKeyHash = ASN1ObjectIdentifier(NamDSPDFConstants.pdfOIDBiometricDataKeyHash)
            signedA.add(Attribute(oidKeyHash, DERSet(DEROctetString(keyHashHash))))

            // add doc hash signature
            digest.reset()
            digest.update(encodedC)
            digest.update(documentHash)
            // This hash ends with the serialized biometric data instead of the constant string,
            // which ties that data to this certificate and this document.
            digest.update(biometricData.toByteArray(false))
            val docHash = digest.digest()
            // The cipher is initialised again before each doFinal, so every attribute is encrypted
            // starting from a fresh cipher state.
            cipher.init(Cipher.ENCRYPT_MODE, biometricDataCertificate!!.publicKey)
            val docHashHash = cipher.doFinal(docHash)

            val oidDocHashHash = ASN1ObjectIdentifier(NamDSPDFConstants.pdfOIDBiometricDocHash)
            signedA.add(Attribute(oidDocHashHash, DERSet(DEROctetString(docHashHash))))
        }

        var at = AttributeTable(signedA)
        // The table goes to the signed attribute generator that the signer info builder uses
        // below.
        val sAttr = CustomSignedAttributeTableGeneratorNoSigningTime(at)

        // The whole chain, leaf included, is embedded in the CMS certificate set.
        val allCerts = localP12CertificateChain.copyOfRange(0, localP12CertificateChain.size).asList()
        val certStore = JcaCertStore(allCerts)

        val gen = CMSSignedDataGenerator()

        // With a null key the builder returns the empty-signature signer, which is how remote
        // signing gets past this step.
        val sigAlg = DalnedorJcaContentSignerBuilder("SHA256WITHRSA").setProvider(BouncyCastleProvider()).build(signingPrivateKey)
        val calculatorProviderBuilder = JcaDigestCalculatorProviderBuilder().setProvider(BouncyCastleProvider()).build()

        gen.addSignerInfoGenerator(JcaSignerInfoGeneratorBuilder(calculatorProviderBuilder)
            .setSignedAttributeGenerator(sAttr)
            .build(sigAlg, localP12Certificate))

        gen.addCertificates(certStore)

        val msg = CMSProcessableByteArray(data)
        // Passing false leaves the document bytes out of the SignedData, so the signature is
        // detached.
        val sigData = gen.generate(msg, false)

        // Parsing and re-encoding the SignedData forces DER encoding on the returned bytes.
        return ASN1Sequence.fromByteArray(sigData.encoded).getEncoded(ASN1Encoding.DER)
    }
}
