/*
 * Builds the elliptic-curve keys that SignatureUtil needs through the platform EC KeyFactory.
 * Private keys come from PKCS#8 bytes. Public keys come from raw uncompressed points, which are
 * checked against the curve's coordinate size. getParamSpecP256 supplies the named curve to pass
 * as params.
 */
package com.belsaro.mdc.android.advancedfeatures.crypto;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Elliptic-curve keys for {@link SignatureUtil}: private keys from PKCS#8 DER bytes, public keys from the uncompressed
 * point encoding (0x04 || X || Y) on given curve parameters, and the P-256 (secp256r1) parameters.
 */
public final class EcUtil {

    private static final byte UNCOMPRESSED_POINT = 0x04;

    private EcUtil() {
    }

    public static PrivateKey parsePrivateKey(byte[] pkcs8) throws NoSuchAlgorithmException, InvalidKeySpecException {
        return KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
    }

    /**
     * Has the provider resolve the standard curve name and returns its full parameters: field,
     * coefficients, base point and order.
     */
    public static ECParameterSpec getParamSpecP256() throws NoSuchAlgorithmException, InvalidParameterSpecException {
        AlgorithmParameters params = AlgorithmParameters.getInstance("EC");
        params.init(new ECGenParameterSpec("secp256r1"));
        return params.getParameterSpec(ECParameterSpec.class);
    }

    public static PublicKey fromUncompressedPoint(byte[] point, ECParameterSpec params)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        // Coordinate length in bytes, rounded up: P-256 has a 256-bit field, so size is 32 and a
        // valid point has 1 + 2 × 32 = 65 bytes.
        int size = (params.getCurve().getField().getFieldSize() + 7) / 8;
        if (point == null || point.length != 1 + 2 * size || point[0] != UNCOMPRESSED_POINT) {
            throw new InvalidKeySpecException("not an uncompressed point of " + size + "-byte coordinates");
        }
        byte[] x = new byte[size];
        byte[] y = new byte[size];
        System.arraycopy(point, 1, x, 0, size);
        System.arraycopy(point, 1 + size, y, 0, size);
        // Signum 1 reads each coordinate as unsigned, so a leading byte of 0x80 or more is not
        // taken as negative.
        ECPoint w = new ECPoint(new BigInteger(1, x), new BigInteger(1, y));
        return KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(w, params));
    }
}
