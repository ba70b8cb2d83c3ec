/*
 * Drives the sign-in screen: it shows the login panels, collects credentials or a phone number,
 * runs the login through AppSyncProcess and returns the outcome to the caller as result extras.
 * Three panels (main login, SMS phone entry, SMS code confirm) share the screen, and mUiStatus
 * records which one is visible so that Back can step out of the SMS flow. The username/password,
 * guest and social paths all reach loginWithRedirect or loginSocialWithRedirect, apply any
 * LoginExtraData, then either close at once or start a data sync whose callback closes the form.
 * The SMS path first probes the login, texts a locally generated PIN, checks the typed code, signs
 * the user up if needed and then logs in with credentials derived from the phone number. A shared
 * waiting dialog is opened before each network step and dismissed in its callbacks, so every
 * branch must pair showWaitingDialog with dismissWaitingDialog.
 */
package com.belsaro.mdc.android.gui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.belsaro.android.lib.gui.helper.color.ColorHelper;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.fancybuttons.FancyButton;
import com.belsaro.mdc.android.advancedfeatures.msal.MicrosoftAuthManager;
import com.belsaro.mdc.android.advancedfeatures.msal.MicrosoftLoginListener;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.AppGlobalConstant;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.app.AppSyncProcess;
import com.belsaro.mdc.android.app.AppUpdater;
import com.belsaro.mdc.android.app.callback.syncprocess.LoginCallback;
import com.belsaro.mdc.android.app.callback.syncprocess.SignupCallback;
import com.belsaro.mdc.android.app.callback.syncprocess.SyncDataCallback;
import com.belsaro.mdc.android.goalservices.GoalServiceSendSms;
import com.belsaro.mdc.android.gui.dialog.MessageDialog;
import com.belsaro.mdc.android.gui.dialog.RecoverPasswordDialog;
import com.belsaro.mdc.android.gui.dialog.progressdialog.ProgressDialog;
import com.belsaro.mdc.android.gui.frmmodel.FrmModel;
import com.belsaro.mdc.android.gui.helper.PreventDblClick;
import com.belsaro.mdc.android.gui.helper.PrivacyAndTerms;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.os.MHandler;
import com.belsaro.mdc.android.os.MUiThread;
import com.belsaro.mdc.android.sync.model.Login;
import com.belsaro.mdc.android.sync.model.LoginExtraData;
import com.belsaro.mdc.android.sync.model.Signup;
import com.belsaro.mdc.android.sync.model.SignupExtraData;
import com.belsaro.mdc.android.util.DateTimeUtil;
import com.belsaro.mdc.android.util.Iso2PhonePrefix;
import com.belsaro.mdc.android.util.PinGeneratorUtil;
import com.microsoft.graph.models.extensions.User;
import com.microsoft.identity.client.IAuthenticationResult;

import in.aabhasjindal.otptextview.OtpTextView;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

/**
 * Login form built on FrmModel; the outcome reaches the caller only through closeAndReturnData,
 * which sets the form result and finishes.
 */
public class FrmLogin extends FrmModel {

    /**
     * Result-extra key for whether the user ended up logged in.
     */
    public static final String RETURN_LOGGEDIN = "keyreturnloggedin";
    /**
     * Result-extra key for whether the sync that followed the login reported a full data load
     * (isAllData); it is false when the sync failed or was skipped.
     */
    public static final String RETURN_SYNCALLDATA = "keyreturnsyncalldata";
    /**
     * Log tag for this form's debug output.
     */
    private static final String TAG = "FRM_LOGIN";
    private static final String SMS_LOGIN_DUMMY_DOMAIN_FOR_USER_GENERATED = "smssignup.it";
    /**
     * Length of the numeric PIN texted during SMS login.
     */
    private static final int SMS_LOGIN_PIN_DIGITS_COUNT = 6;
    /**
     * Request code that onActivityResult uses to route the Google sign-in result.
     */
    private static final int REQUEST_CODE_GOOGLE_SIGN_IN = 8659;

	/**
	 * Controls visibility of the username/password block; onCreate turns it on.
	 */
	private boolean mCustomLoginEnabled = false;

	/**
	 * Shows the social buttons block; llOr is shown only when this and mCustomLoginEnabled are
	 * both true.
	 */
	private boolean mSocialLoginEnabled = false;
	private boolean mFacebookLoginEnabled = false;
	private boolean mGoogleLoginEnabled = false;
	private boolean mMicrosoftLoginEnabled = false;
	private boolean mSmsLoginEnabled = false;

	/**
	 * Shows the "login as guest" label, which logs in as the fixed user "guest".
	 */
	private boolean mGuestEnabled = false;

    /**
     * Built by initGoogleLogin only when the OAuth id resource is not blank; googleLoginOnClick
     * and the Google branch of socialLogout use it.
     */
    private GoogleSignInClient mGoogleSignInClient;

	// LAYOUTS
	private LinearLayout llMainLogin = null;
    /**
     * Panel for entering a phone number in the SMS flow.
     */
    private LinearLayout llMainSms = null;
    /**
     * Panel for entering the texted PIN, plus name fields when the number is new.
     */
    private LinearLayout llSmsConfirm = null;
	private LinearLayout llCustomLogin = null;
	private LinearLayout llSocialLogin = null;
	private LinearLayout llOr = null;

    // EDIT TEXTS
	private TextInputLayout txtUserIL = null;
	private TextInputLayout txtPwdIL = null;
	private EditText txtUser = null;
	private EditText txtPwd = null;
	private CheckBox chkRememberMe = null;
	private TextView lblSpacer = null;
	
	// UNDERLINE CLICKABLE TEXT
	private TextView lblExtraButtonCH = null;
	private TextView lblSignupCH = null;
	private TextView lblPasswordRecoverCH = null;
	private TextView txtMessage = null;
    private TextView lblLoginAsGuest = null;

    // BUTTONS
	private FancyButton btnCustomLogin = null;
	private FancyButton btnFacebookLogin = null;
    private FancyButton btnGoogleLogin = null;
    private FancyButton btnMicrosoftLogin = null;
    private FancyButton btnSmsLogin = null;

	/**
	 * Created by initFacebookLogin; onActivityResult forwards results to it only while
	 * mFacebookLoginEnabled is set.
	 */
	private CallbackManager mFacebookCallbackManager = null;

