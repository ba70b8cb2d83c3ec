/*
 * Starts the app the way another app would, through the launch scheme or intent extras, and checks
 * what the app does with each. The app opens a questionnaire, logs in against a LocalServer, or
 * copies extra parameters into the JS_GLOBAL_VAR rows of paramtable. Each test builds its own
 * DcTestSupport or server and stops it in finally, since there is no setUp or tearDown. mHost must
 * be set before waitFor is called, because waitFor advances the app through it. The broadcast
 * tests write their scripts and register the receiving app before booting.
 */
package com.belsaro.mdc.android.advancedfeatures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;

import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.app.AppDataCollection;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.app.LoginTestSupport;
import com.belsaro.mdc.android.datacollection.DcTestSupport;
import com.belsaro.mdc.android.gui.FrmStartSplash;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.run.AppHost;
import com.google.android.gms.common.ShadowGoogleApiAvailability;
import com.google.firebase.messaging.ShadowFirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

import stubs.server.LocalServer;
import stubs.webkit.ShadowRhinoWebView;

/**
 * Another app starts the MDC app (its launcher FrmStartSplash) with the launch scheme (mdc://open?idq=..,
 * mdc://login?username=..&password=..) or with the intent extras; the app opens the questionnaire, logs in against
 * the local server replacement and keeps the extra parameters in the scripts' global cache; a script's broadcast
 * request (JSMIntent) gets the other app's reply in its broadcast-receiver hook.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi",
        shadows = {ShadowGoogleApiAvailability.class, ShadowFirebaseMessaging.class, ShadowRhinoWebView.class})
public class IntegrationJobsTest {

    // The same user is sent URL-encoded in the login scheme and as a plain extra, and is then
    // expected as serveruser.
    private static final String MARIO = "mario.rossi@example.com";
    // Read by waitFor both to advance the app and to describe the screen when time runs out.
    private AppHost mHost;

    @Test
    public void openSchemeOpensTheQuestionnaireAndKeepsItsParams() throws Exception {
        // start returns the support itself, so it can be built and started in one line.
        DcTestSupport dc = new DcTestSupport().start();
        try {
            mHost = new AppHost();
            // Extra query parameters are kept under EXTAPP_ plus their upper-cased name, decoded:
            // shop=S%201 becomes EXTAPP_SHOP = "S 1".
            mHost.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("mdc://open?idq=2&shop=S%201")));
            // The null check comes first, so getIdq is never called before a questionnaire is
            // open.
            waitFor(() -> mHost.current() instanceof FrmMdcApp && AppDataCollection.getInstance().getCurrentQuestionnaire() != null
                    && AppDataCollection.getInstance().getCurrentQuestionnaire().getIdq() == 2);
            assertEquals("S 1", global("EXTAPP_SHOP"));
        } finally {
            dc.stop();
        }
    }

    @Test
    public void schemeSentToTheRunningAppReachesTheOpenQuestionnairesHook() throws Exception {
        DcTestSupport dc = new DcTestSupport().start();
        try {
            mHost = new AppHost();
            mHost.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("mdc://open?idq=68"))); // its question has the hook
            waitFor(() -> mHost.current() instanceof FrmMdcApp && mHost.texts().contains("Note collegamento"));
            // The extra 500 ms lets the first launch settle before the second intent arrives.
            mHost.run(500);
            // the app runs: the launcher is not the task root, it hands the URI on and closes
            mHost.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("mdc://order?code=A7")));
            // The hook shows the scheme and host, then the query as a JSON object: code=A7 gives
            // {"code":"A7"}. The app must still be on FrmMdcApp afterwards.
            waitFor(() -> mHost.texts().contains("mdc://order {\"code\":\"A7\"}") && mHost.current() instanceof FrmMdcApp);
        } finally {
            dc.stop();
        }
    }

    @Test
    public void loginSchemeLogsInAgainstTheServer() throws Exception {
        LocalServer server = activatedNotLogged();
        try {
            mHost = new AppHost();
            // Uri.encode keeps the '@' of the user name from being read as URI syntax.
            // note=from%20crm is expected back as EXTAPP_NOTE "from crm".
            mHost.launch(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("mdc://login?username=" + Uri.encode(MARIO) + "&password=Password1&note=from%20crm")));
            waitFor(() -> AppLogin.getInstance().isSessionLogged() && mHost.current() instanceof FrmMdcApp);
            assertEquals(MARIO, AppConfig.getInstance().getStringValue("serveruser"));
            assertEquals("from crm", global("EXTAPP_NOTE"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void extrasLogInAndFillTheGlobalCache() throws Exception {
        LocalServer server = activatedNotLogged();
        try {
            HashMap<String, String> cache = new HashMap<>();
            cache.put("CRM_CUSTOMER", "C001");
            mHost = new AppHost();
            // The user and password come from the two mdcintentextra keys. PARAM1 is kept as
            // EXTAPP_PARAM1. Each entry of the EXTAPP_GLOBALCACHE map is kept under its own name,
            // so CRM_CUSTOMER = "C001".
            mHost.launch(new Intent().putExtra("mdcintentextrauser", MARIO).putExtra("mdcintentextrapwd", "Password1")
                    .putExtra("PARAM1", "p-one").putExtra("EXTAPP_GLOBALCACHE", cache));
            waitFor(() -> AppLogin.getInstance().isSessionLogged() && mHost.current() instanceof FrmMdcApp);
            assertEquals("p-one", global("EXTAPP_PARAM1"));
            assertEquals("C001", global("CRM_CUSTOMER"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void loginSchemeWithoutPasswordIsRefusedAndTheAppCloses() throws Exception {
        LocalServer server = activatedNotLogged();
        try {
            mHost = new AppHost();
            // The launched activity is the launcher splash, kept so that its finishing can be
            // checked after the dialog.
            FrmStartSplash splash = (FrmStartSplash) mHost.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("mdc://login?username=mario")));
            mHost.run(300);
            // With no password in the URI, the app shows "Input params error". Tapping OK must
            // close the splash without any login.
            assertTrue(mHost.texts().contains("Input params error"));
            mHost.tap("OK");
            mHost.run(300);
            assertTrue(splash.isFinishing() || splash.isDestroyed());
            assertEquals(false, AppLogin.getInstance().isSessionLogged());
        } finally {
            server.stop();
        }
    }

    @Test
    public void broadcastRequestGetsTheOtherAppsReplyInTheHook() throws Exception {
        DcTestSupport dc = new DcTestSupport().start();
        try {
            // The arguments are the request action, its extras as a JSON list, the reply action,
            // the idRef 7 and a 10000 ms timeout. The returned value is stored as 'sent'.
            scripts("var r = JSMIntent.sendBroadcast('com.example.crm.LOOKUP', JSON.stringify([{name: 'code', value: 'C001'}]),"
                    + " 'com.example.crm.LOOKUP_REPLY', 7, 10000);\nJSMCache.setGlobalValue('sent', String(r));");
            // The receiver is registered before boot because the enter-app script sends the
            // request while the app starts.
            otherAppListensFor("com.example.crm.LOOKUP");
            dc.boot();
            mHost = dc.host;
            // Waits until the request broadcast has been recorded, so its extras can be read.
            waitFor(() -> sent("com.example.crm.LOOKUP") != null);
            // the other app answers the request with the customer of the code it was sent
            Intent request = sent("com.example.crm.LOOKUP");
            // The reply carries one extra, customer, built from the code the request was sent with
            // (C001).
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.example.crm.LOOKUP_REPLY")
                    .putExtra("customer", "Rossi " + request.getStringExtra("code")));
            waitFor(() -> global("reply") != null);
            // The hook joins the reply action, customer=… C001 (its first extra), idRef 7 and
            // reachedTimeout false, with single spaces between them.
            assertEquals("com.example.crm.LOOKUP_REPLY customer=Rossi C001 7 false", global("reply"));
        } finally {
            dc.stop();
        }
    }

    @Test
    public void broadcastRequestWithoutReplyReachesTheHookOnTimeout() throws Exception {
        DcTestSupport dc = new DcTestSupport().start();
        try {
            // With a 300 ms timeout and no reply, the hook runs on timeout.
            scripts("JSMIntent.sendBroadcast('com.example.crm.LOOKUP', '[]', 'com.example.crm.LOOKUP_REPLY', 7, 300);");
            otherAppListensFor("com.example.crm.LOOKUP");
            dc.boot();
            mHost = dc.host;
            // the other app never answers
            waitFor(() -> global("reply") != null);
            // With no extras, e is empty, so two spaces stand between the action and 7, and
            // reachedTimeout is true.
            assertEquals("com.example.crm.LOOKUP_REPLY  7 true", global("reply"));
        } finally {
            dc.stop();
        }
    }

    /** Questionnaire 1's enter-app script, and its broadcast-receiver hook keeping what it was called with. */
    private static void scripts(String enterApp) {
        // This UPDATE changes only an existing enter-app row (type 2). If no such row is present,
        // nothing is written.
        AppDb.getInstance().getSqliteDb().execSQL("UPDATE scripts SET script=? WHERE idq=1 AND idd=0 AND idref=0 AND type=2",
                new Object[]{enterApp});
        // Type 6 is the broadcast-receiver hook. It stores filterAction, the first extra as
        // name=value or '', idRef and reachedTimeout as global 'reply'.
        AppDb.getInstance().getSqliteDb().execSQL("INSERT OR REPLACE INTO scripts(idq,idd,type,idref,script) VALUES(1,0,6,0,?)",
                new Object[]{"var e = jsonListOfJSIntentExtra.length > 0 ? jsonListOfJSIntentExtra[0].name + '=' + jsonListOfJSIntentExtra[0].value : '';\n"
                        + "JSMCache.setGlobalValue('reply', filterAction + ' ' + e + ' ' + idRef + ' ' + reachedTimeout);"});
    }

    /** Another app on the device has a receiver for the action (JSMIntent sends to each receiver found). */
    private static void otherAppListensFor(String action) {
        // The ResolveInfo gets a receiver class and package on both activityInfo and
        // applicationInfo, so the shadow package manager returns a complete receiver for the
        // action.
        ResolveInfo receiver = new ResolveInfo();
        receiver.activityInfo = new ActivityInfo();
        receiver.activityInfo.name = "com.example.crm.LookupReceiver";
        receiver.activityInfo.packageName = "com.example.crm";
        receiver.activityInfo.applicationInfo = new ApplicationInfo();
        receiver.activityInfo.applicationInfo.packageName = "com.example.crm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(action), receiver);
    }

    // Returns the first recorded broadcast with that action, or null when none has been sent yet.
    private static Intent sent(String action) {
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if (action.equals(i.getAction())) return i;
        return null;
    }

    /** A clean app activated on the local server (area demo), nobody logged in, privacy terms accepted. */
    private static LocalServer activatedNotLogged() throws Exception {
        // The caller owns the returned server and must stop it. The flags set here are the state
        // the login tests start from.
        LocalServer server = LoginTestSupport.startServer();
        AppConfig config = AppConfig.getInstance();
        config.setValue("serverurl", server.getBaseUrl());
        config.setValue("serverarea", "demo");
        config.setValue("activationstatus", true);
        config.setValue("privacyandtermsaccepted", true);
        return server;
    }

    // Returns null when no row for the name exists yet.
    private static String global(String name) {
        try (Cursor c = AppDb.getInstance().getSqliteDb().rawQuery(
                "SELECT paramvalue FROM paramtable WHERE paramcategory=? AND paramname=?", new String[]{"JS_GLOBAL_VAR", name})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private void waitFor(BooleanSupplier condition) throws Exception {
        // The 20-second deadline is absolute, counted from the first call.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out; activity " + mHost.current() + " screen: " + mHost.texts());
            // Each pass runs the app for 100 ms, so the condition is checked about every 100 ms.
            mHost.run(100);
        }
    }
}
