/*
 * Exposes RSA encryption and decryption plus digital signing and verification to page scripts
 * through JavascriptInterface methods. Keys, content and signatures cross the bridge as Base64
 * strings. Sign and verify decode them, pick a SignatureUtil routine from the algorithm name, and
 * either re-encode the signature or return a boolean. Errors are logged and reported to the
 * script, and the caller gets null or false instead of an exception.
 */
package com.belsaro.mdc.android.script.js;

import android.util.Base64;
import android.webkit.JavascriptInterface;

import com.belsaro.mdc.android.advancedfeatures.crypto.RSACipher;
import com.belsaro.mdc.android.advancedfeatures.crypto.SignatureUtil;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.script.core.JSEvaluator;
import com.belsaro.mdc.android.script.event.JSMEventListener;

import java.security.NoSuchAlgorithmException;

/**
 * Provides secure operations including RSA encryption and digital signatures.
 * <p>
 * This module supports:
 * <ul>
 *   <li><b>RSA Encryption/Decryption:</b> Support for multiple key sizes (512, 1024, 2048, 4096 bits)</li>
 *   <li><b>Digital Signatures:</b> Elliptic Curve (ES256/384/512) and RSA (RS256/384/512) algorithms</li>
 * </ul>
 */
public class JSMSecurity extends AJSM {

	/** Available signature algorithms. */
	public enum SignatureAlgo {
		/**
		 * The HS256, HS384 and HS512 names parse in valueOf, but neither sign nor verify has a
		 * case for them, so they reach the default branch.
		 */
		HS256, HS384, HS512, RS256, RS384, RS512, ES256, ES384, ES512
	}

	public JSMSecurity(JSEvaluator jsEvaluator, FrmMdcApp frmMdcApp, JSMEventListener jsmEventListener) {
		super(jsEvaluator, frmMdcApp, jsmEventListener);
	}

	@JavascriptInterface
	public String getBase64EncryptedString_RSA512(String publicKey, String message) {
		// The four encrypt variants differ only in the CryptoBits size passed to
		// RSACipher.getInstance.
		return RSACipher.getInstance(RSACipher.CryptoBits.C_512).encrypt(publicKey, message);
	}

	@JavascriptInterface
	public String getBase64EncryptedString_RSA1024(String publicKey, String message) {
		return RSACipher.getInstance(RSACipher.CryptoBits.C_1024).encrypt(publicKey, message);
	}

	@JavascriptInterface
	public String getBase64EncryptedString_RSA2048(String publicKey, String message) {
		return RSACipher.getInstance(RSACipher.CryptoBits.C_2048).encrypt(publicKey, message);
	}

	@JavascriptInterface
	public String getBase64EncryptedString_RSA4096(String publicKey, String message) {
		return RSACipher.getInstance(RSACipher.CryptoBits.C_4096).encrypt(publicKey, message);
	}

	@JavascriptInterface
	public String getDecryptedStringFromBase64_RSA(String privateKey, String message) {
		// Decryption has a single entry point, which is always built with CryptoBits.DEFAULT
		// whatever size the key has.
		return RSACipher.getInstance(RSACipher.CryptoBits.DEFAULT).decrypt(privateKey, message);
	}

	@JavascriptInterface
	public String sign(String signatureAlgo, String key, String base64Message) {
		Logger.d("JSMSecurity.sign algo: " + signatureAlgo + " base64Content: " + base64Message);

		try {
			// Both decodes run before the algorithm is checked, so malformed Base64 fails first
			// with IllegalArgumentException. The catch below handles it.
			byte[] decodedData = Base64.decode(base64Message, Base64.DEFAULT);
			byte[] decodedkey = Base64.decode(key, Base64.DEFAULT);
			// valueOf is case-sensitive and needs an exact constant name: "ES256" works, but
			// "es256" throws IllegalArgumentException, and a null name throws
			// NullPointerException.
			switch (SignatureAlgo.valueOf(signatureAlgo)) {
				case ES256:
					// Base64.DEFAULT wraps the output every 76 characters and ends it with a
					// newline, so a script comparing strings may need to strip whitespace.
					return Base64.encodeToString( SignatureUtil.es256(decodedkey, decodedData), Base64.DEFAULT);
				case ES384:
					return Base64.encodeToString( SignatureUtil.es384(decodedkey, decodedData), Base64.DEFAULT);
				case ES512:
					return Base64.encodeToString( SignatureUtil.es512(decodedkey, decodedData), Base64.DEFAULT);
				case RS256:
					return Base64.encodeToString( SignatureUtil.rs256(decodedkey, decodedData), Base64.DEFAULT);
				case RS384:
					return Base64.encodeToString( SignatureUtil.rs384(decodedkey, decodedData), Base64.DEFAULT);
				case RS512:
					return Base64.encodeToString( SignatureUtil.rs512(decodedkey, decodedData), Base64.DEFAULT);
				default:
					// Thrown to reuse the shared catch, so the script gets the same report and
					// null result as for any other failure.
					throw new NoSuchAlgorithmException(" algo " + signatureAlgo + " not implemented");
			}
		} catch (Exception e) {
			printJsException(getName(), "sign(String algo, String base64Key, String base64Content)" , e);
			Logger.e(e);
		}
		// Reached only after an exception, so null always means signing failed.
		return null;
	}

	@JavascriptInterface
	public boolean verify(String signatureAlgo, String key, String base64Signature, String base64Content) {
		Logger.d("JSMSecurity.sign verify: " + signatureAlgo + " base64Key: " + key + " base64Content: " + base64Content + " base64Signature: " + base64Signature);

		try {
			byte[] decodedData = Base64.decode(base64Content, Base64.DEFAULT);
			byte[] decodedSignature = Base64.decode(base64Signature, Base64.DEFAULT);
			byte[] decodedkey = Base64.decode(key, Base64.DEFAULT);
			// Unknown or HS algorithm names end the same way as in sign, but here the result is
			// false rather than null.
			switch (SignatureAlgo.valueOf(signatureAlgo)) {
				case ES256:
					return SignatureUtil.verifyEs256(decodedkey, decodedSignature, decodedData);
				case ES384:
					return SignatureUtil.verifyEs384(decodedkey, decodedSignature, decodedData);
				case ES512:
					return SignatureUtil.verifyEs512(decodedkey, decodedSignature, decodedData);
				case RS256:
					return SignatureUtil.verifyRs256(decodedkey, decodedSignature, decodedData);
				case RS384:
					return SignatureUtil.verifyRs384(decodedkey, decodedSignature, decodedData);
				case RS512:
					return SignatureUtil.verifyRs512(decodedkey, decodedSignature, decodedData);
				default:
					throw new NoSuchAlgorithmException(" algo " + signatureAlgo + " not implemented");
			}
		} catch (Exception e) {
			printJsException(getName(), "verify(String algo, String base64Key, String base64Signature, String base64Content)" , e);
			Logger.e(e);
			// A false result covers both a signature that does not match and a processing error;
			// only the logged report tells them apart.
			return false;
		}
	}

	/**
	 * Static label passed to printJsException, so reports name this module.
	 */
	public final static String getName() {
		return "JSMSecurity";
	}
}
