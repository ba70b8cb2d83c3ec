/*
 * STAND-IN for se.simbio.encryption.Encryption (simbio "Encryption" library, not served by Maven
 * Central). Real AES with the JDK/Android providers, as the library does by default:
 * AES/CBC/PKCS5Padding; key = PBKDF2WithHmacSHA1 over the Base64 (DEFAULT) text of SHA-1(key),
 * with the salt's UTF-8 bytes, 128-bit key; output and input in Base64 DEFAULT.
 * The iteration count is 1 here (the library's default as far as known; it differs between
 * library versions): text encrypted by the real app with another count will not decrypt.
 * Errors are thrown as the JCE throws them (decrypt of a wrong key gives BadPaddingException).
 */
package se.simbio.encryption;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class Encryption {

    private static final String ALGORITHM = "AES/CBC/PKCS5Padding";
    private static final String KEY_ALGORITHM = "AES";
    private static final String SECRET_KEY_TYPE = "PBKDF2WithHmacSHA1";
    private static final String DIGEST_ALGORITHM = "SHA1";
    private static final int KEY_LENGTH = 128;
    private static final int ITERATION_COUNT = 1;
    private static final int BASE64_MODE = Base64.DEFAULT;

    private final String mKey;
    private final String mSalt;
    private final byte[] mIv;

    private Encryption(String key, String salt, byte[] iv) {
        mKey = key;
        mSalt = salt;
        mIv = iv.clone();
    }

    public static Encryption getDefault(String key, String salt, byte[] iv) {
        if (key == null || salt == null || iv == null) throw new IllegalArgumentException("key, salt and iv are required");
        return new Encryption(key, salt, iv);
    }

    public String encrypt(String data) throws Exception {
        if (data == null) return null;
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey(), new IvParameterSpec(mIv));
        byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, BASE64_MODE);
    }

    public String decrypt(String data) throws Exception {
        if (data == null) return null;
        byte[] raw = Base64.decode(data, BASE64_MODE);
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, secretKey(), new IvParameterSpec(mIv));
        return new String(cipher.doFinal(raw), StandardCharsets.UTF_8);
    }

    private SecretKey secretKey() throws Exception {
        MessageDigest digest = MessageDigest.getInstance(DIGEST_ALGORITHM);
        char[] hashedKey = Base64.encodeToString(digest.digest(mKey.getBytes(StandardCharsets.UTF_8)), BASE64_MODE).toCharArray();
        SecretKeyFactory factory = SecretKeyFactory.getInstance(SECRET_KEY_TYPE);
        PBEKeySpec spec = new PBEKeySpec(hashedKey, mSalt.getBytes(StandardCharsets.UTF_8), ITERATION_COUNT, KEY_LENGTH);
        return new SecretKeySpec(factory.generateSecret(spec).getEncoded(), KEY_ALGORITHM);
    }
}
