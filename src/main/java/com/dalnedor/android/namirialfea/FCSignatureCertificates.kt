/*
 * Pairs a brand certificate with the signing certificate, each held as raw bytes.
 */
package com.dalnedor.android.namirialfea

data class FCSignatureCertificates(val brandCertificate: ByteArray,
                                   val signatureCert: ByteArray)
