package com.belsaro.mdc.android.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.belsaro.mdc.android.app.callback.syncprocess.LoginCallback;
import com.belsaro.mdc.android.sync.model.Login;
import com.belsaro.mdc.android.sync.model.LoginExtraData;

import com.belsaro.mdc.android.datacollection.DcTestSupport;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import com.belsaro.mdc.android.run.AppHost;

import stubs.server.LocalServer;

/**
 * Test support of the login jobs: the local server replacement on a free loopback port with the
 * app's gateway and sync server settings pointed at it, and waits that run the main looper (the
 * app's callbacks come through it) while the network threads work.
 */
public final class LoginTestSupport {

    private LoginTestSupport() {
    }

    /**
     * A device's start for a test: the app's singletons start again on this test's application and
     * data folder, the host's part (AppHost: keystore, permissions, Firebase), a device id; then the
     * server, with the app's gateway (config redirecturl) pointed at it.
     */
    public static LocalServer startServer() throws Exception {
        // besides the data collection's singletons, those of the login jobs
        DcTestSupport.freshApp("com.belsaro.mdc.android.app.AppUpdater", "com.belsaro.mdc.android.app.AppBackgroundScheduler",
                "com.belsaro.mdc.android.advancedfeatures.msal.MicrosoftAuthManager");
        new AppHost();
        // A fixed ANDROID_ID gives the device the same id in every run.
        Settings.Secure.putString(App.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID, "robo-login-1");
        // Port 0 picks a free loopback port. The chosen port shows in getBaseUrl, which is read
        // back below.
        LocalServer server = new LocalServer(LocalServer.defaultDataDir(), 0).start();
        AppConfig.getInstance().setValue("redirecturl", server.getBaseUrl());
        return server;
    }

    /** Runs the main looper until the condition holds (at most 15 s). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The 15 s deadline makes a missing answer fail the test with AssertionError instead of
        // hanging it.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // idleFor moves the looper clock 20 ms, so delayed posts run too. The sleep gives the
            // network threads real time to work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    /** What a LoginCallback received. */
    public static final class LoginResult {
        public Login login;
        public String status;
        public String message;
        public LoginExtraData loginExtraData;
    }

    /** Calls the login with a callback and waits for its answer. */
    public static LoginResult login(Consumer<LoginCallback> call) throws InterruptedException {
        final AtomicReference<LoginResult> result = new AtomicReference<>();
        call.accept(new LoginCallback() {
            @Override
            public void onSuccess(Login login) {
                LoginResult r = new LoginResult();
                r.login = login;
                result.set(r);
            }

            @Override
            public void onFailure(String status, String error, LoginExtraData loginExtraData) {
                // status is set only here, so a null status means the login succeeded.
                LoginResult r = new LoginResult();
                r.status = status;
                r.message = error;
                r.loginExtraData = loginExtraData;
                result.set(r);
            }
        });
        waitFor(() -> result.get() != null);
        return result.get();
    }
}
