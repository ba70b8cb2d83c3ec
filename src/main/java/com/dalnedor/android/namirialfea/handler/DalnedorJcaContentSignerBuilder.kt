/*
 * Extends the JCA content signer builder so that a null private key yields a signer whose
 * signature is always empty. The algorithm identifier is resolved once from the algorithm name in
 * the constructor and is reported by that signer. With a non-null key, building is passed
 * unchanged to the parent builder.
 */
package com.dalnedor.android.namirialfea.handler

import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.security.PrivateKey

import org.spongycastle.asn1.x509.AlgorithmIdentifier
import org.spongycastle.operator.ContentSigner
import org.spongycastle.operator.DefaultSignatureAlgorithmIdentifierFinder
import org.spongycastle.operator.OperatorCreationException
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder

class DalnedorJcaContentSignerBuilder(signatureAlgorithm: String) : JcaContentSignerBuilder(signatureAlgorithm) {
    private val algorithmIdentifier: AlgorithmIdentifier

    init {
        algorithmIdentifier = DefaultSignatureAlgorithmIdentifierFinder().find(signatureAlgorithm)
    }

    @Throws(OperatorCreationException::class)
    override fun build(privateKey: PrivateKey?): ContentSigner {
        if (privateKey != null) {
            return super.build(privateKey)
        }
        return buildRemoteSigned()
    }

    // Signer with an empty signature, used when the key is not available locally
    @Throws(OperatorCreationException::class)
    fun buildRemoteSigned(): ContentSigner {
        return object : ContentSigner {
            private val buffer = ByteArrayOutputStream()

            override fun getAlgorithmIdentifier(): AlgorithmIdentifier {
                return this@DalnedorJcaContentSignerBuilder.algorithmIdentifier
            }

            override fun getOutputStream(): OutputStream {
                return buffer
            }

            /**
             * This is always zero bytes, so the CMS signature value is empty whatever the CMS
             * generator wrote to the output stream.
             */
            override fun getSignature(): ByteArray {
                val signed_data: ByteArray

                signed_data = ByteArray(0)
                return signed_data
            }
        }

    }
}
