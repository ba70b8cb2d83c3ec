package com.dalnedor.android.namirialfea;

/**
 * Supplies an external PKCS#1 signer, so the caller owns the private key and only the resulting
 * signature bytes come back.
 */
public interface FCSignPKCS1 {

	/**
	 * Generates the PKCS#1 signature of the given data.
	 * 
	 * @param data
	 *            data to sign
	 * @return the signature bytes
	 */
	byte[] signPKCS1(byte[] data);
}
