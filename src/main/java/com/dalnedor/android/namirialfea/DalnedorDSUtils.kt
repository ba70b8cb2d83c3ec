/*
 * Serializes biometric point lists into one string and reads the first value of a given attribute
 * type from an X.500 name.
 */
package com.dalnedor.android.namirialfea

import java.util.ArrayList

import org.spongycastle.asn1.ASN1ObjectIdentifier
import org.spongycastle.asn1.x500.X500Name

fun ArrayList<BiometricPoint>.serialize(): String {
    var serializedPoints = ""

    this.forEach {
        // Every point, including the last, is followed by "|", so two points give "a|b|" and an
        // empty list gives "".
        serializedPoints += it.serialize() + NamDSPDFConstants.pdfBiometricDataPointSeparator
    }

    return serializedPoints
}

fun getRDNString(x500Name: X500Name, identifier: ASN1ObjectIdentifier): String {
    val rdns = x500Name.getRDNs(identifier)
    if(rdns.isEmpty()) return ""
    val rdn = x500Name.getRDNs(identifier)[0]
    // With several RDNs of this type, only the first value of the first RDN is returned.
    val typeAndValue = rdn.first
    return typeAndValue.value.toString()
}
