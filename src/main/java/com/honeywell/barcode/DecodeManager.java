package com.honeywell.barcode;

import android.content.Context;
import android.provider.Settings;

import com.honeywell.misc.HSMLog;

import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Front of the decode engine (HSMNativeEngine): decodes camera frames with the symbologies
 * turned on once the engine's licence is activated, and activates that licence. Results of a frame go back to the caller;
 * the preview layers pass them to the PluginManager.
 */
public class DecodeManager {
    public static final int ACTIVATION_SUCCESS = 0;

    /**
     * One instance per process, built by the first getInstance call.
     */
    private static DecodeManager instance;
    private final Context context;
    private volatile boolean decodingEnabled = true;
    private final Set<Integer> enabledSymbologies = Collections.synchronizedSet(new HashSet<Integer>());
    private boolean allSymbologies = true;
    private String lastError = "";

    /**
     * Only the first call's context is used; later contexts are ignored.
     */
    public static synchronized DecodeManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept when there is one, so the singleton does not hold an
            // activity.
            instance = new DecodeManager(context != null && context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    private DecodeManager(Context context) {
        this.context = context;
    }

    // ------------------------------------------------------------- decoding

    /** Decodes one frame (luminance, stride bytes a row); an empty array when nothing is found or the licence is not activated. */
    public HSMDecodeResult[] decode(byte[] image, int width, int height, int stride) {
        // Checked per frame: with decoding off or no licence the result is an empty array, never
        // null.
        if (!decodingEnabled || !isActivated()) return new HSMDecodeResult[0];
        Set<Integer> filter;
        synchronized (enabledSymbologies) {
            // Copied under the lock so the engine runs without it; null is passed while every
            // symbology is on.
            filter = allSymbologies ? null : new HashSet<>(enabledSymbologies);
        }
        HSMDecodeResult[] results = HSMNativeEngine.decode(image, width, height, stride, filter);
        if (results.length > 0) HSMLog.d("decoded " + results.length + " barcode(s)");
        return results;
    }

    public boolean isDecodingEnabled() {
        return decodingEnabled;
    }

    public void enableDecoding(boolean enable) {
        decodingEnabled = enable;
    }

    public void enableSymbology(int id) {
        synchronized (enabledSymbologies) {
            // While all are on, enabling one changes nothing; the explicit list only exists after
            // a disable.
            if (allSymbologies) return;
            enabledSymbologies.add(id);
        }
    }

    /** The first symbology turned off switches from "all" to the explicit list. */
    public void disableSymbology(int id) {
        synchronized (enabledSymbologies) {
            if (allSymbologies) {
                allSymbologies = false;
                // The list is seeded with every known id first, so turning one off leaves the rest
                // on. E.g. disabling QR leaves 24 of the 25. allSymbologies never turns back to
                // true.
                for (int known : KNOWN_IDS) enabledSymbologies.add(known);
            }
            enabledSymbologies.remove(id);
        }
    }

    public boolean isSymbologyEnabled(int id) {
        synchronized (enabledSymbologies) {
            return allSymbologies || enabledSymbologies.contains(id);
        }
    }

    /**
     * The ids SYMS lists plus one more; a new symbology must be added here too, or it is off after
     * any disable.
     */
    private static final int[] KNOWN_IDS = {
            Symbology.UPCA, Symbology.EAN8, Symbology.EAN13, Symbology.CODE128, Symbology.CODE39,
            Symbology.TRIOPTIC, Symbology.INT25, Symbology.STRT25, Symbology.IATA25, Symbology.MATRIX25,
            Symbology.CODE93, Symbology.CODE11, Symbology.CODABAR, Symbology.TELEPEN, Symbology.RSS_14,
            Symbology.RSS_LIM, Symbology.RSS_EXP, Symbology.CODABLOCK_F, Symbology.PDF417,
            Symbology.MICROPDF, Symbology.MAXICODE, Symbology.DATAMATRIX, Symbology.QR, Symbology.HANXIN,
            0x1A026001
    };

    // ------------------------------------------------------------- licence

    public boolean isActivated() {
        return HSMNativeEngine.isActivated();
    }

    /** Activates online with the key; returns an ActivationResult code (0 = success). */
    public int activate(String key) {
        // The device id is salted with the package name here; lastError is refreshed after every
        // attempt.
        int r = HSMNativeEngine.activate(key, getDeviceID(context, context == null ? "" : context.getPackageName()));
        lastError = HSMNativeEngine.lastError();
        return r;
    }

    public int activateWithLocalFile(String key, byte[] licenseFile) {
        // The file's content is never passed on; only its presence is checked, then the key is
        // activated.
        if (licenseFile == null || licenseFile.length == 0) {
            lastError = "No licence file";
            return 2;
        }
        return activate(key);
    }

    /**
     * Server, identity, proxy and IMEI are not read; both calls are the online activate.
     */
    public int activateWithLocalServer(String key, String certificateServer, byte[] identity) {
        return activate(key);
    }

    public int activateWithProxy(String key, String proxyServer, String imei) {
        return activate(key);
    }

    /** The request a licence server would sign for this device (key + device id). */
    public byte[] getLicenseRequest(Context context, String key) {
        // The device id here is salted with the key, not the package name as in activate, so the
        // two ids differ.
        String req = "{\"key\":\"" + (key == null ? "" : key) + "\",\"device\":\"" + getDeviceID(context, key) + "\"}";
        return req.getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    /** Takes the licence server's answer; the engine stand-in accepts none. */
    public int consumeLicenseResponse(Context context, String key, byte[] response) {
        // An empty answer fails with 2 before the engine is asked; otherwise the answer is not
        // passed on.
        if (response == null || response.length == 0) {
            lastError = "Empty licence response";
            return 2;
        }
        return activate(key);
    }

    /** A stable id of this device for the licence (hash of ANDROID_ID and the salt given). */
    public String getDeviceID(Context context, String salt) {
        String androidId = "";
        try {
            if (context != null) androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (RuntimeException e) {
            HSMLog.e(e);
        }
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // The '|' keeps the id and salt apart before hashing.
            byte[] h = md.digest(((androidId == null ? "" : androidId) + "|" + (salt == null ? "" : salt)).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            // First 8 digest bytes as upper-case hex, always 16 characters: bytes 0A FF ... give
            // "0AFF...". Locale.US keeps the digits ASCII.
            for (int i = 0; i < 8; i++) sb.append(String.format(Locale.US, "%02X", h[i]));
            return sb.toString();
        } catch (Exception e) {
            // Reached only if SHA-256 or UTF-8 is unavailable; returns the raw ANDROID_ID, or
            // "null" when it was null.
            return String.valueOf(androidId);
        }
    }

    public String GetLMRevision() {
        return HSMNativeEngine.revision();
    }

    public String GetLastLMErrorString() {
        return lastError;
    }
}
