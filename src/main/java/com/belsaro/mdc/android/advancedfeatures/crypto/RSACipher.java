package com.belsaro.mdc.android.advancedfeatures.crypto;

import android.util.Base64;

import com.belsaro.mdc.android.log.Logger;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;

/**
 * RSA (PKCS#1 v1.5 padding) for scripts: encrypts a text with a public key and decrypts it with the private key, both
 * given as Base64 or PEM text (X.509 SubjectPublicKeyInfo or PKCS#1 public keys, PKCS#8 or PKCS#1 private keys).
 * Texts longer than one RSA block are encrypted block by block (key bytes - 11 per block, the block size of the chosen
 * {@link CryptoBits}) and the cipher blocks joined; decryption splits by the key's own block size. Results are Base64.
 * Errors are logged and give an empty string.
 */
public class RSACipher {

    private static final String TAG = "RSACipher";
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static final int PKCS1_PADDING_BYTES = 11;

    /** Key sizes; DEFAULT takes the size of the key it is used with. */
    public enum CryptoBits {
        C_512(512), C_1024(1024), C_2048(2048), C_4096(4096), DEFAULT(0);

        private final int mBits;

        CryptoBits(int bits) {
            mBits = bits;
        }

        public int getBits() {
            return mBits;
        }
    }

    private final CryptoBits mBits;

    private RSACipher(CryptoBits bits) {
        mBits = bits;
    }

    public static RSACipher getInstance(CryptoBits bits) {
        return new RSACipher(bits != null ? bits : CryptoBits.DEFAULT);
    }

    /**
     * @param publicKey Base64/PEM public key
     * @param message   UTF-8 text
     * @return Base64 cipher text, or "" on error
     */
    public String encrypt(String publicKey, String message) {
        try {
            PublicKey key = readPublicKey(publicKey);
            int bits = mBits.getBits() > 0 ? mBits.getBits() : keyBits(key);
            // Data per block: a 2048-bit key gives 256 - 11 = 245 bytes. A size larger than the
            // key's makes doFinal fail, and the result is "".
            int chunk = bits / 8 - PKCS1_PADDING_BYTES;
            byte[] plain = (message != null ? message : "").getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int pos = 0;
            // do/while so an empty message still gives one cipher block.
            do {
                int len = Math.min(chunk, plain.length - pos);
                out.write(cipher.doFinal(plain, pos, len));
                pos += len;
            } while (pos < plain.length);
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            Logger.e(TAG, "encrypt", e);
            return "";
        }
    }

    /**
     * @param privateKey Base64/PEM private key
     * @param message    Base64 cipher text
     * @return the UTF-8 text, or "" on error
     */
    public String decrypt(String privateKey, String message) {
        try {
            PrivateKey key = readPrivateKey(privateKey);
            // Each cipher block is exactly the key's byte length, e.g. 256 for a 2048-bit key,
            // whichever size was used for encryption.
            int block = keyBits(key) / 8;
            byte[] encrypted = Base64.decode(message, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int pos = 0; pos < encrypted.length; pos += block) {
                out.write(cipher.doFinal(encrypted, pos, Math.min(block, encrypted.length - pos)));
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger.e(TAG, "decrypt", e);
            return "";
        }
    }

    private static int keyBits(Key key) {
        // + binds tighter than &, so this rounds up to whole bytes: a 2047-bit modulus counts as
        // 2048.
        return ((RSAKey) key).getModulus().bitLength() + 7 & ~7;
    }

    private static byte[] keyBytes(String text) {
        // Strips the PEM armor lines and all whitespace; plain Base64 passes through unchanged.
        String body = text.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        return Base64.decode(body, Base64.DEFAULT);
    }

    private static PublicKey readPublicKey(String text) throws Exception {
        byte[] der = keyBytes(text);
        KeyFactory kf = KeyFactory.getInstance("RSA");
        // A PKCS#1 public key is SEQUENCE { n, e }, read by hand since the key factory expects
        // X.509.
        if (text.contains("BEGIN RSA PUBLIC KEY")) {
            List<BigInteger> ints = derIntegers(der);
            return kf.generatePublic(new RSAPublicKeySpec(ints.get(0), ints.get(1)));
        }
        return kf.generatePublic(new X509EncodedKeySpec(der));
    }

    private static PrivateKey readPrivateKey(String text) throws Exception {
        byte[] der = keyBytes(text);
        KeyFactory kf = KeyFactory.getInstance("RSA");
        // Only PEM text carries the PKCS#1 label; unlabelled Base64 is read as PKCS#8.
        if (text.contains("BEGIN RSA PRIVATE KEY")) {
            List<BigInteger> i = derIntegers(der);
            // version, n, e, d, p, q, dp, dq, qinv
            return kf.generatePrivate(new RSAPrivateCrtKeySpec(i.get(1), i.get(2), i.get(3), i.get(4), i.get(5),
                    i.get(6), i.get(7), i.get(8)));
        }
        return kf.generatePrivate(new PKCS8EncodedKeySpec(der));
    }

    /** The INTEGERs of a DER SEQUENCE of INTEGERs (PKCS#1 keys). */
    private static List<BigInteger> derIntegers(byte[] der) {
        List<BigInteger> ints = new ArrayList<>();
        int[] pos = {0};
        // 0x30 is the SEQUENCE tag.
        if ((der[pos[0]++] & 0xff) != 0x30) throw new IllegalArgumentException("not a DER sequence");
        // End of the sequence content, so the loop reads just its INTEGERs.
        int end = derLength(der, pos) + pos[0];
        while (pos[0] < end) {
            if ((der[pos[0]++] & 0xff) != 0x02) throw new IllegalArgumentException("not a DER integer");
            int len = derLength(der, pos);
            byte[] v = new byte[len];
            System.arraycopy(der, pos[0], v, 0, len);
            pos[0] += len;
            // DER INTEGERs are signed; the leading 0x00 of a large modulus keeps it positive here.
            ints.add(new BigInteger(v));
        }
        return ints;
    }

    private static int derLength(byte[] der, int[] pos) {
        int b = der[pos[0]++] & 0xff;
        // Short form below 0x80; long form gives the count of length bytes, e.g. 0x82 0x01 0x0A is
        // 266.
        if (b < 0x80) return b;
        int n = b & 0x7f, len = 0;
        for (int k = 0; k < n; k++) len = (len << 8) | (der[pos[0]++] & 0xff);
        return len;
    }
}
