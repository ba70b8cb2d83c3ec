package com.belsaro.mdc.android.advancedfeatures.crypto;

import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stateless static helpers over the JCA Mac and Signature engines. Every call builds its own
 * engine, so calls and threads share no state.
 */
public final class SignatureUtil  {


	/**
	 * Private so the class cannot be instantiated.
	 */
	private SignatureUtil(){
		// no default constructor
	}


	/**
	 * HMAC with SHA-256, example:
	 * 
	 * <pre>
	 * final String data = makeData();
	 * final byte[] key = getKey();
	 * byte[] signature = hs256(key, UTF_8.encode(data));
	 * </pre>
	 * 
	 * @see #hmac(String, byte[], byte[][])
	 */
	public static byte[] hs256(byte[] key, byte[]... data) throws InvalidKeyException, NoSuchAlgorithmException {
		// The result is 32 bytes long, because HMAC output has the same length as the SHA-256
		// digest.
		return hmac("HmacSHA256", key, data);
	}



	/**
	 * HMAC with SHA-384, example:
	 * 
	 * <pre>
	 * final String data = makeData();
	 * final byte[] key = getKey();
	 * byte[] signature = hs384(key, UTF_8.encode(data));
	 * </pre>
	 * 
	 * @see #hmac(String, byte[], byte[][])
	 */
	public static byte[] hs384(byte[] key, byte[]... data) throws InvalidKeyException, NoSuchAlgorithmException {
		// The result is 48 bytes long, the SHA-384 digest size.
		return hmac("HmacSHA384", key, data);
	}

	/**
	 * HMAC with SHA-512, example:
	 * 
	 * <pre>
	 * final String data = makeData();
	 * final byte[] secretKey = getKey();
	 * byte[] signature = hs512(secretKey, UTF_8.encode(data));
	 * </pre>
	 * 
	 * @see #hmac(String, byte[], byte[][])
	 */
	public static byte[] hs512(byte[] key, byte[]... data) throws InvalidKeyException, NoSuchAlgorithmException {
		// The result is 64 bytes long, the SHA-512 digest size.
		return hmac("HmacSHA512", key, data);
	}

	/**
	 * Computes a HMAC, example:
	 * <p>
	 * 
	 * <pre>
	 * final String data = makeData();
	 * final byte[] secretKey = getKey();
	 * final String algo = &quot;HmacSHA512&quot;;
	 * byte[] signature = hmac(algo, secretKey, UTF_8.encode(data));
	 * </pre>
	 * 
	 * @param algo one of <a href=
	 *        https://docs.oracle.com/javase/8/docs/technotes/guides/security/StandardNames.html#Mac>HmacSHA1,
	 *        HmacMD5, ...</a>
	 * @param key key bytes for {@link SecretKeySpec}
	 * @param data data bytes
	 * @return a HMAC signature
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 */
	private static byte[] hmac(String algo, byte[] key, byte[][] data) throws NoSuchAlgorithmException, InvalidKeyException {
		// SecretKeySpec rejects a null or empty key with IllegalArgumentException before any Mac
		// is created.
		SecretKey secretKey = new SecretKeySpec(key, algo);
		return hmac(algo, secretKey, data);
	}

	/**
	 * Computes a HMAC
	 * 
	 * @param algo one of <a href=
	 *        https://docs.oracle.com/javase/8/docs/technotes/guides/security/StandardNames.html#Mac>HmacSHA1,
	 *        HmacMD5, ...</a>
	 * @param key the secret key
	 * @param data data bytes
	 * @return a HMAC signature
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 */
	private static byte[] hmac(String algo, SecretKey key, byte[][] data) throws NoSuchAlgorithmException, InvalidKeyException {
		// A new Mac is made on every call because Mac objects are not thread-safe. Caching one
		// would share it between callers.
		Mac mac = Mac.getInstance(algo);
		mac.init(key);

		// Chunks are fed in order and simply concatenated, so hmac(k, "ab", "c") equals hmac(k,
		// "abc"). Chunk boundaries are not part of the MAC. With no chunks the MAC covers empty
		// input.
		for (int i = 0; i < data.length; i++) {
			mac.update(data[i]);
		}

		// doFinal returns the tag and resets the Mac. The Mac is not reused after this.
		return mac.doFinal();
	}


	/**
	 * RSA with SHA-256, example:
	 * 
	 * <pre>
	 * final String data = makeData();
	 * byte[] signature = rs256(privateKeyBytes, UTF_8.encode(data));
	 * </pre>
	 * 
	 * @see #rs256(PrivateKey, byte[][])
	 */
	public static byte[] rs256(byte[] rsaPrivateKey, byte[]... data) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException {
		// Errors from parsing the key bytes propagate as InvalidKeySpecException. Nothing is
		// signed if parsing fails.
		return rs256(RsaUtil.parsePrivateKey(rsaPrivateKey), data);
	}

