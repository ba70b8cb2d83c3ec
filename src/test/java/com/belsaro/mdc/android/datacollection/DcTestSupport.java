package com.belsaro.mdc.android.datacollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.provider.Settings;

import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.app.AppSyncProcess;
import com.belsaro.mdc.android.app.callback.syncprocess.LoginCallback;
import com.belsaro.mdc.android.app.callback.syncprocess.SyncDataCallback;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.messaging.FrBaseRegistration;
import com.belsaro.mdc.android.run.AppHost;
import com.belsaro.mdc.android.sync.model.Login;
import com.belsaro.mdc.android.sync.model.LoginExtraData;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubs.server.LocalServer;

/**
 * What the data collection tests share: a clean set of the app's singletons (Robolectric keeps static fields
 * between tests), the local server replacement, a user logged in with the questionnaires synced (mario, the two
 * questionnaires of stubs/server/data), the app booted like a device up to the questionnaire list, and waits that
 * run the main looper.
 */
public class DcTestSupport {

    /**
     * The user that start() logs in on the local server.
     */
    static final String MARIO = "mario.rossi@example.com";

    /**
     * Classes whose static, non-final object fields freshApp() sets to null. Without that,
     * Robolectric would carry their state into the next test. A new singleton of the app that
     * keeps state belongs in this list.
     */
    private static final String[] SINGLETONS = {
            "com.belsaro.mdc.android.app.AppConfig", "com.belsaro.mdc.android.app.AppLogin",
            "com.belsaro.mdc.android.app.AppSyncProcess", "com.belsaro.mdc.android.app.AppSyncFetchAndStoreProcess",
            "com.belsaro.mdc.android.app.AppCache", "com.belsaro.mdc.android.app.AppSyncLog",
            "com.belsaro.mdc.android.app.AppSyncLiveData", "com.belsaro.mdc.android.app.AppParam",
            "com.belsaro.mdc.android.app.AppLang", "com.belsaro.mdc.android.app.AppGuiCustomization",
            "com.belsaro.mdc.android.app.AppDataCollection", "com.belsaro.mdc.android.app.AppDataCollectionScript",
            "com.belsaro.mdc.android.messaging.FrBaseRegistration", "com.belsaro.mdc.android.network.client.MdcHttpClient"};

    public LocalServer server;
    public AppHost host;

    /** Clean app, server started, mario logged in and the data synced. */
    public DcTestSupport start() throws Exception {
        // Running with -Ddc.log=true sends Robolectric's log to standard output.
        if (Boolean.getBoolean("dc.log")) org.robolectric.shadows.ShadowLog.stream = System.out;
        freshApp();
        server = new LocalServer(LocalServer.defaultDataDir(), 0).start();
        AppDb.getInstance();
        AppConfig config = AppConfig.getInstance();
        // The app talks to the local server instead of a remote one.
        config.setValue("redirecturl", server.getBaseUrl());
        // These values are set before login and sync, as on a device already activated with the
        // terms accepted.
        config.setValue("activationstatus", true);
        config.setValue("privacyandtermsaccepted", true);
        // Stays null while the login runs, then holds "OK" or "KO status error".
        final AtomicReference<String> login = new AtomicReference<>();
        AppSyncProcess.getInstance().loginWithRedirect(MARIO, "Password1", AppLogin.LoginMethod.B2C_CUSTOM, true, new LoginCallback() {
            @Override
            public void onSuccess(Login l) {
                login.set("OK");
            }

            @Override
            public void onFailure(String status, String error, LoginExtraData extra) {
                login.set("KO " + status + " " + error);
            }
        });
        // No host exists yet, since boot() creates it. So the main looper is idled directly here
        // rather than through waitFor().
        awaitLooper(() -> login.get() != null);
        assertEquals("OK", login.get());
        // "OK 0": the first sync succeeds and sends no media.
        assertEquals("OK 0", sync());
        return this;
    }

    /** Runs the app's sync and waits for its end: "OK " and the media sent, or "KO". */
    public String sync() throws Exception {
        return sync(callback -> AppSyncProcess.getInstance().syncData(null, callback));
    }