    /**
     * Binds every view, applies the enabled-feature flags to visibility, wires click handlers
     * behind the double-click guard and, where needed, the privacy check, then pre-fills or
     * auto-submits the credentials.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frm_login);

		// set text and icons color with center label color color
		ColorHelper.applyAccentColor(getRootView(), getResources().getColor(R.color.signInSignUpTextColor));

        // Feature switches are fixed here: only username/password login is on, so the social, SMS
        // and guest controls start hidden.
        mGoogleLoginEnabled = false;
        mFacebookLoginEnabled = false;
        mMicrosoftLoginEnabled = false;
        mSocialLoginEnabled = false;
        mCustomLoginEnabled = true;
        mSmsLoginEnabled = false;
        mGuestEnabled = false;

        // Get layouts
        LinearLayout llPrivacyAndTerms = findViewById(R.id.llMain);
        // The three panels must be bound before showMainLogin, which toggles their visibility.
        llMainLogin = findViewById(R.id.llMainLogin);
        llMainSms = findViewById(R.id.llMainSms);
        llSmsConfirm = findViewById(R.id.llSmsConfirm);
        // Starts on the main panel and sets mUiStatus to MAIN_LOGIN.
        showMainLogin();

        // Application Class pointer
		final AppLogin appLogin = AppLogin.getInstance();

		// Every header image and the header text are hidden first; only the about logo is turned
		// back on below.
		ImageView headerIcon = findViewById(R.id.headerIcon);
		headerIcon.setVisibility(View.GONE);

		ImageView logo = findViewById(R.id.headerLogoAbout);
		logo.setVisibility(View.GONE);

		ImageView logoLogin = findViewById(R.id.headerLogoLogin);
		logoLogin.setVisibility(View.GONE);

		TextView header = findViewById(R.id.headerText);
		header.setVisibility(View.GONE);

		// headerLogoAbout was hidden just above and is re-shown here, so it ends up the only
		// visible header element.
		logo.setVisibility(View.VISIBLE);

		TextView version = findViewById(R.id.headerVersionText);
		version.setText("Ver. 6.1.1.22954 (22954)");

		// EditText and Labels
		txtUserIL = findViewById(R.id.txtUserIL);
		txtPwdIL = findViewById(R.id.txtPwdIL);
		txtUser = findViewById(R.id.txtUser);
		txtPwd = findViewById(R.id.txtPwd);
		txtMessage = findViewById(R.id.txtMessage);
		txtMessage.setText("");
		chkRememberMe = findViewById(R.id.chkRememberMe);
		// Remember-me is hidden, unchecked and disabled, so customLogin reads it as false for
		// non-guest logins.
		chkRememberMe.setVisibility(View.GONE);

		chkRememberMe.setChecked(false);
		// disable remember me logic
		chkRememberMe.setEnabled(false);

		llCustomLogin = findViewById(R.id.llCustomLogin);
		llCustomLogin.setVisibility(mCustomLoginEnabled ? View.VISIBLE : View.GONE);
		llSocialLogin = findViewById(R.id.llSocialLogin);
        llSocialLogin.setVisibility(mSocialLoginEnabled ? View.VISIBLE : View.GONE);
		llOr =  findViewById(R.id.llOr);
		// The "or" separator appears only when both login styles are shown.
		llOr.setVisibility(mCustomLoginEnabled && mSocialLoginEnabled ? View.VISIBLE : View.GONE);

        btnFacebookLogin = findViewById(R.id.facebook_login_button);
		btnFacebookLogin.setVisibility(mFacebookLoginEnabled ? View.VISIBLE : View.GONE);
		// Facebook login runs only after the double-click guard (default delay) and the
		// privacy-and-terms check both pass.
		btnFacebookLogin.setOnClickListener(v -> {
            // Prevent the fast click
            if (!PreventDblClick.canClick("FrmLogin.btnFacebookLogin")) return;

            if (!PrivacyAndTerms.checkPrivacyAndTerms(FrmLogin.this)) {
                return;
            }

            facebookLoginOnclick();
        });

		btnGoogleLogin = findViewById(R.id.google_login_button);
		btnGoogleLogin.setVisibility(mGoogleLoginEnabled ? View.VISIBLE : View.GONE);
		// Google login uses the shared double-click delay and requires the privacy check.
		btnGoogleLogin.setOnClickListener(v -> {
            // Prevent the fast click
            if (!PreventDblClick.canClick("FrmLogin.btnGoogleLogin", AppGlobalConstant.PREVENT_DOUBLE_CLICK_DELAY_MS)) return;

            if (!PrivacyAndTerms.checkPrivacyAndTerms(FrmLogin.this)) {
                return;
            }

			googleLoginOnClick();
		});

		btnMicrosoftLogin = findViewById(R.id.microsoft_login_button);
        btnMicrosoftLogin.setVisibility(mMicrosoftLoginEnabled ? View.VISIBLE : View.GONE);
        // Microsoft login follows the same guard-then-privacy sequence before acquiring a token.
        btnMicrosoftLogin.setOnClickListener(v -> {
            // Prevent the fast click
            if (!PreventDblClick.canClick("FrmLogin.btnMicrosoftLogin", AppGlobalConstant.PREVENT_DOUBLE_CLICK_DELAY_MS)) return;

            if (!PrivacyAndTerms.checkPrivacyAndTerms(FrmLogin.this)) {
                return;
            }

            microsoftLoginOnClick();
        });

        btnSmsLogin = findViewById(R.id.sms_login_button);
        btnSmsLogin.setVisibility(mSmsLoginEnabled ? View.VISIBLE : View.GONE);
        // SMS login opens the phone-number panel only after the guard and the privacy check pass.
        btnSmsLogin.setOnClickListener(v -> {
            // Prevent the fast click
            if (!PreventDblClick.canClick("FrmLogin.btnSmsLogin", AppGlobalConstant.PREVENT_DOUBLE_CLICK_DELAY_MS)) return;

            if (!PrivacyAndTerms.checkPrivacyAndTerms(FrmLogin.this)) {
                return;
            }

            smsLoginOnClick();
        });

        lblLoginAsGuest = findViewById(R.id.lblLoginAsGuest);
        lblLoginAsGuest.setVisibility(mGuestEnabled ? View.VISIBLE : View.GONE);
        // Guest login passes the double-click guard but, unlike the other login buttons, skips the
        // privacy-and-terms check.
        lblLoginAsGuest.setOnClickListener(v -> {
            // Prevent the fast click
            if (!PreventDblClick.canClick("FrmLogin.lblLoginAsGuest", AppGlobalConstant.PREVENT_DOUBLE_CLICK_DELAY_MS)) return;

            guestLoginClick();
        });

        // Custom LOGIN
        btnCustomLogin = findViewById(R.id.custom_signin_button);
        // Username/password submit: guard, privacy check, then customLogin with guestLogin false.
        btnCustomLogin.setOnClickListener(v -> {
            // Prevent the fast click
            if (!PreventDblClick.canClick("FrmLogin.btnCustomLogin", AppGlobalConstant.PREVENT_DOUBLE_CLICK_DELAY_MS)) return;

            if (!PrivacyAndTerms.checkPrivacyAndTerms(FrmLogin.this)) {
                return;
            }

			customLogin(false);
        });

		// The spacer starts hidden and is shown only when both the signup and recover labels are
		// visible.
		lblSpacer = findViewById(R.id.lblSpacer);
		lblSpacer.setVisibility(View.GONE);

		lblExtraButtonCH = findViewById(R.id.lblExtraButtonCH);
		lblExtraButtonCH.setVisibility(View.GONE);
		// The extra link label is shown only when its text resource is non-empty;
		// processLoginExtraData may later replace its text and target.
		String sExtraButton = getString(R.string.lblExtraButton);
		if (! sExtraButton.isEmpty()){
			lblExtraButtonCH.setVisibility(View.VISIBLE);
			lblExtraButtonCH.setText(sExtraButton);
			lblExtraButtonCH.setOnClickListener(view -> {
				String link = getString(R.string.extraButtonLink);
				// An empty link resource makes the click do nothing, and the double-click guard is
				// consulted only when there is a link.
				if (! link.isEmpty()){

                    // Prevent the fast click
                    if (!PreventDblClick.canClick("FrmLogin.lblExtraButton", AppGlobalConstant.PREVENT_DOUBLE_CLICK_DELAY_MS)) return;

					// Opens the link in the embedded web view and uses the label text as the page
					// title.
					openEmbeddedWebPage(lblExtraButtonCH.getText().toString(), link);
				}
            });
		}

		lblSignupCH = findViewById(R.id.lblSignupCH);
		lblSignupCH.setOnClickListener(view -> {

            // Prevent the fast click
            if (!PreventDblClick.canClick("FrmLogin.lblSignupCH", AppGlobalConstant.PREVENT_DOUBLE_CLICK_DELAY_MS)) return;

            signup();
        });

		lblPasswordRecoverCH = findViewById(R.id.lblPasswordRecoverCH);
		lblPasswordRecoverCH.setOnClickListener(view -> {

            // Prevent the fast click
            if (!PreventDblClick.canClick("FrmLogin.lblPasswordRecoverCH", AppGlobalConstant.PREVENT_DOUBLE_CLICK_DELAY_MS)) return;

            recoverPassword();
        });

        // Both labels are hidden here, so the spacer check below leaves the spacer hidden.
        lblSignupCH.setVisibility(View.GONE);
        lblPasswordRecoverCH.setVisibility(View.GONE);

		((TextInputLayout) findViewById(R.id.txtUserIL)).setHint(getString(R.string.hintEnterUserName));
		
		// Show or hide the required label fields
		AppLogin.LoginType loginType = appLogin.getLoginType();
		// Any login type other than NORMAL hides the password field, and customLogin then skips
		// the empty-password check because that check depends on the field being visible.
		if (loginType != AppLogin.LoginType.NORMAL){
			txtPwd.setVisibility(View.GONE);
			txtPwdIL.setVisibility(View.GONE);
		}
		
		// Numeric-user login restricts the username keyboard to digits.
		if (loginType == AppLogin.LoginType.NUMERIC_USER_ONLY){
			txtUser.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
	
		if (lblSignupCH.getVisibility() == View.VISIBLE && lblPasswordRecoverCH.getVisibility() == View.VISIBLE){
			lblSpacer.setVisibility(View.VISIBLE);
		}


        // Set the component that shows the privacy and terms of use
        // All the business logic is already present in the class
        PrivacyAndTerms.setPrivacyAndTermsPanel(
                this,
                llPrivacyAndTerms,
                PrivacyAndTerms.Type.B2B_LOGIN,
                getResources().getColor(R.color.signInSignUpTextColor),
                (buttonView, isChecked) -> {
                });

		// Any exception while pre-filling or starting the automatic login is logged and the form
		// stays usable.
		try {
            if (appLogin.isRememberUserAtLogin()){
				if (appLogin.isLastLoggedUser()) {
                    String sLastLoggedServerUser = appLogin.getLastLoggedServerUser();
                    // The last user is pre-filled unless it is the guest account (compared
                    // ignoring case).
                    if (! sLastLoggedServerUser.equalsIgnoreCase("guest")) {
                        txtUser.setText(sLastLoggedServerUser);
                    }
                }
            }

            // Retrieve external user and password and trigger the login automatically
            if (appLogin.hasExternalLoginParams()) {

                // External credentials overwrite any pre-filled user.
                txtUser.setText(appLogin.getExternalUser());
                txtPwd.setText(appLogin.getExternalPwd());

                // Reset user and password external params and start the login automatically
                MHandler handler = new MHandler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // The external parameters are cleared before the login is submitted.
                        appLogin.resetExternalLoginParams();
                        customLogin(false);
                    }
                };
                // The automatic login runs from a message delayed by 100 ms rather than inside
                // onCreate.
                handler.sendEmptyMessageDelayed(0, 100);
            }

		} catch (Exception e) {
            Logger.e(e);
		}

        // Init social buttons
        if (mFacebookLoginEnabled) initFacebookLogin();
        // The Facebook callback manager and the Google client are built only for enabled
        // providers; the matching click and result handlers depend on them.
        if (mGoogleLoginEnabled) initGoogleLogin();
	}

    @Override
    public void onResume() {
        // The update check runs on every resume, not just on creation.
        super.onResume();

        // Check the App Updates
        AppUpdater.getInstance().checkUpdate(FrmLogin.this);
    }

    /**
     * Back inside either SMS panel returns to the main panel; from the main panel it closes the
     * form as not logged in.
     */
    @Override
    public void onBackPressed() {
        if (mUiStatus == UIStatus.SMS_ENTER_PHONE_NUMBER || mUiStatus == UIStatus.SMS_CODE_CONFIRM) {
            showMainLogin();
        } else {
            closeAndReturnData(false, false);
        }
    }