	/**
	 * RSA with SHA-256, example:
	 * 
	 * <pre>
	 * final RSAPrivateKey key = ...;
	 * final String data = makeData();
	 * byte[] signature = rs256(key, UTF_8.encode(data));
	 * </pre>
	 * 
	 * @see #sign(String, PrivateKey, byte[][])
	 */
	public static byte[] rs256(PrivateKey privateKey, byte[]... data) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException {
		// SHA256withRSA is PKCS#1 v1.5. The signature length equals the modulus size, e.g. 256
		// bytes for a 2048-bit key, and the same input always gives the same bytes.
		return sign("SHA256withRSA", privateKey, data);
	}

	/**
	 * Validate a RSA signature with SHA-256
	 * 
	 * @see #verify(String, PublicKey, byte[], byte[][])
	 */
	public static boolean verifyRs256(byte[] rsaPublicKey, byte[] signature, byte[]... data) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException {
		return verifyRs256(RsaUtil.parsePublicKey(rsaPublicKey), signature, data);
	}

	/**
	 * Validate a RSA signature with SHA-256
	 * 
	 * @see #verify(String, PublicKey, byte[], byte[][])
	 */
	public static boolean verifyRs256(PublicKey key, byte[] signature, byte[]... data) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException {
		return verify("SHA256withRSA", key, signature, data);
	}

	/**
	 * RSA with SHA-384, example:
	 * 
	 * <pre>
	 * final String data = makeData();
	 * byte[] signature = rs384(privateKeyBytes, UTF_8.encode(data));
	 * </pre>
	 * 
	 * @see #rs384(PrivateKey, byte[][])
	 */
	public static byte[] rs384(byte[] rsaPrivateKey, byte[]... data) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException {
		return rs384(RsaUtil.parsePrivateKey(rsaPrivateKey), data);
	}

	/**
	 * RSA with SHA-384, example:
	 * 
	 * <pre>
	 * final RSAPrivateKey key = ...;
	 * final String data = makeData();
	 * byte[] signature = rs384(key, UTF_8.encode(data));
	 * </pre>
	 * 
	 * @see #sign(String, PrivateKey, byte[][])
	 */
	public static byte[] rs384(PrivateKey privateKey, byte[]... data) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException {
		return sign("SHA384withRSA", privateKey, data);
	}

	/**
	 * Validate a RSA signature with SHA-384
	 * 
	 * @see #verify(String, PublicKey, byte[], byte[][])
	 */
	public static boolean verifyRs384(byte[] rsaPublicKey, byte[] signature, byte[]... data) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException {
		return verifyRs384(RsaUtil.parsePublicKey(rsaPublicKey), signature, data);
	}

	/**
	 * Validate a RSA signature with SHA-384
	 * 
	 * @see #verify(String, PublicKey, byte[], byte[][])
	 */
	public static boolean verifyRs384(PublicKey key, byte[] signature, byte[]... data) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException {
		return verify("SHA384withRSA", key, signature, data);
	}

	/**
	 * RSA with SHA-512, example:
	 * 
	 * <pre>
	 * final String data = makeData();
	 * byte[] signature = rs512(privateKeyBytes, UTF_8.encode(data));
	 * </pre>
	 * 
	 * @see #rs512(PrivateKey, byte[][])
	 */
	public static byte[] rs512(byte[] rsaPrivateKey, byte[]... data) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException {
		return rs512(RsaUtil.parsePrivateKey(rsaPrivateKey), data);
	}

	/**
	 * RSA with SHA-512, example:
	 * 
	 * <pre>
	 * final RSAPrivateKey key = ...;
	 * final String data = makeData();
	 * byte[] signature = rs512(key, UTF_8.encode(data));
	 * </pre>
	 * 
	 * @see #sign(String, PrivateKey, byte[][])
	 */
	public static byte[] rs512(PrivateKey privateKey, byte[]... data) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException {
		return sign("SHA512withRSA", privateKey, data);
	}

	/**
	 * Validate a RSA signature with SHA-512
	 * 
	 * @see #verify(String, PublicKey, byte[], byte[][])
	 */
	public static boolean verifyRs512(byte[] rsaPublicKey, byte[] signature, byte[]... data) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException {
		return verifyRs512(RsaUtil.parsePublicKey(rsaPublicKey), signature, data);
	}