    /** Starts a sync of the app with the callback and waits for its end: "OK " and the media sent, or "KO". */
    public String sync(java.util.function.Consumer<SyncDataCallback> start) throws Exception {
        // Stays null until the callback sets "OK <media sent>" or "KO".
        final AtomicReference<String> sync = new AtomicReference<>();
        start.accept(new SyncDataCallback() {
            @Override
            public void onSuccess(boolean clearCache, boolean changedAppBar, int idgrSent, int mediaSent, DataChanged dataChanged) {
                sync.set("OK " + mediaSent);
            }

            @Override
            public void onFailure() {
                sync.set("KO");
            }
        });
        awaitLooper(() -> sync.get() != null);
        return sync.get();
    }

    /** Boots the app, opens the questionnaire from the navigation menu and waits for its question (when given). */
    public FrmMdcApp openFromMenu(String questionnaire, String question) throws Exception {
        boot();
        waitFor(() -> host.texts().contains("Visita cliente"));
        assertTrue(host.tap("Open the menu"));
        // The drawer slides in as frames are drawn, and 20 frames let it open before the tap.
        host.drawFrames(20);
        assertTrue(host.texts().toString(), host.tap(questionnaire));
        if (question != null) waitFor(() -> host.texts().contains(question));
        return (FrmMdcApp) host.current();
    }

    /** Boots the app as a device does and waits for the main form. */
    public FrmMdcApp boot() throws Exception {
        // Each boot gets a new host. launch(null) starts the app with no intent extras.
        host = new AppHost();
        host.launch(null);
        waitFor(() -> host.current() instanceof FrmMdcApp);
        // Runs another 1500 ms so the main form finishes loading after it appears.
        host.run(1500);
        return (FrmMdcApp) host.current();
    }

    public void stop() {
        // A failure while stopping the registration is ignored, so the server is still stopped.
        try {
            FrBaseRegistration.getInstance(App.getInstance()).stopRegistration();
        } catch (Exception ignored) {
        }
        if (server != null) server.stop();
    }

    /** Runs the app (host) until the condition holds. */
    public void waitFor(BooleanSupplier condition) throws Exception {
        // The deadline is 20 s of real time. On timeout the error names the current activity and
        // the screen's texts, to show where the app stopped.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out; activity " + host.current() + " screen: " + host.texts());
            host.run(100);
        }
    }

    /** Lets the app's double-click guard (300 ms, real time) release before the next tap. */
    void pause() throws Exception {
        // The guard counts wall-clock time, so running the looper alone would not release it. The
        // 350 ms sleep is longer than the guard's 300 ms.
        Thread.sleep(350);
        host.run(100);
    }

    static void awaitLooper(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Idles 20 ms of looper time per round. The 10 ms of real sleep gives background
            // threads time to post their results.
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    public static int count(String table, String where, String... args) {
        // A null where counts every row of the table. args bind the ? marks in where.
        try (Cursor c = AppDb.getInstance().getSqliteDb().rawQuery("SELECT COUNT(*) FROM " + table + (where == null ? "" : " WHERE " + where), args)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** Before a test: the app's singletons (and the other classes named) start again, the device has an id. */
    public static void freshApp(String... others) throws Exception {
        stubs.keystore.AndroidKeyStoreProvider.install();
        // The open database is closed before its instance is set to null, so the next
        // getInstance() opens a new one. A failing close is ignored.
        Field db = AppDb.class.getDeclaredField("instance");
        db.setAccessible(true);
        if (db.get(null) != null) {
            try {
                ((AppDb) db.get(null)).close();
            } catch (Exception ignored) {
            }
            db.set(null, null);
        }
        for (String name : org.apache.commons.lang3.ArrayUtils.addAll(SINGLETONS, others)) {
            Class<?> c = Class.forName(name);
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                // Final fields cannot be set, and primitive fields keep their values. A field
                // named "conf" is left as it is.
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive() && !f.getName().equals("conf")) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // The shared-preferences instance is cleared so the next use builds it again.
        Field prefs = App.class.getDeclaredField("sharedPreferencesInstance");
        prefs.setAccessible(true);
        prefs.set(null, null);
        // a new event bus: the screens and services of earlier tests no longer take the app's events
        Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // The loop above skips this field because it is final, so its flag is reset in place. A
        // sync left running by an earlier test would otherwise count as still running.
        Field running = AppSyncProcess.class.getDeclaredField("mSyncDataRunning");
        running.setAccessible(true);
        ((java.util.concurrent.atomic.AtomicBoolean) running.get(null)).set(false);
        // Every test runs with the same device id.
        Settings.Secure.putString(App.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID, "robo-device-1");
    }
}
