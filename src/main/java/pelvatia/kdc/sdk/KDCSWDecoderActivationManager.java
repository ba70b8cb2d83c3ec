/*
 * Keeps a software-decoder activation state in a private SharedPreferences file and asks a remote
 * service to activate over an HTTP POST with a JSON body. The file holds the activation code, an
 * encrypted second code, a status flag, a period in days and a next-check date. Saving a new
 * activation code clears the second code and the status, and changing the period clears the
 * status, so either one forces a new check. activate builds the request from package, app-version
 * and OS details, sendRequest posts it and parses the reply, and activate copies the known reply
 * fields into a map. The nested key-store helper creates an AES key on first use, and init must
 * run before its encrypt or decrypt, as the second-code getter and setter do.
 */
package pelvatia.kdc.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The preference methods treat a null context as having nothing stored. Readers then return false
 * or empty, except isPelvatiaCodeCheckRequired, which returns true, and writers do nothing.
 * activate needs a non-null context.
 */
class KDCSWDecoderActivationManager {
    /**
     * This file is separate from the one KDCSWDecoderConfiguration clears in setDefault, so
     * resetting the configuration leaves activation data in place.
     */
    private final static String PREFERENCE_NAME = "sw_decoder_activation_pref";

    /**
     * activate posts here unless the system property pelvatia.kdc.activation.url is set.
     */
    private final static String PELVATIA_ACTIVATION_HTTPS_URL = "https://activation-service.example/auth/activate";
    private final static String PELVATIA_ACTIVATION_HTTP_URL = "http://activation-service.example/auth/activate";

    /**
     * The connect and read limits are in milliseconds and apply separately, so one request can
     * wait about twenty seconds in total.
     */
    private final static int CONNECT_TIMEOUT = 10000;
    private final static int READ_TIMEOUT = 10000;

    private final static String STR_EMPTY = "";
    /**
     * With a period of 0 the stored check date is the same day, so a check is required again at
     * once. Starting today, the date is today, it parses to today's midnight, today is not before
     * that, and the result is true.
     */
    private final static int DEFAULT_PERIOD = 0;

    /**
     * Preference key names are used with the activation file only. The JSON names are used both
     * for request and reply fields and as keys of the map that activate returns.
     */
    static class Key
    {
        static final String PELVATIA_CODE = "PELVATIA_CODE";
        static final String HONEYWELL_CODE = "HONEYWELL_CODE";
        /**
         * Stored as a yyyy-MM-dd string; it is empty when a check is due immediately.
         */
        static final String CHECK_DATE = "CHECK_DATE";
        static final String STATUS = "STATUS";
        /**
         * Number of days added to the date of the last status update to get the check date.
         */
        static final String PERIOD = "PERIOD";
        static final String EXPIRE_DATE = "EXPIRE_DATE";

        static final String JSON_ACTIVATION_CODE = "activationCode";
        static final String JSON_DEVICE_ID = "deviceId";
        static final String JSON_APP_NAME = "appName";
        static final String JSON_APP_VERSION = "appVersion";
        static final String JSON_OS_NAME = "osName";
        static final String JSON_OS_VERSION = "osVersion";
        static final String JSON_YES_NO = "yn";                     // Yes/No field returned from the server
        static final String JSON_MESSAGE = "msg";                   // Message returned from the server.
        static final String JSON_OBJECT_DATA = "odata";             // JSON object field returned from the server.
        static final String JSON_RESULT_CODE = "code";              // Result code field
        static final String JSON_RESULT_MESSAGE = "codeMsg";        // Result message field
        static final String JSON_REFERENCE_KEY = "refKey";          // Reference key field
        static final String JSON_EXPIRE_DATE = "expriedYymmdd";     // Expired date field
    }

    /**
     * Numeric values the server may send in the code field. activate parses that field to an int
     * so it can be compared with these.
     */
    static class ResultCode
    {
        static final int ACTIVATION_SUCCESS = 1000;
        static final int ACTIVATION_EXPIRED_CODE = 1001;
        static final int ACTIVATION_INVALID_CODE = 1002;
        static final int ACTIVATION_EXCEEDED_INSTALL_COUNT = 1003;
        static final int ACTIVATION_PAYMENT_ERROR = 1004;
        static final int ACTIVATION_INSUFFICIENT_LICENSE = 1005;
        static final int ACTIVATION_DISABLED_DEVICE = 1006;
        static final int ACTIVATION_INVALID_REQUEST_DATA = 1100;
    }