	/**
	 * Validate a RSA signature with SHA-512
	 * 
	 * @see #verify(String, PublicKey, byte[], byte[][])
	 */
	public static boolean verifyRs512(PublicKey key, byte[] signature, byte[]... data) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException {
		return verify("SHA512withRSA", key, signature, data);
	}


	/**
	 * ECDSA with SHA-256, example:
	 * 
	 * <pre>
	 * final String data = makeData();
	 * byte[] signature = es256(privateKeyFileBytes, UTF_8.encode(data));
	 * </pre>
	 * 
	 * @see #es256(PrivateKey, byte[][])
	 */
	public static byte[] es256(byte[] ecPrivateKey, byte[]... data) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException {
		return es256(EcUtil.parsePrivateKey(ecPrivateKey), data);
	}

	/**
	 * ECDSA with SHA-256, example:
	 * 
	 * <pre>
	 * final ECPrivateKey key = ...;
	 * final String data = makeData();
	 * byte[] signature = es256(key, UTF_8.encode(data));
	 * </pre>
	 * 
	 * @see #sign(String, PrivateKey, byte[][])
	 */
	public static byte[] es256(PrivateKey privateKey, byte[]... data) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException {
		// The JCA returns ECDSA signatures as a DER sequence of r and s. The length varies,
		// typically 70 to 72 bytes on P-256, instead of a fixed-size r followed by s.
		return sign("SHA256withECDSA", privateKey, data);
	}

	/**
	 * Validate a ECDSA signature with SHA-256
	 * 
	 * @see #verify(String, PublicKey, byte[], byte[][])
	 */
	public static boolean verifyEs256(byte[] ec, byte[] signature, byte[]... data) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException, InvalidParameterSpecException {
		// The raw bytes are handed to EcUtil.fromUncompressedPoint together with the P-256
		// parameter spec. The curve is not read from the bytes.
		return verifyEs256(EcUtil.fromUncompressedPoint(ec, EcUtil.getParamSpecP256()), signature, data);
	}

	/**
	 * Validate a ECDSA signature with SHA-256
	 * 
	 * @see #verify(String, PublicKey, byte[], byte[][])
	 */
	public static boolean verifyEs256(PublicKey key, byte[] signature, byte[]... data) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException {
		return verify("SHA256withECDSA", key, signature, data);
	}

	/**
	 * ECDSA with SHA-384, example:
	 * 
	 * <pre>
	 * final String data = makeData();
	 * byte[] signature = es384(privateKeyFileBytes, UTF_8.encode(data));
	 * </pre>
	 * 
	 * @see #es384(PrivateKey, byte[][])
	 */
	public static byte[] es384(byte[] ecPrivateKey, byte[]... data) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException {
		return es384(EcUtil.parsePrivateKey(ecPrivateKey), data);
	}

	/**
	 * ECDSA with SHA-384, example:
	 * 
	 * <pre>
	 * final ECPrivateKey key = ...;
	 * final String data = makeData();
	 * byte[] signature = es384(key, UTF_8.encode(data));
	 * </pre>
	 * 
	 * @see #sign(String, PrivateKey, byte[][])
	 */
	public static byte[] es384(PrivateKey privateKey, byte[]... data) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException {
		return sign("SHA384withECDSA", privateKey, data);
	}

	/**
	 * Validate a ECDSA signature with SHA-384
	 * 
	 * @see #verify(String, PublicKey, byte[], byte[][])
	 */
	public static boolean verifyEs384(byte[] ec, byte[] signature, byte[]... data) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException, InvalidParameterSpecException {
		return verifyEs384(EcUtil.fromUncompressedPoint(ec, ecParamSpec("secp384r1")), signature, data);
	}

	/**
	 * Validate a ECDSA signature with SHA-384
	 * 
	 * @see #verify(String, PublicKey, byte[], byte[][])
	 */
	public static boolean verifyEs384(PublicKey key, byte[] signature, byte[]... data) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException {
		return verify("SHA384withECDSA", key, signature, data);
	}


	/**
	 * ECDSA with SHA-512, example:
	 * 
	 * <pre>
	 * final String data = makeData();
	 * byte[] signature = es512(privateKeyFileBytes, UTF_8.encode(data));
	 * </pre>
	 * 
	 * @see #es512(PrivateKey, byte[][])
	 */
	public static byte[] es512(byte[] ecPrivateKey, byte[]... data) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException {
		return es512(EcUtil.parsePrivateKey(ecPrivateKey), data);
	}

