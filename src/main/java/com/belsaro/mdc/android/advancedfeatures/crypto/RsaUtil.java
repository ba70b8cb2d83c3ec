package com.belsaro.mdc.android.advancedfeatures.crypto;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * RSA keys from their DER bytes, for {@link SignatureUtil}: private keys as PKCS#8, public keys as X.509
 * SubjectPublicKeyInfo.
 */
public final class RsaUtil {

    private RsaUtil() {
    }

    /**
     * Accepts only PKCS#8; PKCS#1 key bytes fail with InvalidKeySpecException.
     */
    public static PrivateKey parsePrivateKey(byte[] pkcs8) throws NoSuchAlgorithmException, InvalidKeySpecException {
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
    }

    /**
     * Accepts only X.509 SubjectPublicKeyInfo, not a bare PKCS#1 key.
     */
    public static PublicKey parsePublicKey(byte[] x509) throws NoSuchAlgorithmException, InvalidKeySpecException {
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(x509));
    }
}