    /**
     * Check if compare the input code with saved PelvatiaCode
     * @param context The context of current activity
     * @param pelvatiaCode PelvatiaCode to check.
     * @return true if they are same, or false.
     */
    boolean isSamePelvatiaCode(Context context, String pelvatiaCode) {
        SharedPreferences pref = null;
        if(context != null) {
            pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        }

        // Without preferences nothing can match, so even an empty input returns false here.
        if (pref == null) {
            return false;
        }

        // The stored default is empty, so an empty code matches when nothing was saved. A null
        // pelvatiaCode throws from contentEquals.
        return pref.getString(Key.PELVATIA_CODE, STR_EMPTY).contentEquals(pelvatiaCode);
    }

    /**
     * set PelvatiaCode on local preference
     * @param context The context of current activity
     * @param code PelvatiaCode to save.
     */
    void setPelvatiaCode(Context context, String code) {
        SharedPreferences pref = null;
        if(context != null) {
            pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        }

        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(Key.PELVATIA_CODE, code);
            // apply updates the in-memory values at once and writes to disk later, so the calls
            // below already see the new code.
            editor.apply();

            // Passing an empty code skips encryption and stores an empty string, which
            // getHoneywellCode reads back as no code.
            setHoneywellCode(context, STR_EMPTY);
            // A null date writes an empty check date, which makes isPelvatiaCodeCheckRequired
            // return true on the next call.
            setPelvatiaCodeActivationStatus(context, false, null);
        }
    }

    /**
     * get HoneywellCode from local preference
     * @param context The context of current activity
     * @return decrypted Honeywell Code
     */
    String getHoneywellCode(Context context) {
        SharedPreferences pref = null;
        String code = STR_EMPTY;

        if(context != null) {
            pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        }

        if (pref != null) {
            String eStr = pref.getString(Key.HONEYWELL_CODE, STR_EMPTY);
            // An empty stored value means no code was saved or it was cleared, so the key store is
            // not touched.
            if (!eStr.isEmpty()) {
                // decrypt HoneywellCode
                KDCSWDecoderActivationManager.AESKeyStoreHelper.init();
                // At API 23 and above, decrypt returns empty when it fails. Below API 23 the
                // stored text is returned as it is.
                code = KDCSWDecoderActivationManager.AESKeyStoreHelper.decrypt(eStr);
            }
        }

        return code;
    }

    /** set Honeywell Code on local preference
     * @param context The context of current activity
     * @param code Honeywell Code to save.
     * @return true if set successfully.
    */
    boolean setHoneywellCode(Context context, String code) {
        SharedPreferences pref = null;
        boolean result = false;
        if(context != null) {
            pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        }

        if (pref != null) {
            String eStr = STR_EMPTY;

            // A null code throws here, before anything is written.
            if (!code.isEmpty()) {
                //encrypt HoneywellCode
                KDCSWDecoderActivationManager.AESKeyStoreHelper.init();
                eStr = KDCSWDecoderActivationManager.AESKeyStoreHelper.encrypt(code);
            }

            SharedPreferences.Editor editor = pref.edit();
            editor.putString(Key.HONEYWELL_CODE, eStr);
            editor.apply();

            // The result is true when clearing, or when encryption produced text. At API 23 and
            // above, encrypt returns empty on failure, so false means the stored value was
            // overwritten with an empty string.
            result = (code.isEmpty() || !eStr.isEmpty());
        }

        return result;
    }

    /**
     * validate whether check if activation is required
     * @param context The context of current activity
     * @param today current date
     * @return true if activation check is required.
    */
    boolean isPelvatiaCodeCheckRequired(Context context, Date today) {
        SharedPreferences pref = null;
        if(context != null) {
            pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        }

        String checkDate = STR_EMPTY;

        if (pref != null) {
            checkDate = pref.getString(Key.CHECK_DATE, STR_EMPTY);
        }

        // An empty date means the status was never set with a date, or was reset by a code or
        // period change.
        if (checkDate.isEmpty()) {
            return true;
        }

        // The pattern must match the one setPelvatiaCodeActivationStatus writes, or parsing fails
        // and a check is always required.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        try {
            // The parsed value is midnight at the start of the stored day, in the default time
            // zone.
            Date expDate = dateFormat.parse(checkDate);
            // If the check date is three days after the last success, the method returns false for
            // the two days before it and true from that midnight on.
            return !today.before(expDate);

        } catch (ParseException e) {
            e.printStackTrace();
            // An unreadable stored date is treated as due, so a check runs rather than being
            // skipped.
            return true;
        }
    }

    /**
     * validate whether activation code is valid.
     * @param context The context of current activity
     * @return true if activation code is valid.
     */
    boolean isPelvatiaCodeActivated(Context context) {
        SharedPreferences pref = null;
        if(context != null) {
            pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        }

        if (pref != null) {
            // Defaults to false, so a fresh install counts as not activated.
            return pref.getBoolean(Key.STATUS, false);
        }

        return false;
    }

    /** set activation code status
     * @param context The context of current activity
     * @param status current activation status
     * @param today current date
     */
    void setPelvatiaCodeActivationStatus(Context context, boolean status, Date today) {
        SharedPreferences pref = null;
        if(context != null) {
            pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        }

        if (pref != null) {
            // The stored period is read here, so setActivationPeriod must run before this call for
            // a new period to affect the date it computes.
            int expiredDays = pref.getInt(Key.PERIOD, DEFAULT_PERIOD);

            String checkDate = STR_EMPTY;
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

            // A null date leaves the check date empty. Callers use this to reset the status and
            // force a check on the next call.
            if (today != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(today);
                // Calendar rolls over month and year ends. A period of 7 set on the 28th of a
                // 30-day month gives the 5th of the next month.
                calendar.add(Calendar.DAY_OF_MONTH, expiredDays);
                checkDate = dateFormat.format(calendar.getTime());
            }

            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(Key.STATUS, status);
            // Status and check date go into one editor, so they are applied together.
            editor.putString(Key.CHECK_DATE, checkDate);
            editor.apply();
        }
    }

    /** set activation code expired days
     * @param context The context of current activity
     * @param days activation code expired days.
     */
    void setActivationPeriod(Context context, int days) {
        SharedPreferences pref = null;
        if(context != null) {
            pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        }

        if (pref != null) {
            int period = pref.getInt(Key.PERIOD, DEFAULT_PERIOD);
            // A changed period clears the status and check date because the old date was computed
            // with the old period. The same value keeps them.
            if (period != days) {
                // The reset runs with a null date, so the old period it reads is not used and the
                // order relative to the write below does not matter.
                setPelvatiaCodeActivationStatus(context, false, null);
            }

            SharedPreferences.Editor editor = pref.edit();
            editor.putInt(Key.PERIOD, days);
            editor.apply();
        }
    }

    /** Request activation to Pelvatia Server.
     * @param context The context of current activity
     * @param activationCode activation code given by Pelvatia
     * @param deviceSerial device serial number
     * @return result from Pelvatia Server
     * @exception IOException if failed to handle InputObjectStream, OutputObjectStream.
     * @exception JSONException if failed to handle JSON Object.
     */
    HashMap<String, Object> activate(Context context, String activationCode, String deviceSerial) throws JSONException, IOException {

        String packageName = context.getPackageName();
        String versionName;

        try {
            // If the package lookup fails, the version is sent as an empty string instead of
            // failing the request.
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = STR_EMPTY;
        }

        Field[] fields_android = Build.VERSION_CODES.class.getFields();
        String osName = fields_android[Build.VERSION.SDK_INT].getName();
        String osVersion = Build.VERSION.RELEASE;

        JSONObject bodyObject = new JSONObject();
        bodyObject.put(Key.JSON_ACTIVATION_CODE, activationCode);
        bodyObject.put(Key.JSON_DEVICE_ID, deviceSerial);
        bodyObject.put(Key.JSON_APP_NAME, packageName);
        bodyObject.put(Key.JSON_APP_VERSION, versionName);
        bodyObject.put(Key.JSON_OS_NAME, osName);
        bodyObject.put(Key.JSON_OS_VERSION, osVersion);

        // The default endpoint can be replaced by setting the system property, for example in
        // tests.
        JSONObject responseObject = sendRequest(System.getProperty("pelvatia.kdc.activation.url", PELVATIA_ACTIVATION_HTTPS_URL), bodyObject);

        HashMap<String, Object> resultOfActivation = new HashMap<>();

        // Each reply field is copied only if present, so callers must test containsKey before
        // reading the map.
        if (responseObject.has(Key.JSON_YES_NO)) {
            boolean successful = responseObject.getBoolean(Key.JSON_YES_NO);
            resultOfActivation.put(Key.JSON_YES_NO, successful);
        }

        if (responseObject.has(Key.JSON_OBJECT_DATA)) {
            JSONObject data = responseObject.getJSONObject(Key.JSON_OBJECT_DATA);
            if (data.has(Key.JSON_RESULT_CODE)) {
                // The server sends the code as a string. A non-numeric value throws
                // NumberFormatException, which is not declared by this method.
                int resultCode = Integer.parseInt(data.getString(Key.JSON_RESULT_CODE));
                resultOfActivation.put(Key.JSON_RESULT_CODE, resultCode);
            }

            if (data.has(Key.JSON_RESULT_MESSAGE)) {
                String resultMessage = data.getString(Key.JSON_RESULT_MESSAGE);
                resultOfActivation.put(Key.JSON_RESULT_MESSAGE, resultMessage);
            }

            if (data.has(Key.JSON_REFERENCE_KEY)) {
                String referenceKey = data.getString(Key.JSON_REFERENCE_KEY);
                resultOfActivation.put(Key.JSON_REFERENCE_KEY, referenceKey);
            }

            // The expiry value is passed on as raw text without being parsed.
            if (data.has(Key.JSON_EXPIRE_DATE)) {
                String expiryDate = data.getString(Key.JSON_EXPIRE_DATE);
                resultOfActivation.put(Key.JSON_EXPIRE_DATE, expiryDate);
            }
        }

        return resultOfActivation;
    }

    private JSONObject sendRequest(String urlString, JSONObject bodyObject) throws JSONException, IOException {

        StringBuilder builder = new StringBuilder();

        URL url = new URL(urlString);
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        // Needed before getOutputStream, or the connection refuses to send a body.
        con.setDoOutput(true);
        con.setRequestMethod("POST");
        con.setRequestProperty("Content-Type", "application/json");
        con.setRequestProperty("Accept-Charset", "UTF-8");

        con.setConnectTimeout(CONNECT_TIMEOUT);
        con.setReadTimeout(READ_TIMEOUT);

        // Getting the output stream opens the connection, so the properties and timeouts above
        // must be set first.
        OutputStream outputStream = con.getOutputStream();
        outputStream.write(bodyObject.toString().getBytes("UTF-8"));
        outputStream.flush();

        // HttpURLConnection throws an IOException here for error statuses (400 and above), so
        // server errors reach the caller as exceptions, not as parsed JSON.
        BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
        String line;
        // Lines are joined without separators. This is enough for JSON, where newlines between
        // tokens carry no meaning.
        while ((line = reader.readLine()) != null) {
            builder.append(line);
        }

        // A reply body that is not a JSON object throws JSONException.
        return new JSONObject(builder.toString());
    }

    /**
     * Wraps the Android key store so the second code is stored encrypted on API 23 and above.
     */
    private static class AESKeyStoreHelper {
        /**
         * encrypt and decrypt both look up the key under this alias. Values written with a removed
         * or replaced key no longer decrypt and read back as empty.
         */
        private static final String ALIAS = "SoftwareDecoderActivation";
        private static final String KEYSTORE_TYPE = "AndroidKeyStore";
        private static final int AES_KEY_SIZE = 128;

        private static final byte[] IV = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

        private static void init() {
            // Key-store AES key generation with KeyGenParameterSpec exists only from API 23, so
            // older devices skip encryption entirely.
            if (Build.VERSION.SDK_INT >= 23) {
                try {
                    KeyStore keyStore = KeyStore.getInstance(KEYSTORE_TYPE);
                    // The Android key store takes no stream or password, so loading with null is
                    // the required form.
                    keyStore.load(null);
                    // The key is generated only once per install and reused after that.
                    if (!keyStore.containsAlias(ALIAS)) {
                        KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEYSTORE_TYPE);

                        // Turning off randomized encryption lets encrypt pass its own IV. With it
                        // on, the key store rejects the IV supplied in encrypt.
                        keyGenerator.init(new KeyGenParameterSpec.Builder(ALIAS,
                                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                                .setKeySize(AES_KEY_SIZE)
                                .setRandomizedEncryptionRequired(false)
                                .setUserAuthenticationRequired(false)
                                .build());

                        keyGenerator.generateKey();
                    }

                } catch (IOException e) {
                    // Failures are only printed. encrypt and decrypt then fail to find or use the
                    // key and return empty.
                    e.printStackTrace();

                } catch (CertificateException e) {
                    e.printStackTrace();

                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();

                } catch (InvalidAlgorithmParameterException e) {
                    e.printStackTrace();

                } catch (NoSuchProviderException e) {
                    e.printStackTrace();

                } catch (KeyStoreException e) {
                    e.printStackTrace();
                }
            }
        }

        private static String encrypt(String input) {
            // Below API 23 the value is returned unchanged.
            String encrypted = input;

            if (Build.VERSION.SDK_INT >= 23) {
                // Resetting to empty makes any failure return an empty string, which
                // setHoneywellCode uses to report failure.
                encrypted = "";
                try {
                    KeyStore keyStore = KeyStore.getInstance(KEYSTORE_TYPE);
                    keyStore.load(null);

                    KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry) keyStore.getEntry(ALIAS, null);
                    SecretKey secretKey = secretKeyEntry.getSecretKey();

                    Cipher inputCipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                    inputCipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(IV));

                    byte[] encryptedBytes = inputCipher.doFinal(input.getBytes(StandardCharsets.UTF_8));
                    // Base64.DEFAULT inserts line breaks, and decrypt decodes with the same flag,
                    // which accepts them.
                    encrypted = Base64.encodeToString(encryptedBytes, Base64.DEFAULT);

                } catch (InvalidKeyException e) {
                    e.printStackTrace();

                } catch (UnrecoverableEntryException e) {
                    e.printStackTrace();

                } catch (KeyStoreException e) {
                    e.printStackTrace();

                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();

                } catch (CertificateException e) {
                    e.printStackTrace();

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();

                } catch (IllegalBlockSizeException e) {
                    e.printStackTrace();

                } catch (BadPaddingException e) {
                    e.printStackTrace();

                } catch (NoSuchPaddingException e) {
                    e.printStackTrace();

                } catch (IOException e) {
                    e.printStackTrace();

                } catch (InvalidAlgorithmParameterException e) {
                    e.printStackTrace();
                }
            }

            return encrypted;
        }

        private static String decrypt(String encrypted) {
            // Below API 23 the value is returned unchanged.
            String decrypted = encrypted;

            if (Build.VERSION.SDK_INT >= 23) {
                // Resetting to empty makes any failure, such as a wrong key causing
                // BadPaddingException, return an empty string.
                decrypted = "";
                try {
                    KeyStore keyStore = KeyStore.getInstance(KEYSTORE_TYPE);
                    keyStore.load(null);

                    KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry) keyStore.getEntry(ALIAS, null);
                    SecretKey secretKey = secretKeyEntry.getSecretKey();

                    Cipher outCipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                    outCipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(IV));

                    // Base64 text is plain ASCII, so the platform default charset decodes it
                    // correctly.
                    byte[] encryptedBytes = Base64.decode(encrypted.getBytes(), Base64.DEFAULT);
                    decrypted = new String(outCipher.doFinal(encryptedBytes), StandardCharsets.UTF_8);

                } catch (InvalidKeyException e) {
                    e.printStackTrace();

                } catch (UnrecoverableEntryException e) {
                    e.printStackTrace();

                } catch (KeyStoreException e) {
                    e.printStackTrace();

                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();

                } catch (CertificateException e) {
                    e.printStackTrace();

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();

                } catch (IllegalBlockSizeException e) {
                    e.printStackTrace();

                } catch (BadPaddingException e) {
                    e.printStackTrace();

                } catch (NoSuchPaddingException e) {
                    e.printStackTrace();

                } catch (IOException e) {
                    e.printStackTrace();

                } catch (InvalidAlgorithmParameterException e) {
                    e.printStackTrace();
                }
            }

            return decrypted;
        }
    }
}
