/*
 * Loads a PKCS#12 keystore from a stream or file path. It exposes the first entry that holds both
 * a private key and a non-empty certificate chain as the signing material for the base handler.
 * Loading happens entirely in the constructor, so createSignature only reads the three cached
 * fields. isRemoteSignature is false, so a missing key makes signing return an empty result.
 */
package com.dalnedor.android.namirialfea.handler

import com.dalnedor.android.namirialfea.BiometricData
import com.dalnedor.android.namirialfea.exceptions.InvalidPKCS12Exception

import java.io.FileInputStream
import java.io.InputStream
import java.security.KeyStore
import java.security.PrivateKey
import java.security.Security
import java.security.cert.Certificate
import java.security.cert.X509Certificate

import org.spongycastle.jce.provider.BouncyCastleProvider

class LocalDalnedorSignatureHandler constructor(p12_stream: InputStream, p12_password: String, biometricData: BiometricData?) : BaseDalnedorSignatureHandler(biometricData) {
    constructor(p12_path: String, p12_password: String) : this(p12_path, p12_password, null)

    constructor(p12_path: String, p12_password: String, biometricData: BiometricData?) :
            this(FileInputStream(p12_path), p12_password, biometricData)


    override val isRemoteSignature: Boolean
        get() = false

    override val signingPrivateKey : PrivateKey?
        get() = mSigningPrivateKey

    override val signingCertificate : X509Certificate?
        get() = mSigningCertificate

    override val signingCertificateChain : Array<Certificate>?
        get() = mSigningCertificateChain

    private var keyStore : KeyStore
    var mSigningPrivateKey: PrivateKey?
    var mSigningCertificateChain: Array<Certificate>?
    var mSigningCertificate: X509Certificate?
    init {
        try {
            // Registers the Bouncy Castle provider at the highest priority. Any load failure, such
            // as a wrong password, is rethrown as InvalidPKCS12Exception carrying the original
            // message.
            Security.insertProviderAt(BouncyCastleProvider(), 1)
            keyStore = KeyStore.getInstance("PKCS12")
            keyStore.load(p12_stream, p12_password.toCharArray())
        } catch (f_ex: Exception) {
            throw InvalidPKCS12Exception(f_ex.message)
        }

        mSigningPrivateKey = null
        mSigningCertificateChain = null
        mSigningCertificate = null
        val first_private_key_entry = keyStore.aliases()
        // If no alias qualifies, the certificate stays null and createSignature returns an empty
        // array.
        while (first_private_key_entry.hasMoreElements()) {
            val entryAlias = first_private_key_entry.nextElement()
            mSigningPrivateKey = null
            mSigningCertificateChain = null
            mSigningCertificate = null
            // The store password is reused as the key password. Entries that are not private keys,
            // such as trusted-certificate entries, give null here and are skipped.
            mSigningPrivateKey = keyStore.getKey(entryAlias, p12_password.toCharArray()) as? PrivateKey
            mSigningCertificateChain = keyStore.getCertificateChain(entryAlias)
            if (mSigningPrivateKey == null || mSigningCertificateChain == null || mSigningCertificateChain!!.isEmpty()){
                continue
            }
            // The first element of the chain is taken as the signing certificate.
            mSigningCertificate = mSigningCertificateChain!![0] as X509Certificate
            if (mSigningPrivateKey != null && mSigningCertificate != null){
                break
            }
        }
    }
}
