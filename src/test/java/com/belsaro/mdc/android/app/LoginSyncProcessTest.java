/*
 * Drives the app's login jobs against a local server that each test gets anew: setUp calls
 * LoginTestSupport.startServer, which also resets the app's singletons and points the redirecturl
 * setting at the server, and tearDown stops it. Each job is called on AppSyncProcess with a
 * callback, and the test waits, running the main looper, until the callback fills an
 * AtomicReference. It then checks what AppLogin stored and, for signup and the profile update,
 * what the server's store recorded. Within the first test the steps depend on their order: the
 * direct login, token refresh and logout all use the session the good login opened.
 */
package com.belsaro.mdc.android.app;

import static com.belsaro.mdc.android.app.LoginTestSupport.login;
import static com.belsaro.mdc.android.app.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belsaro.mdc.android.app.LoginTestSupport.LoginResult;
import com.belsaro.mdc.android.app.callback.syncprocess.SignupCallback;
import com.belsaro.mdc.android.app.callback.syncprocess.UserStatusCallback;
import com.belsaro.mdc.android.sync.model.Login;
import com.belsaro.mdc.android.sync.model.Signup;
import com.belsaro.mdc.android.sync.model.SignupExtraData;
import com.belsaro.mdc.android.sync.model.UserStatus;
import com.google.android.gms.common.ShadowGoogleApiAvailability;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReference;

import stubs.server.LocalServer;
import stubs.server.ServerStore;

/**
 * Login jobs through AppSyncProcess and SyncClient as the app joins them, against the local server
 * replacement: login (and wrong password), direct re-login, logout, session refresh,
 * signup, profile update from the background scheduler (password change and activation:
 * LoginScreenTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class)
public class LoginSyncProcessTest {

    /**
     * The account the tests log in as; the good-login checks expect the server's data to accept it
     * with Password1.
     */
    private static final String MARIO = "mario.rossi@example.com";

    /**
     * Replaced in setUp before each test and stopped in tearDown, so no test sees another's server
     * state.
     */
    private LocalServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = LoginTestSupport.startServer();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * Redirect login with the B2C_CUSTOM method and false as the last flag; login(...) blocks
     * until the callback answers, so status is null on success and holds the failure status
     * otherwise.
     */
    private LoginResult loginWithRedirect(String user, String pwd) throws InterruptedException {
        return login(cb -> AppSyncProcess.getInstance().loginWithRedirect(user, pwd, AppLogin.LoginMethod.B2C_CUSTOM, false, cb));
    }

    @Test
    public void loginWithRedirectStoresUserAndServer_wrongPasswordFails_reloginLogoutAndSessionRefresh() throws Exception {
        AppLogin appLogin = AppLogin.getInstance();

        // The wrong password comes first, so the isSessionLogged check proves a failed login opens
        // no session.
        LoginResult wrong = loginWithRedirect(MARIO, "nope");
        assertEquals("LOGIN_FAILED", wrong.status);
        assertFalse(appLogin.isSessionLogged());

        LoginResult ok = loginWithRedirect(MARIO, "Password1");
        assertNull(ok.status);
        assertEquals(MARIO, appLogin.getUserParams().getServerUser());
        // The stored server password is a dash, so the password typed is not what AppLogin keeps.
        assertEquals("-", appLogin.getUserParams().getServerPwd());
        // The redirect login stores the local server's base URL and the area demo as the sync
        // server, which the direct login below then reaches.
        assertEquals(mServer.getBaseUrl(), appLogin.getConnectionParams().getServerBaseUrl());
        assertEquals("demo", appLogin.getConnectionParams().getServerArea());
        assertTrue(appLogin.isSessionLogged());
        assertTrue(AppSyncProcess.getInstance().sessionTokenExists());
        assertEquals("Benvenuto Mario", ok.login.getLoginExtraData().getInfoMessage());
        assertEquals(3600, ok.login.getLoginExtraData().getSessionExpiration().getIntervalSec());

        // Direct login on the stored sync server
        LoginResult direct = login(cb -> AppSyncProcess.getInstance().login(MARIO, "Password1", AppLogin.LoginMethod.B2C_CUSTOM, true, cb));
        assertNull(direct.status);

        // An expired access token is refreshed and the call repeated
        mServer.expireAccessTokens();
        // Both callback paths write into the same reference: a UserStatus on success, the error
        // string on failure, so a failed refresh makes the cast below throw ClassCastException.
        AtomicReference<Object> status = new AtomicReference<>();
        AppSyncProcess.getInstance().getUserStatus(new UserStatusCallback() {
            @Override
            public void onSuccess(UserStatus s) {
                status.set(s);
            }

            @Override
            public void onFailure(String error, String message) {
                status.set(error);
            }
        });
        // At most 15 s, while the main looper runs so the callback can be delivered.
        waitFor(() -> status.get() != null);
        assertTrue(((UserStatus) status.get()).toJson().contains(MARIO));

        // Logout
        appLogin.logout();
        // Checked right after logout() with no wait, so logout must clear both flags before it
        // returns.
        assertFalse(appLogin.isLogged());
        assertFalse(appLogin.isSessionLogged());
    }

    @Test
    public void signupCreatesTheUserAndLogsIn() throws Exception {
        String email = "new.user@signup.example.com";
        // Holds {signup, login} on success or {status} on failure; the assertion below prints
        // element 0, so a failure shows its status.
        AtomicReference<Object[]> result = new AtomicReference<>();
        AppSyncProcess.getInstance().signup(email, "Secret123", "New", "User", "", AppLogin.LoginMethod.B2C_CUSTOM, true, new SignupCallback() {
            @Override
            public void onSuccess(Signup signup, Login login) {
                result.set(new Object[]{signup, login});
            }

            @Override
            public void onFailure(String status, String error, SignupExtraData signupExtraData) {
                result.set(new Object[]{status});
            }
        });
        waitFor(() -> result.get() != null);
        assertTrue(String.valueOf(result.get()[0]), result.get()[0] instanceof Signup);
        assertEquals(email, ((Login) result.get()[1]).getUserProfile().getUserName());
        assertEquals(email, AppLogin.getInstance().getUserParams().getServerUser());
        // The server's store joins the first and last name with a space into the profile's
        // descrizione field.
        assertEquals("New User", mServer.getData().user(email).profile.get("descrizione").getAsString());
    }

    @Test
    public void backgroundSchedulerSendsTheChangedProfile() throws Exception {
        assertNull(loginWithRedirect(MARIO, "Password1").status);
        AppLogin appLogin = AppLogin.getInstance();
        // Changing the name marks the user params as to be synced, which is what the scheduler's
        // tick looks for.
        appLogin.setUserParamsExtName("Mario G.");
        assertTrue(appLogin.getUserParams().isToSync());

        // updateUserProfileIfNeeded is private; reflection runs one tick of it directly on the
        // scheduler's instance.
        Method tick = AppBackgroundScheduler.class.getDeclaredMethod("updateUserProfileIfNeeded");
        tick.setAccessible(true);
        tick.invoke(AppBackgroundScheduler.getInstance());
        // The wait needs both sides: the server has received an update and the local to-sync flag
        // is cleared afterwards.
        waitFor(() -> mServer.getStore().lastProfileUpdate(MARIO) != null && !appLogin.getUserParams().isToSync());

        ServerStore.ProfileUpdate update = mServer.getStore().lastProfileUpdate(MARIO);
        assertEquals("Mario G.", update.body.get("name").getAsString());
        // The sent body carries the surname too, although only the name changed.
        assertNotNull(update.body.get("surname"));
    }
}
