/*
 * Tests the JS modules the app joins into questionnaire 1's scripts, one module per test. Each
 * test first writes script rows through ScriptTestSupport, then boots the app and starts the data
 * collection, so the app finds those rows when it builds its script page. Scripts report back with
 * JSMCache.setGlobalValue, which the tests read from the param table through
 * ScriptTestSupport.global. Other checks read tabgen, AppConfig, Robolectric's log and recorded
 * broadcasts, or a database file. setUp and tearDown wrap every test in the shared data-collection
 * set-up.
 */
package com.belsaro.mdc.android.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;

import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.app.AppDataCollection;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.run.AppHost;
import com.google.android.gms.common.ShadowGoogleApiAvailability;
import com.google.firebase.messaging.ShadowFirebaseMessaging;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Cipher;

import stubs.server.LocalServer;
import stubs.webkit.ShadowRhinoWebView;

/**
 * The JS modules as the app joins them: questionnaire 1's enter-app script (q_enter_app, built into the page by
 * AppDataCollectionScript when a data collection starts) calls a module; the test reads the result in the app's state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi",
        shadows = {ShadowGoogleApiAvailability.class, ShadowFirebaseMessaging.class, ShadowRhinoWebView.class})
public class ScriptModulesTest {

    // JUnit builds a new test instance for each test method, so each test gets its own helper and
    // shares no host or flags with another test.
    private final ScriptTestSupport mApp = new ScriptTestSupport();

    @Before
    public void setUp() throws Exception {
        // Scripts may only be written after this call, since it prepares the synced scripts table
        // that setEnterScript and addScript change.
        mApp.start();
    }

    @After
    public void tearDown() {
        mApp.stop();
    }

    @Test
    public void enterAppHookBelowOneAbortsTheCollectionThroughTheExitHook() throws Exception {
        // The enter hook returns 0, below one, which aborts the collection; the exit hook added as
        // questionnaire-level type 3 then records the toIdq it receives.
        mApp.setEnterScript("JSMCache.setGlobalValue('entered', 'yes');\nreturn 0;");
        mApp.addScript(3, "JSMCache.setGlobalValue('exitTo', String(toIdq));");
        // The app is booted by hand rather than with startCollection, because that helper waits
        // for "1 / 12", which never shows once the enter hook aborts.
        mApp.host = new AppHost();
        mApp.host.launch(null);
        mApp.waitFor(() -> mApp.host.current() instanceof FrmMdcApp);
        // Lets the app run 1500 ms after the home activity appears, before the questionnaire is
        // tapped.
        mApp.host.run(1500);
        mApp.host.tap("Visita cliente");
        mApp.waitFor(() -> ScriptTestSupport.global("exitTo") != null);
        assertEquals("yes", ScriptTestSupport.global("entered"));
        // String(toIdq) of the number 1 gives "1", the questionnaire the collection was started
        // from.
        assertEquals("1", ScriptTestSupport.global("exitTo"));
    }

    @Test
    public void cacheValuesAreStoredInTheParamTable() throws Exception {
        mApp.setEnterScript("JSMCache.setValue('color', 'red');\n"
                + "JSMCache.setGlobalValue('echo', JSMCache.getValue('color') + '!');");
        // startCollection returns only once "1 / 12" shows, so the enter script has already run.
        mApp.startCollection();
        int idgr = AppDataCollection.getInstance().getCurrentIdgr();
        // setValue stores under a category built from the current collection's idgr; with idgr 5
        // the category would be JS_LOCAL_VAR_5.
        assertEquals("red", ScriptTestSupport.param("JS_LOCAL_VAR_" + idgr, "color"));
        // getValue reads the value back within the same script run, so 'red' plus '!' gives
        // "red!".
        assertEquals("red!", ScriptTestSupport.global("echo"));
    }

    @Test
    public void tabGenRecordInsertedByScriptIsInTheLookupTable() throws Exception {
        mApp.setEnterScript("var n = JSMTg.insertOrReplace(JSON.stringify({tabname: 'JSTEST', key: 'K1', val01: 'K1', val02: 'Uno'}));\n"
                + "var rec = JSON.parse(String(JSMTg.getTgRecord('JSTEST', 'K1')));\n"
                + "JSMCache.setGlobalValue('tg', (n > 0) + ' ' + rec.val02);");
        mApp.startCollection();
        // The record's key field lands in tabgen's reckey column, under the given tabname.
        try (Cursor c = AppDb.getInstance().getSqliteDb().rawQuery("SELECT val02 FROM tabgen WHERE tabname=? AND reckey=?",
                new String[]{"JSTEST", "K1"})) {
            assertTrue(c.moveToFirst());
            assertEquals("Uno", c.getString(0));
        }
        // (n > 0) turns into "true", so "true Uno" shows both that insertOrReplace reported a
        // count and that getTgRecord returned the stored record as JSON.
        assertEquals("true Uno", ScriptTestSupport.global("tg"));
    }

    @Test
    public void massiveInsertCountsTheRecordsInserted() throws Exception {
        // Here the tabname is passed once as the second argument, not inside each record.
        mApp.setEnterScript("var n = JSMTg.massiveInsertOrReplace(JSON.stringify([{key: 'M1', val01: 'M1', val02: 'Uno'},"
                + " {key: 'M2', val01: 'M2', val02: 'Due'}]), 'JSMASS');\n"
                + "JSMCache.setGlobalValue('inserted', String(n));");
        mApp.startCollection();
        try (Cursor c = AppDb.getInstance().getSqliteDb().rawQuery("SELECT count(*) FROM tabgen WHERE tabname=?",
                new String[]{"JSMASS"})) {
            assertTrue(c.moveToFirst());
            // Both records of the array must be stored under JSMASS, matching the count of 2 the
            // script reports.
            assertEquals(2, c.getInt(0));
        }
        assertEquals("2", ScriptTestSupport.global("inserted"));
    }

    /** The fetched records are stored and the callback gets the script's operation id; a missing file fails. */
    @Test
    public void fetchAndStoreCallbackGetsTheScriptsOperationId() throws Exception {
        // A question-level script (idd 1, type 10) starts fetching a file of the local server
        // under the operation id op7.
        mApp.addScript(1, 10, 0, "JSMTg.fetchAndStore('resources/fetch/clienti.json', 'op7');");
        // The type 28 callback records each operation and its result; when op7 ends it starts op8
        // on a missing file, so once fetched_op8 is set both callbacks have run.
        mApp.addScript(1, 28, 0, "JSMCache.setGlobalValue('fetched_' + operationId, operationId + ' ' + result);\n"
                + "if (operationId == 'op7') JSMTg.fetchAndStore('resources/fetch/missing.json', 'op8');");
        mApp.startCollection();
        mApp.waitFor(() -> ScriptTestSupport.global("fetched_op8") != null);
        // A result of 0 marks the fetch that succeeded.
        assertEquals("op7 0", ScriptTestSupport.global("fetched_op7"));
        // The fetched file is expected to hold record C900 of CLIENTI, which must now be in
        // tabgen.
        try (Cursor c = AppDb.getInstance().getSqliteDb().rawQuery("SELECT val01 FROM tabgen WHERE tabname=? AND reckey=?",
                new String[]{"CLIENTI", "C900"})) {
            assertTrue(c.moveToFirst());
            assertEquals("Nuovo cliente", c.getString(0));
        }
        // The missing file gives result 1.
        assertEquals("op8 1", ScriptTestSupport.global("fetched_op8"));
    }

    @Test
    public void configValuesSetByScriptAreStored() throws Exception {
        // The library name goes in lower case and is expected back upper-cased as "ZXING".
        mApp.setEnterScript("JSMConfig.setBarcodeLibrary('zxing');\nJSMConfig.setSyncType(2);");
        mApp.startCollection();
        assertEquals("ZXING", AppConfig.getInstance().getStringValue("barcodelibrary"));
        assertEquals(2, AppConfig.getInstance().getIntValue("synctype"));
    }

    @Test
    public void logLinesReachTheAppLogUnderTheQuestionnaire() throws Exception {
        mApp.setEnterScript("JSMLog.println('hello from the script');");
        mApp.startCollection();
        boolean found = false;
        // The log tag holds the questionnaire id, 1 here.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JSM_LOG(1)")) {
            found |= "hello from the script".equals(item.msg);
        }
        assertTrue(found);
    }

    @Test
    public void rsaEncryptedTextDecryptsWithThePrivateKey() throws Exception {
        // A fresh 2048-bit RSA key pair on each run; the keys reach the script as Base64 of their
        // standard encodings, X.509 for the public key and PKCS#8 for the private one.
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        KeyPair pair = gen.generateKeyPair();
        String pub = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
        String priv = Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded());
        mApp.setEnterScript("var enc = JSMSecurity.getBase64EncryptedString_RSA2048('" + pub + "', 'segreto 42');\n"
                + "JSMCache.setGlobalValue('enc', enc);\n"
                + "JSMCache.setGlobalValue('dec', JSMSecurity.getDecryptedStringFromBase64_RSA('" + priv + "', enc));");
        mApp.startCollection();
        assertEquals("segreto 42", ScriptTestSupport.global("dec"));
        // Decrypting here with RSA/ECB/PKCS1Padding checks the format of the script's ciphertext,
        // not only that the module can read back what it wrote.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        assertEquals("segreto 42", new String(cipher.doFinal(Base64.getDecoder().decode(ScriptTestSupport.global("enc"))), StandardCharsets.UTF_8));
    }

    @Test
    public void utilGivesUuidsAndHttpAnswersOfTheServer() throws Exception {
        // The script calls the local server through the base URL the helper started.
        String url = mApp.server.getBaseUrl() + "/resources/app/latest.json";
        mApp.setEnterScript("JSMCache.setGlobalValue('uuid', JSMUtil.getRandomUUID());\n"
                + "var r = JSON.parse(String(JSMUtil.httpRequest('GET', '" + url + "', '', '', '', '', '', 5000)));\n"
                + "JSMCache.setGlobalValue('http', r.httpResponseCode + ' ' + r.responseData);");
        mApp.startCollection();
        // UUID.fromString throws on a malformed value, so this call is itself the check.
        UUID.fromString(ScriptTestSupport.global("uuid"));
        // The expected body is the served file with CR and LF removed and then trimmed, the form
        // this test expects responseData to take.
        String expected = new String(Files.readAllBytes(new File(LocalServer.defaultDataDir(), "resources/app/latest.json").toPath()),
                StandardCharsets.UTF_8).replace("\n", "").replace("\r", "");
        assertEquals("200 " + expected.trim(), ScriptTestSupport.global("http").trim());
    }

    @Test
    public void serverFunctionAnswersTheScript() throws Exception {
        mApp.setEnterScript("var r = JSON.parse(String(JSMUtil.callFunction('getTabgenRecord', 'CLIENTI|C001')));\n"
                + "JSMCache.setGlobalValue('fn', r.responseCode + ' ' + r.responseData);");
        mApp.startCollection();
        String fn = ScriptTestSupport.global("fn");
        // Passing fn as the message shows the script's whole answer when the check fails;
        // responseCode 1 is expected along with the client's name.
        assertTrue(fn, fn.startsWith("1 ") && fn.contains("Bar Centrale"));
    }

    @Test
    public void intentModuleSendsTheBroadcastWithItsExtras() throws Exception {
        mApp.setEnterScript("var r = JSMIntent.sendBroadcast('com.example.SCAN', JSON.stringify([{name: 'code', value: 'A-1'}]));\n"
                + "JSMCache.setGlobalValue('sent', String(r));");
        // another app on the device listens for the action (JSMIntent sends to each receiver found)
        ResolveInfo receiver = new ResolveInfo();
        // A receiver in another package is registered for the action, so the package manager
        // resolves the intent to it.
        receiver.activityInfo = new ActivityInfo();
        receiver.activityInfo.name = "com.example.scanner.ScanReceiver";
        receiver.activityInfo.packageName = "com.example.scanner";
        receiver.activityInfo.applicationInfo = new ApplicationInfo();
        receiver.activityInfo.applicationInfo.packageName = "com.example.scanner";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent("com.example.SCAN"), receiver);
        mApp.startCollection();
        Intent sent = null;
        // The last recorded broadcast with the action is kept.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.example.SCAN".equals(i.getAction())) sent = i;
        }
        assertNotNull(sent);
        // The broadcast must be addressed to the receiver's package, not left implicit.
        assertEquals("com.example.scanner", sent.getComponent().getPackageName());
        assertEquals("A-1", sent.getStringExtra("code"));
        assertNotNull(ScriptTestSupport.global("sent"));
    }

    @Test
    public void utilBroadcastSendsWholeNumbersAsIntExtras() throws Exception {
        // count is a whole JSON number and label a string, so they should arrive as an int extra
        // and a String extra.
        mApp.setEnterScript("JSMUtil.sendBroadcast(JSON.stringify({intentName: 'com.example.COUNT',"
                + " intentExtras: {count: 3, label: 'tre'}, intentFlags: []}));");
        mApp.startCollection();
        Intent sent = null;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.example.COUNT".equals(i.getAction())) sent = i;
        }
        assertNotNull(sent);
        // getIntExtra falls back to -1 when the extra is missing or has another type, such as a
        // double or a string.
        assertEquals(3, sent.getIntExtra("count", -1));
        assertEquals("tre", sent.getStringExtra("label"));
    }

    @Test
    public void externalDbIsOpenedWrittenAndRead() throws Exception {
        // The database file sits in the app's files directory; its absolute path is put into the
        // script.
        File db = new File(RuntimeEnvironment.getApplication().getFilesDir(), "external.db");
        String path = db.getAbsolutePath();
        mApp.setEnterScript("var def = JSMExternalDb.getDbDefinition('" + path + "', false, true);\n"
                + "JSMExternalDb.execSQL(def, 'CREATE TABLE items(name TEXT)');\n"
                + "JSMExternalDb.execSQL(def, \"INSERT INTO items VALUES('vite')\");\n"
                + "JSMCache.setGlobalValue('rows', String(JSMExternalDb.select(def, 'SELECT name FROM items')));");
        mApp.startCollection();
        // The file exists only if the module opened the database at that path and wrote to it.
        assertTrue(db.exists());
        // select is expected to return a JSON array with one object per row, keyed by column name.
        assertEquals("[{\"name\":\"vite\"}]", ScriptTestSupport.global("rows"));
    }
}