	/**
	 * ECDSA with SHA-512, example:
	 * 
	 * <pre>
	 * final ECPrivateKey key = ...;
	 * final String data = makeData();
	 * byte[] signature = es512(key, UTF_8.encode(data));
	 * </pre>
	 * 
	 * @see #sign(String, PrivateKey, byte[][])
	 */
	public static byte[] es512(PrivateKey privateKey, byte[]... data) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException {
		return sign("SHA512withECDSA", privateKey, data);
	}

	/**
	 * Validate a ECDSA signature with SHA-512
	 * 
	 * @see #verify(String, PublicKey, byte[], byte[][])
	 */
	public static boolean verifyEs512(byte[] ec, byte[] signature, byte[]... data) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException, InvalidParameterSpecException {
		return verifyEs512(EcUtil.fromUncompressedPoint(ec, ecParamSpec("secp521r1")), signature, data);
	}

	/**
	 * Looks up the parameter spec of a named curve.
	 */
	private static ECParameterSpec ecParamSpec(String curve) throws NoSuchAlgorithmException, InvalidParameterSpecException {
		AlgorithmParameters params = AlgorithmParameters.getInstance("EC");
		params.init(new ECGenParameterSpec(curve));
		return params.getParameterSpec(ECParameterSpec.class);
	}

	/**
	 * Validate a ECDSA signature with SHA-512
	 * 
	 * @see #verify(String, PublicKey, byte[], byte[][])
	 */
	public static boolean verifyEs512(PublicKey key, byte[] signature, byte[]... data) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException {
		return verify("SHA512withECDSA", key, signature, data);
	}



	/**
	 * RSA/ECDSA signature generation.
	 * <p>
	 * Both RSA and ECDSA signatures require a private key.
	 * 
	 * <pre>
	 * final Key key = getKey();
	 * final String data = makeData();
	 * byte[] signature = sign(&quot;SHA256withRSA&quot;, (RSAPrivateKey) key, UTF_8.encode(data));
	 * </pre>
	 * 
	 * </p>
	 * <p>
	 * Note: this is not HMAC
	 * </p>
	 * 
	 * @param algo one of
	 {@code <a href=
	 *        "https://docs.oracle.com/javase/8/docs/technotes/guides/security/StandardNames.html#Signature">SHA1withRSA,
	 *        SHA1withECDSA, ...</a>}
	 * @param key RSAPrivateKey or ECPrivateKey
	 * @param data data bytes
	 * @return the signature
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 * @throws SignatureException
	 */
	private static byte[] sign(String algo, PrivateKey key, byte[][] data) throws NoSuchAlgorithmException, InvalidKeyException, SignatureException {
		// A new Signature is made on every call. ECDSA signing draws fresh randomness, so two
		// calls over the same data give different bytes but both verify.
		Signature signer = Signature.getInstance(algo);
		signer.initSign(key);

		// The same concatenation rule as for HMAC applies: splitting the data differently gives
		// the same signature input.
		for (int i = 0; i < data.length; i++) {
			signer.update(data[i]);
		}

		return signer.sign();
	}

	/**
	 * Validate a RSA/ECDSA signature
	 * 
	 * <pre>
	 * final PublicKey key = getKey();
	 * final String data = makeData();
	 * byte[] signature = ...;
	 * return verify(&quot;SHA256withRSA&quot;, (RSAPublicKey)key, signature, UTF_8.encode(data));
	 * </pre>
	 * 
	 * @param algo one of
	 {@code <a href=https://docs.oracle.com/javase/8/docs/technotes/guides/security/StandardNames.html#Signature>SHA1withRSA, SHA256withRSA, ...</a>}
	 * @param key a PublicKey
	 * @param signature given signature bytes
	 * @param data data bytes
	 * @return true if the signature is valid, otherwise false
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 * @throws SignatureException
	 */
	private static boolean verify(String algo, PublicKey key, byte[] signature, byte[][] data) throws NoSuchAlgorithmException, InvalidKeyException, SignatureException {
		// The engine must be built with the same algorithm name that signed the data, or
		// verification fails.
		Signature sig = Signature.getInstance(algo);
		sig.initVerify(key);

		for (int i = 0; i < data.length; i++) {
			sig.update(data[i]);
		}

		// A well-formed but non-matching signature returns false. A malformed signature encoding
		// throws SignatureException instead.
		return sig.verify(signature);
	}


	/**
	 * There is one constant per scheme offered above, e.g. RS384 pairs with rs384 and verifyRs384.
	 */
	public enum SignatureAlgo {
		HS256, HS384, HS512, RS256, RS384, RS512, ES256, ES384, ES512
	}

}