    /**
     * Tells the FrmModel base that this form is not an auto-sync form.
     */
    @Override
	protected boolean isAutoSyncForm() {
		return false;
	}

    /**
     * Routes results: the Google request code goes to the Google handler when Google is enabled;
     * otherwise the result goes to the Facebook manager only if Facebook is enabled.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mGoogleLoginEnabled && requestCode == REQUEST_CODE_GOOGLE_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            // getSignedInAccountFromIntent returns an already completed task, so the result can be
            // read synchronously.
            googleHandleSignInResult(task);
        } else if (mFacebookLoginEnabled) {
            // The Facebook manager parses its own results and triggers the callbacks registered in
            // initFacebookLogin.
            mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }

	}

    /**
     * Writes to the status label on the main thread, so callers may run on any thread.
     */
    private void message(String msg){
	    MUiThread.runOnMainThread(() -> txtMessage.setText(msg));
    }

    /**
     * Looks up a string resource and shows it; a failed lookup is logged instead of thrown.
     */
    private void message(int msgRes){
	    try {
            message(getString(msgRes));
        } catch (Exception e) {
            Logger.e(e);
        }
    }

	/**
	 * Registers the Facebook login callbacks: success continues to facebookLoginOnSuccess; cancel
	 * and error are only logged.
	 */
	private void initFacebookLogin(){
        mFacebookCallbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(mFacebookCallbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						Logger.d("FrmLogin.initFacebookLogin.registerCallback onSuccess: " + loginResult);
						facebookLoginOnSuccess(loginResult);
					}

					@Override
					public void onCancel() {
						Logger.d("FrmLogin.initFacebookLogin.registerCallback onCancel");
					}

					@Override
					public void onError(FacebookException exception) {
						Logger.d("FrmLogin.initFacebookLogin.registerCallback onFailure");
					}
				});
	}

	/**
	 * Builds the Google client to request the ID token and email; a blank OAuth id leaves
	 * mGoogleSignInClient null.
	 */
	private void initGoogleLogin() {
		// Configure sign-in to request the user's ID, email address, and basic
		// profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        String gmailId = StringUtils.trim(getResources().getString(R.string.google_oauth_id));

        // Init only if the oauth id is set
        if (! gmailId.isEmpty()) {
            // Asking for the ID token with the OAuth id makes account.getIdToken() available in
            // googleHandleSignInResult.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(gmailId)
                    .requestEmail()
                    .build();

            // Build a GoogleSignInClient with the options specified by gso.
            mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        }
	}

	/**
	 * Closes the soft keyboard for the given view's window; a missing input manager or any
	 * exception is ignored.
	 */
	private void hideKeyboard(View focusedView){
        try {
            // "input_method" is the value of Context.INPUT_METHOD_SERVICE.
            InputMethodManager imm = (InputMethodManager)getSystemService("input_method");
            if (imm != null){
                imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
            }
        } catch (Exception e) {
        }
	}

	/**
	 * Closes the form as logged in with full data only when request code 3838 returns RESULT_OK
	 * with the "keyreturnsignedup" extra set to true; any other combination leaves the form open.
	 */
	private void signupResult(int reqCode, int resultCode, Intent data){
		if (reqCode == 3838){
			if (resultCode == Activity.RESULT_OK){
				if (data != null){
					boolean isSignedUp = data.getBooleanExtra("keyreturnsignedup", false);
					if (isSignedUp){
						closeAndReturnData(true, true);
					}
				}
			}
		}
	}

    /**
     * Opens the embedded web view titled with the signup label text and with an empty URL.
     */
    private void signup(){
        openEmbeddedWebPage(lblSignupCH.getText().toString(), "");
    }
	
	/**
	 * Limits the password-recovery dialog to three openings per day, using a counter stored as
	 * JSON under config key "recoverpasswordcount".
	 */
	private void recoverPassword(){
        AppConfig appConfig = AppConfig.getInstance();
        // The stored JSON has the shape of RecoverPasswordCount; an absent value makes Gson return
        // null, and an unparsable one is logged and also treated as null.
        String sRecoverPasswordCount = appConfig.getStringValue("recoverpasswordcount");
        Gson gson = new Gson();
        RecoverPasswordCount count;
        try {
            count = gson.fromJson(sRecoverPasswordCount, RecoverPasswordCount.class);
        } catch (Exception ex) {
            Logger.e(ex);
            count = null;
        }

        // Today as yyyymmdd
        long yyyymmdd;
        try {
            // Today's date is formatted and parsed as a number for comparison; if that fails, 0 is
            // used as the day.
            yyyymmdd = Long.parseLong(DateTimeUtil.convertDateToString(new Date(), 7));
        } catch (Exception ex) {
            Logger.e(ex);
            yyyymmdd = 0;
        }

        // Example: stored day equal to today with count 2 gives cnt 3 and the dialog opens; the
        // next call gives 4 and it does not; a stored day different from today resets cnt to 1.
        int cnt = 1;
        if (count == null) {
            count = new RecoverPasswordCount(yyyymmdd, cnt);
        } else {
            if (count.getYyyymmdd() == yyyymmdd) {
                cnt = count.getCount() + 1;
            }
            // The day is always replaced with today, so an old entry restarts the count at 1.
            count = new RecoverPasswordCount(yyyymmdd, cnt);
        }

        try {
            sRecoverPasswordCount = gson.toJson(count, RecoverPasswordCount.class);
        } catch (Exception ex) {
            Logger.e(ex);
        }
        // The counter is saved before the limit check, so refused attempts still raise the stored
        // count.
        appConfig.setValue("recoverpasswordcount", sRecoverPasswordCount);

        // At most 3 attempts per day
        if (cnt <= 3){
            // Open the dialog to enter the user and the a new password
			new RecoverPasswordDialog(FrmLogin.this).show();
		}
	}

    /**
     * Gson model for the recovery counter; the field names yyyymmdd and count become the JSON
     * keys.
     */
    private static class RecoverPasswordCount {

	    /**
	     * Day the counter belongs to, as a yyyymmdd-style number, or 0 when today's date could not
	     * be parsed.
	     */
	    private long yyyymmdd;
	    private int count;

        public RecoverPasswordCount(long yyyymmdd, int count) {
	        this.yyyymmdd = yyyymmdd;
	        this.count = count;
        }

        public long getYyyymmdd() {
            return yyyymmdd;
        }

        public int getCount() {
            return count;
        }

    }

	/**
	 * Opens FrmWebView with the URL, title and built-in zoom turned off, passed as Bundle extras.
	 */
	private void openEmbeddedWebPage(String title, String urlToShow){
		Bundle parameter = new Bundle();
		parameter.putSerializable("url", urlToShow);
		parameter.putSerializable("title", title);
		parameter.putSerializable("builtinzoom", false);
		showForm(FrmWebView.class, 0, parameter, true, false);		
	}

    /**
     * Guest login reuses the custom flow with the fixed "guest" credentials.
     */
    private void guestLoginClick() {
        customLogin(true);
    }

    /**
     * Starts the Google account picker; the result returns through onActivityResult under
     * REQUEST_CODE_GOOGLE_SIGN_IN.
     */
    private void googleLoginOnClick() {
        // Requires initGoogleLogin to have built the client, which happens only with a non-blank
        // OAuth id.
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, REQUEST_CODE_GOOGLE_SIGN_IN);
    }

    /**
     * Turns a finished Google sign-in into a social login, using the account email as the username
     * and the ID token as the extra text.
     */
    private void googleHandleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            String username = StringUtils.trim(account.getEmail());
            String extraText = StringUtils.trim(account.getIdToken());

            socialLogin(username, "GOOGLE", extraText, null);
        } catch (ApiException e) {
            // On failure the Google session is signed out, so the next attempt shows the picker
            // again.
            socialLogout(AppLogin.LoginMethod.B2C_GOOGLE);
            showToast(getResources().getString(R.string.msgSocialLoginError));
            Logger.e(e);
        }
    }

    /**
     * Starts Facebook login with only the email read permission; the outcome arrives through the
     * callbacks registered in initFacebookLogin.
     */
    private void facebookLoginOnclick() {
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email"));
    }

    /**
     * Fetches the user's email from the Graph "me" endpoint, then passes it through a handler that
     * performs the social login with the access token.
     */
    private void facebookLoginOnSuccess(final LoginResult loginResult) {
        final MHandler handlerRequest = new MHandler() {
			@Override
			public void handleMessage(Message msg) {
                try {
                    // The email arrives in msg.obj; the token comes from the login result captured
                    // by this method.
                    String token = loginResult.getAccessToken().getToken();
                    String username = StringUtils.trim((String) msg.obj);
                    socialLogin(username, "FACEBOOK", token, null);
                } catch (Exception ex) {
                    socialLogout(AppLogin.LoginMethod.B2C_FACEBOOK);
                    showToast(getResources().getString(R.string.msgSocialLoginError));
                    Logger.e(ex);
                }
			}
        };

        // Request
        GraphRequest request = GraphRequest.newMeRequest(
                loginResult.getAccessToken(),
                (object, response) -> {
                    // The response is logged before parsing; a missing email or JSON error signs
                    // out of Facebook and shows the error toast.
                    Logger.d("FACEBOOK", "FrmLogin.facebookLoginOnSuccess.GraphRequest.newMeRequest response: " + response.toString());
                    try {
					    // Only the email field is read, matching the "fields" parameter set below.
					    String email = StringUtils.trim(response.getJSONObject().getString("email"));
					    // send the fb response email
                        handlerRequest.sendMessage(handlerRequest.obtainMessage(email));
                    } catch (Exception ex) {
                        socialLogout(AppLogin.LoginMethod.B2C_FACEBOOK);
                        showToast(getResources().getString(R.string.msgSocialLoginError));
                        Logger.e(ex);
                    }
        });
        Bundle parameters = new Bundle();
        // Restricts the Graph response to the email field.
        parameters.putString("fields", "email");
        request.setParameters(parameters);
        // Runs asynchronously; the lambda above handles the response.
        request.executeAsync();
	}

	/**
	 * Acquires a Microsoft token with an interactive prompt; success continues to
	 * microsoftLoginOnSuccess, while error or cancel removes the account and shows the
	 * social-login error.
	 */
	private void microsoftLoginOnClick() {
        MicrosoftAuthManager.getInstance(getApplicationContext()).acquireTokenWithPrompt(FrmLogin.this, new MicrosoftLoginListener() {
            @Override
            public void onSuccess(IAuthenticationResult authenticationResult, User user) {
                microsoftLoginOnSuccess(authenticationResult, user);
                Logger.d("", "OnSuccess ", false);
            }
            @Override
            public void onError(Exception exception) {
                socialLogout(AppLogin.LoginMethod.B2C_MICROSOFT);
                showToast(getResources().getString(R.string.msgSocialLoginError));
                Logger.e(exception);
                Logger.d("", exception.getMessage(), false);
            }

            @Override
            public void onCancel() {
                socialLogout(AppLogin.LoginMethod.B2C_MICROSOFT);
                showToast(getResources().getString(R.string.msgSocialLoginError));
            }
        });
    }


    /**
     * Which of the three panels is visible; kept in step with the panels by showMainLogin,
     * showEnterPhoneNumber and showSmsConfirm.
     */
    private enum UIStatus {
        MAIN_LOGIN,
        SMS_ENTER_PHONE_NUMBER,
        SMS_CODE_CONFIRM
    }
    /**
     * Read by onBackPressed to decide between returning to the main panel and closing the form.
     */
    private UIStatus mUiStatus;


    /**
     * Entry point of the SMS flow from the SMS button.
     */
    private void smsLoginOnClick() {

        // Open the Main Enter Phone Number
        smsLoginInputPhoneNumer();
    }

    /**
     * Shows the phone panel, fills the country prefix from the SIM and wires the confirm button;
     * without a SIM country it shows an error and returns to the main panel.
     */
    private void smsLoginInputPhoneNumer() {

        // Open the Main Enter Phone Number
        showEnterPhoneNumber();

        // Components
        EditText txtPhoneNumberPrefix = findViewById(R.id.txtPhoneNumberPrefix);
        EditText txtPhoneNumber =  findViewById(R.id.txtPhoneNumber);

        // Clears any number left from an earlier attempt; the prefix field is overwritten below.
        txtPhoneNumber.setText("");

        // Get the Country
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM country ISO code is upper-cased before lookup; an empty result selects the
        // no-SIM branch.
        String countryCode = tm.getSimCountryIso().toUpperCase();
        if (!StringUtils.trim(countryCode).isEmpty()) {
            // Maps the ISO country to its dialling prefix; this prefix, not the text in the prefix
            // field, is used to build the number.
            String phonePrefix = Iso2PhonePrefix.getPhone(countryCode);
            Logger.d(TAG, phonePrefix);
            txtPhoneNumberPrefix.setText(phonePrefix);

            // The confirm listener is set only when a SIM country exists, so it always sees a
            // resolved prefix.
            FancyButton btnConfirmPhoneNumber = findViewById(R.id.sms_phone_number_confirm_button);
            btnConfirmPhoneNumber.setOnClickListener(v -> {
                // Prevent the fast click
                if (!PreventDblClick.canClick("FrmLogin.btnConfirmPhoneNumber")) return;

                // Variables
                boolean isValidNumber;
                // The full number is prefix plus typed digits, for example a prefix of "+1" and
                // typed "5550001234" give "+15550001234".
                String phoneNumber = phonePrefix + txtPhoneNumber.getText().toString();

                // Check if phone number is valid
                try {
                    PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(FrmLogin.this);
                    // Parsing with no default region accepts only international-form numbers, so
                    // the prefix must supply the leading country code; any parse error counts as
                    // invalid.
                    Phonenumber.PhoneNumber phoneProto = phoneUtil.parse(phoneNumber, null);
                    isValidNumber = phoneUtil.isValidNumber(phoneProto);
                } catch (Exception ex) {
                    Logger.e(TAG, "smsLoginOnClick", ex);
                    isValidNumber = false;
                }

                // SELECTION
                if (isValidNumber) {

                    // Show the loader while i try login
                    ProgressDialog.showWaitingDialog(FrmLogin.this);

                    // The username and password are derived from the phone number alone, and
                    // loginSmsLogin derives them the same way, so repeated logins match the
                    // account created at signup.
                    String username = phoneNumber + "@" + SMS_LOGIN_DUMMY_DOMAIN_FOR_USER_GENERATED;
                    String password = StringUtils.md5(phoneNumber);

                    // Res login with redirect
                    AppSyncProcess.getInstance().loginWithRedirect(
                            username,
                            password,
                            AppLogin.LoginMethod.B2C_CUSTOM,
                            true,
                            new LoginCallback() {
                                // Probe outcome: connection or general errors, unsupported
                                // redirect and expired password end the flow with codes 1000, 1001
                                // and 1002; any other status, such as LOGIN_FAILED, is treated as
                                // an unknown number and leads to signup.
                                @Override
                                public void onFailure(String status, String error, LoginExtraData loginExtraData) {
                                    Logger.d(TAG, "SMS loginWithRedirect status: " + status);
                                    Logger.d(TAG, "SMS loginWithRedirect error: " + error);

                                    // CONNECTION - GENERAL - REDIRECT_PROVIDER_NOT_SUPPORTED - PASSWORD_EXPIRED - LOGIN_FAILED
                                    boolean loginFailed = false;
                                    // Statuses are compared ignoring case here.
                                    String msg = "";
                                    if (status.equalsIgnoreCase("CONNECTION") || status.equalsIgnoreCase("GENERAL")) {
                                        loginFailed = true;
                                        msg = String.format(getString(R.string.msgSmsErrGeneral), "1000");
                                    } else if (status.equalsIgnoreCase("REDIRECT_PROVIDER_NOT_SUPPORTED")) {
                                        loginFailed = true;
                                        msg = String.format(getString(R.string.msgSmsErrGeneral), "1001");
                                    } else if (status.equalsIgnoreCase("PASSWORD_EXPIRED")) {
                                        loginFailed = true;
                                        msg = String.format(getString(R.string.msgSmsErrGeneral), "1002");
                                    }

                                    // The waiting dialog is dismissed only on the error path; for
                                    // signup it stays open until the SMS send callback closes it.
                                    if (loginFailed) {

                                        // Dismiss the previous loader
                                        ProgressDialog.dismissWaitingDialog();

                                        // Show the ERROR
                                        loginSmsShowErrorMessage(msg, true);
                                    }

                                    // Unknown user: show the confirm form for the sign up
                                    if (!loginFailed) {
                                        // isSignUp true makes the confirm panel ask for first and
                                        // last name.
                                        loginSmsValidatingCode(phoneNumber, true, "");
                                    }

                                }

                                // A successful probe means the number already has an account: the
                                // session is logged out and the PIN step runs in welcome-back
                                // mode.
                                @Override
                                public void onSuccess(Login login) {
                                    Logger.d(TAG, "SMS loginWithRedirect success ");

                                    // Logout
                                    AppLogin.getInstance().logout();

                                    // Variable
                                    String userName = "";
                                    try {
                                        // The display name is first name plus surname from extra
                                        // info when present, otherwise the profile description;
                                        // any error leaves it empty.
                                        if (login.getUserProfile().getExtraInfo() != null) {
                                            userName = login.getUserProfile().getExtraInfo().getName() + " " + login.getUserProfile().getExtraInfo().getSurname();
                                        } else {
                                            userName = login.getUserProfile().getDescrizione();
                                        }
                                    } catch (Exception e) {
                                        Logger.e(TAG, "smsLoginInputPhoneNumer.loginWithRedirect.onSuccess", e);
                                    }

                                    // At this point i have the username from the redirect
                                    loginSmsValidatingCode(phoneNumber, false, userName);
                                }
                            }
                    );

                }
                // INVALID - EXIT FROM THE SETUP
                else {
                    // An invalid number shows the error but keeps the phone panel open (loginMain
                    // false).
                    loginSmsShowErrorMessage(getString(R.string.msgInvalidPhoneNumber), false);
                }
            });

        }
        // No country from the SIM
        else {
            // Without a SIM country the error dialog returns to the main panel.
            loginSmsShowErrorMessage(getString(R.string.msgSimCardNotFound), true);
        }
    }

    /**
     * Generates a PIN, texts it, prepares the confirm panel for signup or welcome-back mode and
     * wires the confirm button, which compares the typed code with this PIN.
     */
    private void loginSmsValidatingCode(String phoneNumber, boolean isSignUp, String fullNameOrUserName) {
        // Generate PIN
        String pin = PinGeneratorUtil.numericPIN(SMS_LOGIN_PIN_DIGITS_COUNT);
        String pinMessage = String.format(getString(R.string.msgSmsConfirmPin), pin);

        // Send SMS
        new GoalServiceSendSms().sendSms(phoneNumber, pinMessage, new GoalServiceSendSms.Callback() {
            // Runs when the SMS is sent: the confirm panel appears, then the waiting dialog from
            // the previous step is dismissed.
            @Override
            public void onSuccess() {
                // Go to the confirm code
                showSmsConfirm();

                // Dismiss the previous loader
                ProgressDialog.dismissWaitingDialog();
            }

            // A failed send dismisses the loader and returns to the main panel through the error
            // dialog.
            @Override
            public void onError() {
                // Dismiss the previous loader
                ProgressDialog.dismissWaitingDialog();
                loginSmsShowErrorMessage(getString(R.string.msgSmsSendError), true);
            }
        });

        // Get the Components
        TextView txtWelcomeBack = findViewById(R.id.txtWelcomeBack);
        // The panel fields are prepared right after the send request starts, before its callback
        // arrives.
        LinearLayout llSmsSignup =  findViewById(R.id.llSmsSignup);
        EditText txtSmsConfirmNome = findViewById(R.id.txtSmsConfirmNome);
        EditText txtSmsConfirmCognome = findViewById(R.id.txtSmsConfirmCognome);
        TextView lblInfoNumber = findViewById(R.id.lblInfoNumber);
        OtpTextView txtConfirmCode = findViewById(R.id.txtConfirmCode);
        FancyButton btnConfirmSmsCode = findViewById(R.id.sms_confirm_code_button);

        // Parse the PIN
        txtConfirmCode.setOTP("");
        // Name fields appear only for signup, and the welcome text only for a known user.
        llSmsSignup.setVisibility(isSignUp ? View.VISIBLE: View.GONE);
        txtSmsConfirmNome.setText("");
        txtSmsConfirmCognome.setText("");
        txtWelcomeBack.setVisibility(isSignUp ? View.GONE : View.VISIBLE);
        txtWelcomeBack.setText(String.format(getString(R.string.msgSmsWelcomeBack), StringUtils.trim(fullNameOrUserName)));
        // Masks the middle of the number, for example "+15550001234" becomes "+1555******34"; the
        // number needs at least five characters for the first substring.
        String sCenterInfoNumber = phoneNumber.substring(0, 5) + "******" + phoneNumber.substring(phoneNumber.length() - 2);
        lblInfoNumber.setText(String.format(getString(R.string.msgInsertSmsSecurityCode2), sCenterInfoNumber));

        // Button for check the PIN from the user (and Save the user name if not registered yet)
        btnConfirmSmsCode.setOnClickListener(v -> {

            // Prevent the fast click
            if (!PreventDblClick.canClick("FrmLogin.btnConfirmSmsCode")) return;

            // Show the loader while i try login
            ProgressDialog.showWaitingDialog(FrmLogin.this);

            // IF PIN EQUALS THE ONE IN INPUT
            if (txtConfirmCode.getOTP().equals(pin)) {

                // SAVE THE USERNAME IF SIGN UP REQUEST
                if (isSignUp) {

                    // Username and Password
                    String username = phoneNumber + "@" + SMS_LOGIN_DUMMY_DOMAIN_FOR_USER_GENERATED;
                    // The same derived credentials as the probe, so the new account can be logged
                    // into by loginSmsLogin.
                    String password = StringUtils.md5(phoneNumber);

                    // Nome - ServiceName
                    String nome = StringUtils.trim(txtSmsConfirmNome.getText().toString());
                    // Both names are trimmed and need at least two characters; a failure dismisses
                    // the loader, marks the field and stops before signup.
                    if (nome.length() < 2) {
                        // Dismiss the previous loader
                        ProgressDialog.dismissWaitingDialog();

                        txtSmsConfirmNome.setError(getString(R.string.msgErrSignupNome));
                        txtSmsConfirmNome.requestFocus();
                        return;
                    }

                    // Cognome - Service SurName
                    String cognome = StringUtils.trim(txtSmsConfirmCognome.getText().toString());
                    if (cognome.length() < 2) {
                        // Dismiss the previous loader
                        ProgressDialog.dismissWaitingDialog();

                        txtSmsConfirmCognome.setError(getString(R.string.msgErrSignupCognome));
                        txtSmsConfirmCognome.requestFocus();
                        return;
                    }

                    // The code is correct so i will try to register the user
					AppSyncProcess.getInstance().signup(
						username,
						password,
						nome,
						cognome,
						"",
						AppLogin.LoginMethod.B2C_CUSTOM,
						true,
						new SignupCallback() {
							// Signup failures with connection or general (2000), unauthorized
							// domain (2001) or disabled user (2002) end the flow; any other status
							// still attempts the login.
							@Override
							public void onFailure(String status, String error, SignupExtraData signupExtraData) {
                                // Dismiss the previous loader
                                ProgressDialog.dismissWaitingDialog();

								Logger.d(TAG, "SMS signup status: " + status);
								Logger.d(TAG, "SMS signup error: " + error);
								Logger.d(TAG, "SMS signup LoginExtraData: " + signupExtraData);

                                // CONNECTION - GENERAL - REDIRECT_UNAUTHORIZED_DOMAIN - REDIRECT_USER_DISABLED
								String msg;
                                // Statuses are matched case-sensitively here, unlike the login
                                // callbacks.
                                if (status.equals("CONNECTION") || status.equals("GENERAL")) {
                                    msg = String.format(getString(R.string.msgSmsErrGeneral), "2000");
                                    loginSmsShowErrorMessage(msg, true);
                                } else if (status.equals("REDIRECT_UNAUTHORIZED_DOMAIN")) {
                                    msg = String.format(getString(R.string.msgSmsErrGeneral), "2001");
                                    loginSmsShowErrorMessage(msg, true);
                                } else if (status.equals("REDIRECT_USER_DISABLED")) {
                                	msg = String.format(getString(R.string.msgSmsErrGeneral), "2002");
                                    loginSmsShowErrorMessage(msg, true);
								} else {
                                    loginSmsLogin(phoneNumber);
								}
							}

							// After a successful signup the user is logged in with the derived
							// credentials.
							@Override
							public void onSuccess(Signup signup, Login login) {

                                Logger.d(TAG, "SMS onSuccess signup: " + signup);
                                Logger.d(TAG, "SMS onSuccess login: " + login);

                                // REGISTERED - LOGIN LOADED
                                loginSmsLogin(phoneNumber);
							}
						}
					);
                }
                // LOGGED IN
                else {
                    // A known number skips signup and logs in directly.
                    loginSmsLogin(phoneNumber);
                }
            }
            // IF PIN FROM THE INPUT NOT IS CORRECT
            else {
                // A wrong PIN keeps the confirm panel open (loginMain false) so the user can
                // retype it.
                loginSmsShowErrorMessage(getString(R.string.msgSmsConfirmPinInvalid), false);

                // Dismiss the previous loader
                ProgressDialog.dismissWaitingDialog();
            }
        });

    }

    /**
     * Final SMS login with credentials derived from the number; on success it applies the extra
     * data and syncs, and the sync callback closes the form.
     */
    private void loginSmsLogin(String phoneNumber) {
        String username = phoneNumber + "@" + SMS_LOGIN_DUMMY_DOMAIN_FOR_USER_GENERATED;
        String password = StringUtils.md5(phoneNumber);

        // Res login with redirect
        AppSyncProcess.getInstance().loginWithRedirect(username, password, AppLogin.LoginMethod.B2C_CUSTOM, true, new LoginCallback() {

            // Failure codes 3000 to 3003 mark this last step; an unlisted status shows no dialog,
            // and the loader is dismissed in every case.
            @Override
            public void onFailure(String status, String error, LoginExtraData loginExtraData) {

                Logger.d(TAG, "SMS loginWithRedirect status: " + status);
                Logger.d(TAG, "SMS loginWithRedirect error: " + error);

                // CONNECTION - GENERAL - REDIRECT_PROVIDER_NOT_SUPPORTED - PASSWORD_EXPIRED - LOGIN_FAILED
                String msg;
                if (status.equalsIgnoreCase("CONNECTION") || status.equalsIgnoreCase("GENERAL")) {
                    msg = String.format(getString(R.string.msgSmsErrGeneral), "3000");
                    loginSmsShowErrorMessage(msg, true);
                } else if (status.equalsIgnoreCase("REDIRECT_PROVIDER_NOT_SUPPORTED")) {
                    msg = String.format(getString(R.string.msgSmsErrGeneral), "3001");
                    loginSmsShowErrorMessage(msg, true);
                } else if (status.equalsIgnoreCase("PASSWORD_EXPIRED")) {
                    msg = String.format(getString(R.string.msgSmsErrGeneral), "3002");
                    loginSmsShowErrorMessage(msg, true);
                } else if (status.equalsIgnoreCase("LOGIN_FAILED")) {
                    msg = String.format(getString(R.string.msgSmsErrGeneral), "3003");
                    loginSmsShowErrorMessage(msg, true);
                }

                // Dismiss the previous loader
                ProgressDialog.dismissWaitingDialog();
            }

            // Mirrors the social success path: reset the session timeout, apply extra data, then
            // always sync.
            @Override
            public void onSuccess(Login login) {

                Logger.d(TAG, "SMS loginWithRedirect success ");

                // Dismiss the previous loader
                ProgressDialog.dismissWaitingDialog();

                // On success login
                AppLogin appLogin = AppLogin.getInstance();

                // Reset the previous timeout
                appLogin.setLoginSessionTimeout(0);

                // Is needed to check the extra info
                if (login.getLoginExtraData() != null) {
                    // Login
                    LoginExtraData loginExtraData = login.getLoginExtraData();

                    // Process the extra data received from the login
                    processLoginExtraData(loginExtraData);
                }

                // Update the data
                if (AppSyncProcess.getInstance().syncData(
                        FrmLogin.this,
                        new SyncDataCallback() {
                            // A successful sync closes the form as logged in and passes on whether
                            // all data was loaded.
                            @Override
                            public void onSuccess(boolean isAllData, boolean hasUpdatedData, int insertedRecordsCount, int updatedRecordsCount, DataChanged dataChanged) {
                                // Data was updated successfully: lunch the main form
                                closeAndReturnData(true, isAllData);
                            }

                            // A failed sync still closes the form as logged in, with isAllData
                            // false.
                            @Override
                            public void onFailure() {
                                // Impossible to update: lunch the main form
                                closeAndReturnData(true, false);
                            }
                        })) {
                    // Show Dialog
                    showSyncDialog();
                }
            }
        });
    }

    /**
     * Shows an error dialog; when loginMain is true, pressing OK returns to the main panel and
     * leaves the SMS flow.
     */
    private void loginSmsShowErrorMessage(String error, boolean loginMain) {
        MessageDialog.DialogCallback dialogCallback = new MessageDialog.DialogCallback() {
            @Override
            public void onPositiveButton(String positiveButton) {
                if (loginMain) {
                    showMainLogin();
                }
            }
        };
        showDialog(error, getString(R.string.ok), dialogCallback);
    }

    /**
     * Each show method makes exactly one of the three panels visible and records it in mUiStatus.
     */
    private void showMainLogin() {
        mUiStatus = UIStatus.MAIN_LOGIN;
        llMainSms.setVisibility(View.GONE);
        llSmsConfirm.setVisibility(View.GONE);
        llMainLogin.setVisibility(View.VISIBLE);
    }

    private void showEnterPhoneNumber() {
        mUiStatus = UIStatus.SMS_ENTER_PHONE_NUMBER;
        llMainLogin.setVisibility(View.GONE);
        llSmsConfirm.setVisibility(View.GONE);
        llMainSms.setVisibility(View.VISIBLE);
    }

    private void showSmsConfirm() {
        mUiStatus = UIStatus.SMS_CODE_CONFIRM;
        llMainLogin.setVisibility(View.GONE);
        llMainSms.setVisibility(View.GONE);
        llSmsConfirm.setVisibility(View.VISIBLE);
    }

	/**
	 * Uses the Microsoft account id as the username; an empty id signs out and shows the error
	 * with "[USER_EMPTY]"; otherwise the social login runs from a handler message.
	 */
	private void microsoftLoginOnSuccess(IAuthenticationResult authenticationResult, User user) {
        final String username = authenticationResult.getAccount().getId();

        if (StringUtils.trim(username).isEmpty()) {
            socialLogout(AppLogin.LoginMethod.B2C_MICROSOFT);
            showToast(getResources().getString(R.string.msg_frm_login_social_login_error, "[USER_EMPTY]"));
        } else {
            MHandler msHandler = new MHandler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        // The access token from the authentication result is sent as the extra
                        // text.
                        String token = authenticationResult.getAccessToken();

                        HashMap<String, String> msExtraParams = new HashMap<>();
                        // Extra profile parameters are sent only when a user object was returned;
                        // otherwise the map stays empty.
                        if (user != null) {
                            // The "mail" entry holds the account id used as the username, not a
                            // separate email field.
                            msExtraParams.put("mail", username);
                            msExtraParams.put("jobTitle", user.jobTitle);
                            msExtraParams.put("officeLocation", user.officeLocation);
                        }

						socialLogin(username, "MICROSOFT", token, msExtraParams);
                    } catch (Exception ex) {
                        socialLogout(AppLogin.LoginMethod.B2C_MICROSOFT);
                        showToast(getResources().getString(R.string.msg_frm_login_social_login_error));
                        Logger.e(ex);
                    }
                }
            };

			// The login code in handleMessage runs only once this message is delivered.
			msHandler.sendEmptyMessage();
        }
    }

    /**
     * Ends the provider session for the given method; other methods do nothing.
     */
    private void socialLogout(AppLogin.LoginMethod loginMethod) {
        if (loginMethod == AppLogin.LoginMethod.B2C_FACEBOOK) {
            LoginManager.getInstance().logOut();
        } else if (loginMethod == AppLogin.LoginMethod.B2C_GOOGLE) {
            // Needs mGoogleSignInClient, which exists only after initGoogleLogin built it.
            mGoogleSignInClient.signOut();
        } else if (loginMethod == AppLogin.LoginMethod.B2C_MICROSOFT) {
            MicrosoftAuthManager.getInstance(getApplicationContext()).removeAccount();
        }
    }

    /**
     * Applies server extras: info dialog, extra link label, session timeout and auto-opened page;
     * returns true only when an info message was shown, which lets callers skip their generic
     * error toast.
     */
    private boolean processLoginExtraData(LoginExtraData loginExtraData) {
        boolean hasInfoData = false;
        if (loginExtraData != null) {
            // Info Message
            if (loginExtraData.getInfoMessage() != null && !loginExtraData.getInfoMessage().isEmpty()) {
                hasInfoData = true;
                showDialog(loginExtraData.getInfoMessage(), getResources().getString(R.string.ok));
            }

            // Extra bUTTONS
            if (loginExtraData.getExtraButtonTitle() != null && !loginExtraData.getExtraButtonTitle().isEmpty()) {
                // The extra link is replaced only when both the title and the URL are non-empty.
                if (loginExtraData.getExtraButtonUrl() != null && !loginExtraData.getExtraButtonUrl().isEmpty()) {
                    try {
                        lblExtraButtonCH.setVisibility(View.VISIBLE);
                        lblExtraButtonCH.setText(loginExtraData.getExtraButtonTitle());
                        lblExtraButtonCH.setOnClickListener(view -> openEmbeddedWebPage(lblExtraButtonCH.getText().toString(), loginExtraData.getExtraButtonUrl()));
                    } catch (Exception e) {
                    }
                }
            }

            if (loginExtraData.getSessionExpiration() != null) {
                // The session expiration interval, in seconds, is stored on AppLogin; callers
                // reset it to 0 first, so a response without expiration leaves 0.
                long timeout = loginExtraData.getSessionExpiration().getIntervalSec();
                // Save the timeout
                AppLogin appLogin = AppLogin.getInstance();
                appLogin.setLoginSessionTimeout(timeout);
            }

            // A non-empty auto-open URL opens at once in the embedded web view with its own title.
            if (loginExtraData.getAutoOpenUrl() != null && !loginExtraData.getAutoOpenUrl().isEmpty()) {
                try {
                    openEmbeddedWebPage(loginExtraData.getAutoOpenUrlTitle(), loginExtraData.getAutoOpenUrl());
                } catch (Exception e) {
                }
            }
        }

        return hasInfoData;
    }

    /**
     * Validates and submits username/password or guest login, then closes immediately or after a
     * data sync depending on whether the user changed.
     */
    final void customLogin(boolean guestLogin) {
		// The keyboard is closed before the waiting dialog or any validation error appears.
		hideKeyboard(txtUser);

        // Application Class pointer
        AppLogin appLogin = AppLogin.getInstance();

        // LAST LOGGED USR
        String sParamLastLoggedUser = appLogin.getLastLoggedServerUser();
        // Guest login ignores the fields; the real fields are trimmed before use.
        String user = guestLogin ? "guest" : StringUtils.trim(txtUser.getText().toString());
        String pwd = guestLogin ? "guest" : StringUtils.trim(txtPwd.getText().toString());
        // Guest always remembers; otherwise remember-me counts only when the checkbox is visible
        // and checked, which onCreate prevents.
        boolean rememberMe = guestLogin ? true : chkRememberMe.getVisibility() == View.VISIBLE ? chkRememberMe.isChecked() : false;

        // VALIDATE
        if (txtUser.getVisibility() == View.VISIBLE && user.isEmpty()){
            // Visible empty fields stop the submit before the loader opens, so no dialog needs
            // dismissing.
            txtUser.setError(getString(R.string.msgValueRequired));
			return;
        }
        if (txtPwd.getVisibility() == View.VISIBLE && pwd.isEmpty()){
            txtPwd.setError(getString(R.string.msgValueRequired));
			return;
		}

        // LOGIN SUBMIT
		ProgressDialog.showWaitingDialog(FrmLogin.this);
		// INVISIBLE hides the extra link but keeps its space; processLoginExtraData may show it
		// again.
		lblExtraButtonCH.setVisibility(View.INVISIBLE);

        // User-only login types use the user as password
        AppLogin.LoginType loginType = appLogin.getLoginType();
        // User-only types send the username as the password, for example user "1234" logs in with
        // password "1234".
        if (loginType == AppLogin.LoginType.USER_ONLY || loginType == AppLogin.LoginType.NUMERIC_USER_ONLY) {
            pwd = user;
        }

        // LAST LOGGED USR DIFFERENT FROM THE NEW ONE
        if (!sParamLastLoggedUser.equals("") && !sParamLastLoggedUser.equalsIgnoreCase(user)){
            // Runs when the previous user is non-empty and differs from the typed one, ignoring
            // case.
            existOldAccountDataToSync();
        }

        // Final copies for the callbacks: the typed user feeds both the forced password change and
        // the same-user check.
        final String sTypedUser = user;
        boolean rememberMeSelected = rememberMe;

        // OK - take the session
        AppSyncProcess.getInstance().loginWithRedirect(user, pwd, AppLogin.LoginMethod.B2C_CUSTOM, rememberMeSelected, new LoginCallback() {
            // An expired password clears the field and, after OK, opens FrmChangePassword forced
            // to change for the typed user; other failures apply extra data, reset user parameters
            // and show the generic error unless an info message appeared.
            @Override
            public void onFailure(String status, String error, LoginExtraData loginExtraData) {

                // Dismiss the previous loader
                ProgressDialog.dismissWaitingDialog();

                if (status.equals("PASSWORD_EXPIRED")){

                    // Reset password
                    txtPwd.setText("");

                    // Show message and start the form change password
                    showDialog(getString(R.string.msgPasswordExpiredChangeRequired),
                            getString(R.string.ok),
                            new MessageDialog.DialogCallback() {
                                @Override
                                public void onPositiveButton(String positiveButton) {
                                    Bundle parameters = new Bundle();
                                    parameters.putString("keyserveruser", sTypedUser);
                                    parameters.putBoolean("keyforcechange", true);
                                    showForm(FrmChangePassword.class, parameters);
                                }
                            }
                    );

                } else {
                    boolean messageShown = processLoginExtraData(loginExtraData);

                    // Reset login params
                    appLogin.resetUserParams();

                    if (!messageShown) {
                        showToast(getString(R.string.msgLoginError));
                    }
                }
            }

            // On success, a non-guest login by the last user, with a remote login type other than
            // CHECK_ALWAYS, closes without syncing; every other case syncs and closes from the
            // sync callback.
            @Override
            public void onSuccess(Login login) {

                // Dismiss the previous loader
                ProgressDialog.dismissWaitingDialog();

                // Reset the previous timeout
                appLogin.setLoginSessionTimeout(0);

                // Is needed to check the extra info
                if (login.getLoginExtraData() != null) {
                    // Login
                    LoginExtraData loginExtraData = login.getLoginExtraData();

                    // Process the extra data received from the login
                    processLoginExtraData(loginExtraData);
                }

                // Same user as the last logged one and no remote check required: no sync needed
                if (! guestLogin && appLogin.getRemoteLoginType() != AppLogin.RemoteLoginType.CHECK_ALWAYS && sTypedUser.equalsIgnoreCase(sParamLastLoggedUser)){

                    // Data don't need to be updated: lunch the main form
                    closeAndReturnData(true, false);
                } else {

                    // ------------------------------------------------------------
                    // Data must be updated or it is first login with another user
                    // ------------------------------------------------------------

                    // Update the data
                    if (AppSyncProcess.getInstance().syncData(
                            FrmLogin.this,
                            new SyncDataCallback() {
                                // Full-data flag from the sync is passed on to the caller.
                                @Override
                                public void onSuccess(boolean isAllData, boolean hasUpdatedData, int insertedRecordsCount, int updatedRecordsCount, DataChanged dataChanged) {
                                    // Data was updated successfully: lunch the main form
                                    closeAndReturnData(true, isAllData);
                                }

                                @Override
                                public void onFailure() {
                                    // Impossible to update: lunch the main form
                                    closeAndReturnData(true, false);
                                }
                            })) {
                        // Show Dialog
                        showSyncDialog();
                    }
                }
            }
        });
	}

	/**
	 * Shared social login for Google, Facebook and Microsoft: the provider name and token or ID
	 * token are sent with the username, and success always triggers a data sync before closing.
	 */
	final void socialLogin(String username, String socialMethod, String extraText, HashMap<String, String> msExtraParams) {
        hideKeyboard(txtUser);
        // The loader opens before the request, and each callback below dismisses it.
        ProgressDialog.showWaitingDialog(FrmLogin.this);

        // Application Class pointer
        final AppLogin appLogin = AppLogin.getInstance();

        // LAST LOGGED USR
        String sParamLastLoggedUser = appLogin.getLastLoggedServerUser();

        // Hides the extra link during the request; server extras may restore it.
        lblExtraButtonCH.setVisibility(View.INVISIBLE);

        // LAST LOGGED USR DIFFERENT FROM THE NEW ONE
        if (!sParamLastLoggedUser.equals("") && !sParamLastLoggedUser.equalsIgnoreCase(username)){
            // Same user-change check as customLogin, comparing the social username with the last
            // user.
            existOldAccountDataToSync();
        }

        // Login social
        AppSyncProcess.getInstance().loginSocialWithRedirect(username, socialMethod, extraText, msExtraParams, new LoginCallback() {
            @Override
            public void onFailure(String status, String error, LoginExtraData loginExtraData) {

                // Dismiss the previous loader
                ProgressDialog.dismissWaitingDialog();

                // On failure, server extras are applied first, and the generic error toast appears
                // only if no info message was shown.
                boolean messageShown = processLoginExtraData(loginExtraData);

                // Reset login params
                appLogin.resetUserParams();

                if (! messageShown) {
                    showToast(getString(R.string.msgLoginError));
                }
			}

			// Unlike customLogin, social success never skips the sync for a returning user.
			@Override
			public void onSuccess(Login login) {

                // Dismiss the previous loader
                ProgressDialog.dismissWaitingDialog();

                // Reset the previous timeout
                appLogin.setLoginSessionTimeout(0);

                // Is needed to check the extra info
                if (login.getLoginExtraData() != null) {
                    // Login
                    LoginExtraData loginExtraData = login.getLoginExtraData();

                    // Process the extra data received from the login
                    processLoginExtraData(loginExtraData);
                }

                // ------------------------------------------------------------
                // Data must be updated or it is first login with another user
                // ------------------------------------------------------------

                // Update the data
                if (AppSyncProcess.getInstance().syncData(
                        FrmLogin.this,
                        new SyncDataCallback() {
                            @Override
                            public void onSuccess(boolean isAllData, boolean hasUpdatedData, int insertedRecordsCount, int updatedRecordsCount, DataChanged dataChanged) {
                                // Data was updated successfully: lunch the main form
                                closeAndReturnData(true, isAllData);
                            }

                            @Override
                            public void onFailure() {
                                // Impossible to update: lunch the main form
                                closeAndReturnData(true, false);
                            }
                        })) {
                    // Show Dialog
                    showSyncDialog();
                }
            }
		});

	}

	/**
	 * Packs both flags under the RETURN_ keys, sets the result as RESULT_OK even when not logged
	 * in, and finishes.
	 */
	private void closeAndReturnData(boolean isLoggedIn, boolean isAllData){
		
		Bundle returnData = new Bundle();
		returnData.putBoolean(RETURN_LOGGEDIN, isLoggedIn);
		returnData.putBoolean(RETURN_SYNCALLDATA, isAllData);
		
		Intent returnIntent = new Intent();
		returnIntent.putExtras(returnData);
		// The result must be set before finish so the caller receives it.
		setFrmResult(Activity.RESULT_OK, returnIntent);
		finish();
	}
	

    /**
     * Reports whether any answers-group records are stored locally, by checking for a count above
     * zero.
     */
    private boolean existOldAccountDataToSync(){

		int recordsCount = AppDb.getInstance().getDAOFactory().getDAOAnswersGroups().getRecordCount();

		return recordsCount > 0;
	}

	// Keyhash and reverse uri generator
    private void testMsSignature() {
        // Sig
        String packageName = getPackageName();
        // Builds and logs the msauth redirect URI for this package from the Base64 SHA digest of
        // its first signing certificate.
        Logger.d(TAG, "testMsSignature packageName: " + packageName);
        Signature[] signatures = null;
        try {
            signatures = getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            // Only the first signature is hashed; an empty array logs nothing.
            if (signatures.length > 0) {
                Signature sig = signatures[0];
                final MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(sig.toByteArray());
                // NO_WRAP keeps the Base64 hash on one line so it can serve as a URI path segment.
                final String key = Base64.encodeToString(md.digest(), Base64.NO_WRAP);
                Logger.d(TAG, "testMsSignature: " + key);
                Uri.Builder builder = new Uri.Builder();
                builder.scheme("msauth").authority(packageName).appendPath(key);
                String reverseUri = builder.build().toString();
                Logger.d(TAG, "testMsSignature reverseUri: " + reverseUri);
            }
        } catch (Exception e) {
            Logger.e(TAG, "testMsSignature", e);
        }
    }

}
