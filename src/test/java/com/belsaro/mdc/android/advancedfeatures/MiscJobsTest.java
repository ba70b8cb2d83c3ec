/*
 * Runs a set of unrelated app jobs in Robolectric against the local server; mDc starts before each
 * test, and the scheduler and app are stopped after it. Some tests boot the app or launch it
 * through AppHost and wait with waitFor. The script tests write generated JavaScript into
 * questionnaire 1's enter-app script, launch the app to run it, and read back from paramtable the
 * values the script saved with JSMCache.setGlobalValue. The helpers at the end build inputs by
 * hand: a raw EC point, a small CBOR encoder, zlib compression and Base45 text, which together
 * form the green pass QR string.
 */
package com.belsaro.mdc.android.advancedfeatures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;

import com.belsaro.android.lib.db.SQLiteDatabase;
import com.belsaro.android.lib.util.NumberUtils;
import com.belsaro.android.lib.util.SortStringListUtils;
import com.belsaro.mdc.android.app.AppBackgroundScheduler;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.datacollection.DcTestSupport;
import com.belsaro.mdc.android.gui.FrmLogin;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.messaging.FrBaseMessagingService;
import com.belsaro.mdc.android.run.AppHost;
import com.google.android.gms.common.ShadowGoogleApiAvailability;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.messaging.ShadowFirebaseMessaging;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;

import stubs.webkit.ShadowRhinoWebView;

