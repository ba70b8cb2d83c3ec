/*
 * Boots the app through AppHost against a LocalServer started for each test, points the graph and
 * SMS service URLs at that server, and drives the login screens by typing into and tapping named
 * views. Each step then runs the main looper until a screen, toast or dialog text appears. Results
 * are read both from app state (AppLogin, AppConfig) and from what the server recorded, such as
 * its store of SMS and password-recovery requests and its user data. waitFor, pause and login all
 * use mHost, so each test first sets it, through startAtLogin or by building an AppHost itself.
 */
package com.belsaro.mdc.android.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.belsaro.android.lib.gui.dialog.CustomDialog;
import com.belsaro.android.lib.gui.dialog.CustomDialogBuilder;
import com.belsaro.materialdialogs.DialogAction;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.app.LoginTestSupport;
import com.belsaro.mdc.android.run.AppHost;
import com.google.android.gms.common.ShadowGoogleApiAvailability;
import com.google.firebase.messaging.ShadowFirebaseMessaging;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.microsoft.identity.client.PublicClientApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import in.aabhasjindal.otptextview.OtpTextView;
import stubs.server.LocalServer;
import stubs.webkit.ShadowRhinoWebView;

/**
 * The login screens as the app shows them, booted like a device (AppHost) against the local server
 * replacement: login (wrong password, login extra data; user-only types and guest), forced
 * password change, social login, SMS login with signup, password recovery, activation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi",
        shadows = {ShadowGoogleApiAvailability.class, ShadowFirebaseMessaging.class, ShadowRhinoWebView.class})
public class LoginScreenTest {

    // The account the server data is asked about; the first test sets its login extra data through
    // mServer.getData().user before booting.
    private static final String MARIO = "mario.rossi@example.com";

    // JUnit makes a new instance for every test method, and Robolectric gives each test a new
    // application, so this never spans two tests.
    private final Application mApp = RuntimeEnvironment.getApplication();
    private LocalServer mServer;
    private AppHost mHost;

    @Before
    public void setUp() throws Exception {
        mServer = LoginTestSupport.startServer();
        AppConfig.getInstance().setValue("msgraphurl", mServer.getBaseUrl() + "/graph/v1.0");
        AppConfig.getInstance().setValue("smsserviceurl", mServer.getBaseUrl() + "/api/sms");
        // Called with nulls before every test; the social login test calls it again with a user
        // and a token before it taps the sign-in button.
        PublicClientApplication.signInWith(null, null);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** Boots the app activated on the local server and not logged in: the launcher leads to the login screen. */
    private FrmLogin startAtLogin() throws Exception {
        AppConfig config = AppConfig.getInstance();
        // These values are set before the host is built, so the launcher finds an activated
        // install on this server and goes to login; the activation test skips them and stops at
        // the activation code field.
        config.setValue("serverurl", mServer.getBaseUrl());
        config.setValue("serverarea", "demo");
        config.setValue("activationstatus", true);
        mHost = new AppHost();
        mHost.launch(null);
        waitFor(() -> mHost.current() instanceof FrmLogin);
        return (FrmLogin) mHost.current();
    }

    private void waitFor(BooleanSupplier condition) throws Exception {
        // Polls the condition, running 100 ms of main-looper work between checks, for at most 20 s
        // of wall time; on timeout the error lists the texts on screen.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out; screen: " + mHost.texts());
            mHost.run(100);
        }
    }

    /** Lets the app's double-click guard (300 ms, real time) release before the next tap. */
    private void pause() throws Exception {
        // 350 ms clears the 300 ms guard with a 50 ms margin, and run(100) lets the work posted
        // meanwhile run.
        Thread.sleep(350);
        mHost.run(100);
    }

    /** The PIN in the last text the SMS service was asked to send to that number, or null. */
    private String sentPin(String phone) {
        List<JsonObject> sent = mServer.getStore().api("sms");
        // Scans from the newest request, so a number sent several texts yields its latest PIN; the
        // first entry for that number decides, and it gives null if that text holds no PIN,
        // without looking further back.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (!phone.equals(sent.get(i).get("phoneNumber").getAsString())) continue;
            // Matches exactly six digits not joined to other digits: "code 123456." yields 123456,
            // while a run such as 1234567 yields nothing.
            Matcher pin = Pattern.compile("(?<!\\d)\\d{6}(?!\\d)").matcher(sent.get(i).get("message").getAsString());
            return pin.find() ? pin.group() : null;
        }
        return null;
    }

    private boolean toastIs(int stringRes) {
        // Only the latest toast is compared, as whole text, so a later toast hides an earlier one.
        return mApp.getString(stringRes).equals(ShadowToast.getTextOfLatestToast());
    }

    /** Texts of every dialog shown so far. */
    private static List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        // Dialogs whose window is null are skipped; getShownDialogs keeps dismissed dialogs until
        // reset, so their texts count too.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.getWindow() != null) collect(d.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        // EditText and Button extend TextView, so typed input and button labels are collected as
        // well as labels.
        if (v instanceof TextView) texts.add(((TextView) v).getText().toString());
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), texts);
    }

    /** The view with that id in a showing dialog (AppHost's finger reaches only the latest dialog). */
    private static View inShowingDialog(int id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Searches from the newest dialog and skips those not showing, so an id that also appears
        // in an older hidden dialog is not returned.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog d = dialogs.get(i);
            View v = d.isShowing() ? d.findViewById(id) : null;
            if (v != null) return v;
        }
        return null;
    }

    private void activate(String token) {
        ((EditText) inShowingDialog(R.id.txtActivationCode)).setText(token);
        inShowingDialog(R.id.btnActivationCode).performClick();
    }

    private void login(String user, String pwd) {
        mHost.type("txtUser", user);
        // A null password leaves the field untouched, for login types that hide it.
        if (pwd != null) mHost.type("txtPwd", pwd);
        mHost.tap("custom_signin_button");
    }

    @Test
    public void wrongPasswordShowsTheError_thenLoginExtraDataReachesTheScreen() throws Exception {
        String base = mServer.getBaseUrl();
        // The extra data carries an info message shown in a dialog, an extra button title shown on
        // the login screen, a URL opened in FrmWebView after login, and a session expiration of
        // 900 s, which the last assertion expects stored as 900 × 1000 = 900000 ms.
        mServer.getData().user(MARIO).loginExtraData = JsonParser.parseString("{\"infoMessage\":\"Benvenuto Mario\","
                + "\"extraButtonUrl\":\"" + base + "/resources/appsdata/mdcglobal.js\",\"extraButtonUrlTitle\":\"Listino\","
                + "\"autoOpenUrl\":\"" + base + "/resources/app/latest.json\",\"autoOpenUrlTitle\":\"Novita\","
                + "\"sessionExpiration\":{\"command\":\"TIMEOUT\",\"date\":\"\",\"intervalSec\":900}}").getAsJsonObject();
        FrmLogin frmLogin = startAtLogin();

        // Nothing starts before privacy and terms are accepted
        login(MARIO, "nope");
        // With the privacy box unticked, the attempt stops at this toast; the box is ticked and
        // the tap guard released before retrying.
        waitFor(() -> toastIs(R.string.msgPrivacyAndTermsRequired));
        assertTrue(mHost.tap("chkPrivacyAndTerms"));
        pause();
        login(MARIO, "nope");
        waitFor(() -> toastIs(R.string.msgLoginError));
        // A wrong password leaves the session logged out.
        assertFalse(AppLogin.getInstance().isSessionLogged());

        pause();
        login(MARIO, "Password1");
        // After login the automatically opened URL is what brings FrmWebView to the front.
        waitFor(() -> mHost.current() instanceof FrmWebView);
        assertEquals(base + "/resources/app/latest.json", ((WebView) mHost.current().findViewById(R.id.webViewContent)).getUrl());
        assertTrue(AppLogin.getInstance().isSessionLogged());
        assertEquals(MARIO, AppLogin.getInstance().getUserParams().getServerUser());
        assertTrue(dialogTexts().contains("Benvenuto Mario"));
        assertEquals("Listino", ((TextView) frmLogin.findViewById(R.id.lblExtraButtonCH)).getText().toString());
        assertEquals(900000L, AppConfig.getInstance().getLongValue("loginsessiontimeoutms"));
    }

    @Test
    public void userOnlyLoginTypesUseTheUserAsPassword_andGuestLogsIn() throws Exception {
        AppConfig.getInstance().setValue("logintype", 2); // NUMERIC_USER_ONLY
        AppConfig.getInstance().setValue("privacyandtermsaccepted", true);
        FrmLogin frmLogin = startAtLogin();
        assertEquals(View.GONE, frmLogin.findViewById(R.id.txtPwd).getVisibility());
        // The user-only type makes the user field numeric as well as hiding the password.
        assertEquals(InputType.TYPE_CLASS_NUMBER, ((EditText) frmLogin.findViewById(R.id.txtUser)).getInputType());

        login("12345", null); // no such user: the password sent is the user itself
        waitFor(() -> toastIs(R.string.msgLoginError));

        frmLogin.customLogin(true); // "continue as guest"
        waitFor(() -> AppLogin.getInstance().isSessionLogged());
        // Passes if either the login is marked as guest or the server user is "guest".
        assertTrue(AppLogin.getInstance().isGuest() || "guest".equals(AppLogin.getInstance().getUserParams().getServerUser()));
    }

    @Test
    public void expiredPasswordForcesTheChangeThenTheNewOneLogsIn() throws Exception {
        AppConfig.getInstance().setValue("privacyandtermsaccepted", true);
        startAtLogin();
        String luca = "luca.bianchi@example.com";

        login(luca, "OldPass1");
        String expired = mApp.getString(R.string.msgPasswordExpiredChangeRequired);
        waitFor(() -> mHost.texts().contains(expired));
        // Confirming the expired-password message leads to FrmChangePassword; after the change the
        // app returns to FrmLogin with its toast and the new password logs in.
        mHost.tap(mApp.getString(R.string.ok));
        waitFor(() -> mHost.current() instanceof FrmChangePassword);

        mHost.type("txtOldPwd", "OldPass1");
        mHost.type("txtNewPwd", "NewPass12");
        mHost.type("txtNewPwdCheck", "NewPass12");
        mHost.tap("btnConfirm");
        waitFor(() -> mHost.current() instanceof FrmLogin);
        assertTrue(toastIs(R.string.msgChangePwdDone));

        pause();
        login(luca, "NewPass12");
        waitFor(() -> AppLogin.getInstance().isSessionLogged());
        assertEquals(luca, AppLogin.getInstance().getUserParams().getServerUser());
    }

    @Test
    public void microsoftAndGoogleSignInLogIn_logoutSignsOut() throws Exception {
        AppConfig.getInstance().setValue("privacyandtermsaccepted", true);
        FrmLogin frmLogin = startAtLogin();

        PublicClientApplication.signInWith(MARIO, "stub-id-token:MICROSOFT:" + MARIO);
        // The click goes to the view directly; waitFor then lets the sign-in and server login
        // finish on the looper.
        frmLogin.findViewById(R.id.microsoft_login_button).performClick();
        waitFor(() -> AppLogin.getInstance().isSessionLogged());
        assertEquals(AppLogin.LoginMethod.B2C_MICROSOFT, AppLogin.getInstance().getLoginMethod());
        assertEquals(MARIO, PublicClientApplication.signedInUsername());

        AppLogin.getInstance().logout();
        // logout also clears the identity client's signed-in user.
        assertNull(PublicClientApplication.signedInUsername());

        // Google: what the app does with the account the Google sign-in hands back
        FrmLogin again = startAtLogin();
        // Called directly with the provider name "GOOGLE", which the app maps to
        // LoginMethod.B2C_GOOGLE.
        again.socialLogin(MARIO, "GOOGLE", "google-idtoken-mario", null);
        waitFor(() -> AppLogin.getInstance().isSessionLogged());
        assertEquals(AppLogin.LoginMethod.B2C_GOOGLE, AppLogin.getInstance().getLoginMethod());
    }

    @Test
    public void smsLoginOfANewNumberSignsUpWithThePinReceived() throws Exception {
        AppConfig.getInstance().setValue("privacyandtermsaccepted", true);
        // A SIM country of "it" is what sets the prefix field to "+39"; the number sent to is
        // prefix plus typed digits, "+39" + "3331234567" = "+393331234567".
        shadowOf((TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("it");
        FrmLogin frmLogin = startAtLogin();

        frmLogin.findViewById(R.id.sms_login_button).performClick();
        pause();
        assertEquals("+39", ((EditText) frmLogin.findViewById(R.id.txtPhoneNumberPrefix)).getText().toString());
        mHost.type("txtPhoneNumber", "3331234567");
        mHost.tap("sms_phone_number_confirm_button");
        String phone = "+393331234567";
        // Waits for both a PIN sent to that number and the confirmation panel being visible.
        waitFor(() -> sentPin(phone) != null && frmLogin.findViewById(R.id.llSmsConfirm).isShown());

        pause();
        mHost.type("txtSmsConfirmNome", "Paolo");
        mHost.type("txtSmsConfirmCognome", "Neri");
        ((OtpTextView) frmLogin.findViewById(R.id.txtConfirmCode)).setOTP(sentPin(phone));
        mHost.tap("sms_confirm_code_button");
        waitFor(() -> AppLogin.getInstance().isSessionLogged());
        // An unknown number signs up: the server user is the full number with a fixed suffix, and
        // the server now holds that user.
        assertEquals(phone + "@smssignup.it", AppLogin.getInstance().getUserParams().getServerUser());
        assertNotNull(mServer.getData().user(phone + "@smssignup.it"));
    }

    @Test
    public void recoverPasswordSendsTheRequest_atMostThreeTimesADay() throws Exception {
        AppConfig.getInstance().setValue("privacyandtermsaccepted", true);
        FrmLogin frmLogin = startAtLogin();
        View recover = frmLogin.findViewById(R.id.lblPasswordRecoverCH);

        recover.performClick();
        // Waits until the recovery dialog is showing before typing into it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        mHost.type("txtUser", MARIO);
        mHost.tap(mApp.getString(R.string.recoverBtnLabel));
        waitFor(() -> toastIs(R.string.msgRecoverPasswordDone));
        List<JsonObject> sent = mServer.getStore().api("passwordrecover");
        assertEquals(1, sent.size());
        assertEquals(MARIO, sent.get(0).get("email").getAsString());
        // The area comes from the serverarea value "demo" set in startAtLogin.
        assertEquals("demo", sent.get(0).get("area").getAsString());

        for (int i = 2; i <= 4; i++) {
            // reset() drops the dialogs seen so far, so getLatestDialog cannot return the dialog
            // of the attempt before.
            ShadowDialog.reset();
            pause();
            recover.performClick();
            mHost.run(200);
            boolean shown = ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            // Tracing i = 2, 3 and 4: attempts 2 and 3 show the dialog and attempt 4 does not, so
            // the limit counts dialog openings, the first one included.
            assertEquals("attempt " + i, i <= 3, shown);
            if (shown) ShadowDialog.getLatestDialog().dismiss();
        }
    }

    @Test
    public void inputDialogTimeoutDoesNotConfirmAnEmptyInput() throws Exception {
        FrmLogin frmLogin = startAtLogin();
        List<String> inputs = new ArrayList<>();
        CustomDialog dialog = new CustomDialogBuilder(frmLogin).setInput(false, (d, input) -> inputs.add(input.toString()))
                .setPositiveButton("OK", null).show();
        // The timeout is set to fire the positive action after 500 ms; running 1000 ms lets it
        // pass, after which the input callback must not have run and the dialog must still be
        // showing.
        dialog.setTimeout(500, DialogAction.POSITIVE);
        mHost.run(1000);
        assertTrue(inputs.isEmpty());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void activationByTypedToken_andAUsedTokenIsRefused() throws Exception {
        AppConfig.getInstance().setValue("privacyandtermsaccepted", true);
        mHost = new AppHost();
        mHost.launch(null);
        // With no server or activation values set, launch stops at the activation code field.
        waitFor(() -> mHost.find("txtActivationCode") != null);

        activate("ACT-USED-0002");
        String used = mApp.getString(R.string.msgActivationCodeAlreadyUsed);
        // dialogTexts also reads dismissed dialogs, so the message is found even if its dialog has
        // closed.
        waitFor(() -> dialogTexts().contains(used));

        pause();
        activate("ACT-UNUSED-0001");
        String restart = mApp.getString(R.string.msgActivationRestart);
        waitFor(() -> mHost.texts().contains(restart));
        // Activation with an unused token fills the user params and points the connection at the
        // local server's base URL.
        assertEquals("anna.verdi@example.com", AppLogin.getInstance().getUserParams().getServerUser());
        assertEquals(mServer.getBaseUrl(), AppLogin.getInstance().getConnectionParams().getServerBaseUrl());
    }
}