/**
 * Misc jobs against the local server replacement (mario logged in and synced): the background scheduler's IP
 * info and 5-minute metrics upload, the app update announced by the server's configuration (with the remote log
 * switch: a push then sends the log), ES256/RS256 signatures made and checked by a script (JSMSecurity), and a green pass QR decoded by a
 * script (JSMUtil.decodeGpC19).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi",
        shadows = {ShadowGoogleApiAvailability.class, ShadowFirebaseMessaging.class, ShadowRhinoWebView.class})
public class MiscJobsTest {

    // Gives the tests the local server (server), the app host (host), boot(), sync() and
    // waitFor().
    private final DcTestSupport mDc = new DcTestSupport();

    @Before
    public void setUp() throws Exception {
        mDc.start();
    }

    @After
    public void tearDown() {
        // The scheduler is stopped before the app support it works against goes down.
        AppBackgroundScheduler.getInstance().stop();
        mDc.stop();
    }

    @Test
    public void schedulerStoresIpInfoAndUploadsMetrics() throws Exception {
        // The IP lookup is pointed at the local server before boot, because the scheduler's first
        // tick asks for it at start.
        AppConfig.getInstance().setValue("ipinfourl", mDc.server.getBaseUrl() + "/ipinfo");
        mDc.boot(); // App.startup starts the scheduler, whose first tick asks the IP info
        mDc.waitFor(() -> !AppConfig.getInstance().getStringValue("ipinfo").isEmpty());
        JsonObject ipInfo = JsonParser.parseString(AppConfig.getInstance().getStringValue("ipinfo")).getAsJsonObject();
        // The local server answers from loopback, so the stored JSON reports 127.0.0.1.
        assertEquals("127.0.0.1", ipInfo.get("ip").getAsString());

        // ten 30-second ticks of the scheduler's clock: the 5-minute upload
        Method tick = AppBackgroundScheduler.class.getDeclaredMethod("onTick");
        tick.setAccessible(true);
        // onTick is private and is invoked by reflection so that no real clock time has to pass.
        // Fewer calls would not reach the 5-minute mark, and no metrics upload would follow.
        for (int i = 0; i < 10; i++) tick.invoke(AppBackgroundScheduler.getInstance());
        mDc.waitFor(() -> !mDc.server.getStore().api("metrics").isEmpty());
        JsonObject upload = mDc.server.getStore().api("metrics").get(0);
        JsonObject keys = upload.getAsJsonObject("keys");
        assertEquals("mario.rossi@example.com", keys.get("user").getAsString());
        // ip_info arrives as a JSON string. Both sides are parsed and printed again, so only the
        // content is compared and not the spacing.
        assertEquals(ipInfo.toString(), JsonParser.parseString(keys.get("ip_info").getAsString()).toString());
        assertTrue(upload.toString(), upload.toString().contains("\"name\":\"mdc_http_time_histo\""));
    }

    @Test
    public void updateAnnouncedByTheServerIsOfferedAtLogin() throws Exception {
        String url = mDc.server.getBaseUrl() + "/resources/app/latest.json";
        // Each call adds a row to the server's configtable. The rows take effect on the device
        // only after the sync below, which must report OK.
        addServerConfig("appupdateversion", "6.1.2.23010");
        addServerConfig("appupdateurl", url);
        addServerConfig("remotelogenabled", "1");
        mDc.server.getData().touch();
        // After the sync, the remote log switch from the server's configuration is on.
        sync();
        assertTrue(Logger.isRemoteLogEnabled());

        // Remember-me is turned off so the fresh launch waits at FrmLogin, where the update offer
        // with the configured version appears.
        AppConfig.getInstance().setValue("loginrememberme", false);
        mDc.host = new AppHost();
        mDc.host.launch(null);
        mDc.waitFor(() -> mDc.host.current() instanceof FrmLogin
                && mDc.host.texts().contains("A new version of the app (6.1.2.23010) is available. Download it now?"));
        // Tapping Yes must start an ACTION_VIEW intent whose data is the configured update URL.
        assertTrue(mDc.host.tap("Yes"));
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(download);
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(url, download.getDataString());

        // a push message sends the remote log to the server
        Robolectric.buildService(FrBaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("1@fcm.googleapis.com").setMessageId("log-1").build());
        // The push makes the app send its log; the wait ends once the server's remotelog uploads
        // contain "onMessageReceived".
        mDc.waitFor(() -> mDc.server.getStore().api("remotelog").toString().contains("onMessageReceived"));

        // a flush while one is under way sends nothing twice; lines logged meanwhile, past the 500 kept, stay to be sent
        for (int i = 0; i < 500; i++) Logger.d("T", "x" + i + ".");
        // The second flush comes while the first may still be under way.
        Logger.flushRemote();
        Logger.flushRemote();
        for (int i = 0; i < 10; i++) Logger.d("T", "y" + i + ".");
        // Each round flushes again until the last "y" line reaches the server.
        mDc.waitFor(() -> {
            Logger.flushRemote();
            return mDc.server.getStore().api("remotelog").toString().contains("T: y9.");
        });
        // Splitting on the last "x" line gives 2 pieces only when it occurs exactly once across
        // all uploads, which shows that nothing was sent twice.
        assertEquals(2, mDc.server.getStore().api("remotelog").toString().split("T: x499\\.").length);
    }

    @Test
    public void scriptSignaturesVerifyWithTheKeys() throws Exception {
        // New P-256 and 2048-bit RSA key pairs are made for every run, so no signature can come
        // from a previous run.
        KeyPairGenerator ec = KeyPairGenerator.getInstance("EC");
        ec.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair ecKeys = ec.generateKeyPair();
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(2048);
        KeyPair rsaKeys = rsa.generateKeyPair();
        byte[] data = "ordine 42".getBytes(StandardCharsets.UTF_8);
        String b64 = b64(data);
        // The script signs the Base64 data with each PKCS#8 private key and stores the signatures
        // with whitespace removed. It then verifies ES256 with the raw public point and RS256 with
        // the X.509-encoded key, once on the signed data and once on "ordine 43", which must fail.
        // The expected result is "true true false".
        enterScript("var es = JSMSecurity.sign('ES256', '" + b64(ecKeys.getPrivate().getEncoded()) + "', '" + b64 + "');\n"
                + "var rs = JSMSecurity.sign('RS256', '" + b64(rsaKeys.getPrivate().getEncoded()) + "', '" + b64 + "');\n"
                + "JSMCache.setGlobalValue('es', String(es).replace(/\\s/g, ''));\n"
                + "JSMCache.setGlobalValue('rs', String(rs).replace(/\\s/g, ''));\n"
                + "JSMCache.setGlobalValue('ok', JSMSecurity.verify('ES256', '" + b64(point((ECPublicKey) ecKeys.getPublic())) + "', es, '" + b64 + "')"
                + " + ' ' + JSMSecurity.verify('RS256', '" + b64(rsaKeys.getPublic().getEncoded()) + "', rs, '" + b64 + "')"
                + " + ' ' + JSMSecurity.verify('RS256', '" + b64(rsaKeys.getPublic().getEncoded()) + "', rs, '" + b64("ordine 43".getBytes(StandardCharsets.UTF_8)) + "'));");
        mDc.host = new AppHost();
        mDc.host.launch(null);
        mDc.waitFor(() -> global("ok") != null);
        assertEquals("true true false", global("ok"));
        // The RS256 signature is also checked outside the script with the JCA.
        Signature rs256 = Signature.getInstance("SHA256withRSA");
        rs256.initVerify(rsaKeys.getPublic());
        rs256.update(data);
        assertTrue(rs256.verify(Base64.getDecoder().decode(global("rs"))));
        byte[] es = Base64.getDecoder().decode(global("es"));
        // A 64-byte ES256 signature is the raw r||s form and is checked in P1363 format; any other
        // length is read as a DER sequence.
        Signature es256 = Signature.getInstance(es.length == 64 ? "SHA256withECDSAinP1363Format" : "SHA256withECDSA");
        es256.initVerify(ecKeys.getPublic());
        es256.update(data);
        assertTrue(es256.verify(es));
    }

    @Test
    public void scriptEs384SignatureVerifiesWithThePoint() throws Exception {
        KeyPairGenerator ec = KeyPairGenerator.getInstance("EC");
        // P-384 coordinates take 48 bytes, so the point is built with size 48.
        ec.initialize(new ECGenParameterSpec("secp384r1"));
        KeyPair ecKeys = ec.generateKeyPair();
        String b64 = b64("ordine 42".getBytes(StandardCharsets.UTF_8));
        enterScript("var es = JSMSecurity.sign('ES384', '" + b64(ecKeys.getPrivate().getEncoded()) + "', '" + b64 + "');\n"
                + "JSMCache.setGlobalValue('ok', String(JSMSecurity.verify('ES384', '" + b64(point((ECPublicKey) ecKeys.getPublic(), 48)) + "', es, '" + b64 + "')));");
        mDc.host = new AppHost();
        mDc.host.launch(null);
        mDc.waitFor(() -> global("ok") != null);
        assertEquals("true", global("ok"));
    }

    @Test
    public void greenPassQrIsDecodedByTheScript() throws Exception {
        // Numbers are Longs because cbor() encodes only Long as an integer; an Integer would fall
        // through to the Map cast and throw.
        Map<Object, Object> name = map("fn", "Rossi", "gn", "Mario", "fnt", "ROSSI", "gnt", "MARIO");
        Map<Object, Object> vaccine = map("tg", "840539006", "dn", 2L, "sd", 2L, "dt", "2021-06-01", "co", "IT", "ci", "URN:UVCI:01:IT:ABC#1");
        Map<Object, Object> hcert = map("ver", "1.3.0", "nam", name, "dob", "1980-01-01", "v", Arrays.asList(vaccine));
        // Claim 1 holds "IT" and claim -260 holds hcert under key 1; the script reads these back
        // as gp['1'] and gp['-260']['1'].
        Map<Object, Object> claims = map(1L, "IT", 4L, 1700000000L, 6L, 1622505600L, -260L, map(1L, hcert));
        ByteArrayOutputStream cose = new ByteArrayOutputStream();
        head(cose, 6, 18); // COSE_Sign1
        // The Sign1 array holds the protected header as the bytes of a CBOR map, an empty
        // unprotected map, the claims as bytes, and a 64-byte signature field. Inner cbor() calls
        // return byte[], so they are written as byte strings.
        cbor(cose, Arrays.asList(cbor(map(1L, -7L)), new LinkedHashMap<>(), cbor(claims), new byte[64]));
        // The COSE bytes are zlib-compressed, Base45-encoded and given the "HC1:" prefix.
        String qr = "HC1:" + base45(zlib(cose.toByteArray()));
        // After JSON.parse, the numeric CBOR keys are reached as strings such as '-260' and '1'.
        enterScript("var gp = JSON.parse(String(JSMUtil.decodeGpC19('" + qr + "')));\n"
                + "JSMCache.setGlobalValue('gp', gp['-260']['1'].nam.fn + ' ' + gp['-260']['1'].v[0].dt + ' ' + gp['1']);");
        mDc.host = new AppHost();
        mDc.host.launch(null);
        mDc.waitFor(() -> global("gp") != null);
        assertEquals("Rossi 2021-06-01 IT", global("gp"));
    }

    @Test
    public void sortStringListUtilsSortsInTheAskedDirection() {
        List<String> asc = new ArrayList<>(Arrays.asList("b", "c", "a"));
        SortStringListUtils.sort(asc, SortStringListUtils.SortType.ASC);
        assertEquals(Arrays.asList("a", "b", "c"), asc);
        List<String> desc = new ArrayList<>(Arrays.asList("b", "c", "a"));
        SortStringListUtils.sort(desc, SortStringListUtils.SortType.DESC);
        assertEquals(Arrays.asList("c", "b", "a"), desc);
    }

    @Test
    public void numberUtilsNullStringTakesTheDefault() {
        // A null string yields the given default, or 0 when none is given; "1,5" reads as 1.5, so
        // a comma counts as the decimal separator.
        assertEquals(2.5, NumberUtils.convertStringToDouble(null, 2.5), 0);
        assertEquals(0, NumberUtils.convertStringToDouble(null), 0);
        assertEquals(1.5, NumberUtils.convertStringToDouble("1,5"), 0);
    }

    @Test
    public void sqliteDatabaseOpensANewFileForWritingWithASchemaVersion() {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "opened.db");
        // Opens a file that does not exist yet with schema version 1, then writes and reads it
        // back through the same handle.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication(), file.getPath(), 1);
        db.execSQL("CREATE TABLE t(v TEXT)");
        db.execSQL("INSERT INTO t VALUES (?)", new Object[]{"ok"});
        try (Cursor c = db.rawQuery("SELECT v FROM t", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("ok", c.getString(0));
        }
        db.close();
    }

    // ------------------------------------------------------------ helpers

    private void addServerConfig(String name, String value) {
        // Rows are added to the server's configtable in the paramname/paramvalue form; the device
        // sees them only after a sync.
        JsonObject row = new JsonObject();
        row.addProperty("paramname", name);
        row.addProperty("paramvalue", value);
        mDc.server.getData().table("configtable").rows.add(row);
    }

    private void sync() throws Exception {
        // Fails the test unless the sync reply starts with "OK".
        assertTrue(mDc.sync().startsWith("OK"));
    }

    /** Questionnaire 1's enter-app script (the app bar opens questionnaire 1 at start). */
    private static void enterScript(String body) {
        // Replaces the enter-app script (type 2) of questionnaire 1 in the local database; the
        // next AppHost launch runs it. If no row matches, nothing changes, and the later waitFor
        // times out.
        AppDb.getInstance().getSqliteDb().execSQL("UPDATE scripts SET script=? WHERE idq=1 AND idd=0 AND idref=0 AND type=2",
                new Object[]{body});
    }

    // Returns null until the script has saved the global, which is what the waitFor calls poll on.
    private static String global(String name) {
        try (Cursor c = AppDb.getInstance().getSqliteDb().rawQuery(
                "SELECT paramvalue FROM paramtable WHERE paramcategory=? AND paramname=?", new String[]{"JS_GLOBAL_VAR", name})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private static String b64(byte[] b) {
        return Base64.getEncoder().encodeToString(b);
    }

    /** The uncompressed point (0x04 || X || Y) of a P-256 public key. */
    private static byte[] point(ECPublicKey key) {
        return point(key, 32);
    }

    /** The raw uncompressed point: 4, then x and y of size bytes each. */
    private static byte[] point(ECPublicKey key, int size) {
        // The output is 1 + 2*size bytes, with 4 first and then X and Y, each right-aligned in
        // size bytes.
        byte[] out = new byte[1 + 2 * size];
        out[0] = 4;
        byte[] x = key.getW().getAffineX().toByteArray(), y = key.getW().getAffineY().toByteArray();
        // toByteArray can return size+1 bytes (a leading sign byte) or fewer than size bytes
        // (leading zeros dropped). Copying the last min(size, len) bytes right-aligned handles
        // both cases. With size 32 and 33 bytes, copying starts at source 1 and destination 1.
        // With 31 bytes, it starts at source 0 and destination 2, and out[1] stays 0.
        System.arraycopy(x, Math.max(0, x.length - size), out, 1 + size - Math.min(size, x.length), Math.min(size, x.length));
        System.arraycopy(y, Math.max(0, y.length - size), out, 1 + 2 * size - Math.min(size, y.length), Math.min(size, y.length));
        return out;
    }

    private static Map<Object, Object> map(Object... kv) {
        Map<Object, Object> m = new LinkedHashMap<>();
        // Arguments come in key/value pairs; an odd count throws ArrayIndexOutOfBoundsException.
        // The LinkedHashMap keeps the given order in the CBOR output.
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    private static byte[] cbor(Object v) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        cbor(out, v);
        return out.toByteArray();
    }

    // Handles Long, String, byte[] and List, and casts anything else to Map, so other types throw
    // ClassCastException. A negative n is written as major 1 with -1-n: -7 gives head(1, 6), the
    // single byte 0x26.
    private static void cbor(ByteArrayOutputStream out, Object v) {
        if (v instanceof Long) {
            long n = (Long) v;
            if (n >= 0) head(out, 0, n);
            else head(out, 1, -1 - n);
        } else if (v instanceof String) {
            byte[] b = ((String) v).getBytes(StandardCharsets.UTF_8);
            head(out, 3, b.length);
            out.write(b, 0, b.length);
        } else if (v instanceof byte[]) {
            head(out, 2, ((byte[]) v).length);
            out.write((byte[]) v, 0, ((byte[]) v).length);
        } else if (v instanceof List) {
            head(out, 4, ((List<?>) v).size());
            for (Object o : (List<?>) v) cbor(out, o);
        } else {
            head(out, 5, ((Map<?, ?>) v).size());
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                cbor(out, e.getKey());
                cbor(out, e.getValue());
            }
        }
    }

    // The major type goes in the top 3 bits. n below 24 fits in the same byte; otherwise 24, 25 or
    // 26 marks a 1-, 2- or 4-byte big-endian value, so n must fit in 32 bits. head(out, 6, 18)
    // writes 6<<5|18 = 0xD2, and 1700000000 takes the 4-byte form.
    private static void head(ByteArrayOutputStream out, int major, long n) {
        if (n < 24) out.write(major << 5 | (int) n);
        else if (n < 256) {
            out.write(major << 5 | 24);
            out.write((int) n);
        } else if (n < 65536) {
            out.write(major << 5 | 25);
            out.write((int) (n >> 8));
            out.write((int) n & 0xff);
        } else {
            out.write(major << 5 | 26);
            for (int s = 24; s >= 0; s -= 8) out.write((int) (n >> s) & 0xff);
        }
    }

    // A single deflate call is made into a buffer of data.length + 64 bytes, so the compressed
    // output must fit in it. Deflater's default form adds the zlib header and checksum.
    private static byte[] zlib(byte[] data) {
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        deflater.setInput(data);
        deflater.finish();
        byte[] buf = new byte[data.length + 64];
        int n = deflater.deflate(buf);
        deflater.end();
        return Arrays.copyOf(buf, n);
    }

    private static String base45(byte[] b) {
        String alphabet = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ $%*+-./:";
        StringBuilder sb = new StringBuilder();
        // Each byte pair becomes n = a*256 + b, written as three digits with the lowest first. For
        // "AB", n = 65*256 + 66 = 16706, and 16706 % 45 = 11, 371 % 45 = 11, 16706 / 2025 = 8 give
        // "BB8". A lone last byte gets two digits.
        for (int i = 0; i < b.length; i += 2) {
            if (i + 1 < b.length) {
                int n = (b[i] & 0xff) * 256 + (b[i + 1] & 0xff);
                sb.append(alphabet.charAt(n % 45)).append(alphabet.charAt(n / 45 % 45)).append(alphabet.charAt(n / 2025));
            } else {
                int n = b[i] & 0xff;
                sb.append(alphabet.charAt(n % 45)).append(alphabet.charAt(n / 45));
            }
        }
        return sb.toString();
    }
}
