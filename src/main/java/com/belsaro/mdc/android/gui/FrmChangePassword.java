/*
 * A password-change screen. onCreate reads the server user and the force-change and force-close
 * flags from the Intent extras, hides the header items except the about logo, and wires the
 * confirm button to changePassword. changePassword validates the three fields through check, then
 * passes the trimmed old and new passwords to AppSyncProcess. Its callback shows a toast for each
 * failure case, or on success calls closeDoneAndReturnData. mForceChange decides what back does,
 * and mForceClose decides whether success ends in a dialog that closes every activity or in an OK
 * result for the caller.
 */
package com.belsaro.mdc.android.gui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.belsaro.android.lib.gui.helper.color.ColorHelper;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.fancybuttons.FancyButton;
import com.belsaro.mdc.android.app.AppSyncProcess;
import com.belsaro.mdc.android.app.callback.syncprocess.ChangePasswordCallback;
import com.belsaro.mdc.android.gui.dialog.MessageDialog;
import com.belsaro.mdc.android.gui.frmmodel.FrmModel;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.os.MUiThread;

@SuppressWarnings("unused")
public class FrmChangePassword extends FrmModel {

	public final static String RETURN_PASSORD_CHANGED = "keyreturnpasswordchanged";
	public final static String EXTRA_SERVER_USER = "keyserveruser";
	public final static String EXTRA_FORCE_CHANGE = "keyforcechange";
	public final static String EXTRA_FORCE_CLOSE = "keyforceclose";

	private TextInputLayout txtOldPwdIL = null, txtNewPwdIL = null, txtNewPwdCheckIL = null;
	private EditText txtOldPwd = null, txtNewPwd = null, txtNewPwdCheck = null;
	private TextView txtMessage = null;
	private FancyButton btnConfirm = null;
	private String mServerUser = "";
	private boolean mForceChange = false, mForceClose = false;

	/** Constants */
	public final static int REQUEST_CODE = 1839;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frm_change_password);

		
		// Apply the color to some UI elements
		ColorHelper.applyAccentColor(getRootView(), getResources().getColor(R.color.signInSignUpTextColor));

		// Get the server user and the force change / force close options from the Intent extras
		try {
			Bundle extras = getIntent().getExtras();
			// If the Intent has no extras, getExtras returns null and the next line throws; the
			// empty catch then leaves the field defaults (empty user, both flags false). A missing
			// user key yields null rather than an empty string.
			mServerUser = extras.getString(EXTRA_SERVER_USER);
			mForceChange = extras.getBoolean(EXTRA_FORCE_CHANGE);
			mForceClose = extras.getBoolean(EXTRA_FORCE_CLOSE);
		} catch (Exception e) {
			
		}

		ImageView headerIcon = (ImageView) findViewById(R.id.headerIcon);
		headerIcon.setVisibility(View.GONE);
		ImageView headerLogoAbout = (ImageView) findViewById(R.id.headerLogoAbout);
		headerLogoAbout.setVisibility(View.GONE);
		ImageView headerLogoLogin = (ImageView) findViewById(R.id.headerLogoLogin);
		headerLogoLogin.setVisibility(View.GONE);
		TextView headerText = (TextView) findViewById(R.id.headerText);
		headerText.setVisibility(View.GONE);

		// All four header items are hidden first, then only the about logo is shown again.
		headerLogoAbout.setVisibility(View.VISIBLE);

		txtOldPwdIL = findViewById(R.id.txtOldPwdIL);
		txtNewPwdIL = findViewById(R.id.txtNewPwdIL);
		txtNewPwdCheckIL = findViewById(R.id.txtNewPwdCheckIL);


		txtOldPwd = findViewById(R.id.txtOldPwd);
		txtNewPwd = findViewById(R.id.txtNewPwd);
		txtNewPwdCheck = findViewById(R.id.txtNewPwdCheck);
		txtMessage = findViewById(R.id.txtMessage);
		txtMessage.setText("");

		btnConfirm = findViewById(R.id.btnConfirm);
		btnConfirm.setOnClickListener(v -> changePassword());
	}

	@Override
	public void onBackPressed() {
		// When the change is forced, returning to the caller is not allowed, so back closes every
		// activity instead of just this one.
		if(mForceChange) {
			closeAllActivities();
		} else {
			finish();
		}
	}

	private void message (final String message){
		// Posted to the main thread so the text can be set from sync callbacks that may run on
		// another thread.
		MUiThread.runOnMainThread(() -> txtMessage.setText(message));
	}

	private void message (int resId){
		try {
			message(getString(resId));
		} catch (Exception e) {
			Logger.e(e);
		}
	}
	
	private void hideKeyboard(View view){
		try {
			InputMethodManager iMM = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			iMM.hideSoftInputFromWindow(view.getWindowToken(), 0);
		} catch (Exception e) {	}
	}

	
	/**
	 * Checks the trimmed fields in order: old password, new password, confirmation, then equality.
	 * The first failure focuses that field, sets its error and returns false. For example, old
	 * "abc", new "x1" and confirm "x2" pass the three empty checks and fail on equality with
	 * msgInvalidValue on the confirmation field.
	 */
	private boolean check(){

		String pwdOld  = StringUtils.trim(txtOldPwd.getText().toString());
		String pwdNew = StringUtils.trim(txtNewPwd.getText().toString());
		String pwdNewCheck = StringUtils.trim(txtNewPwdCheck.getText().toString());

		if(pwdOld.isEmpty()) {
			txtOldPwd.requestFocus();
			txtOldPwd.setError(getString(R.string.msgValueRequired));
			return false;
		}

		if(pwdNew.isEmpty()) {
			txtNewPwd.requestFocus();
			txtNewPwd.setError(getString(R.string.msgValueRequired));
			return false;
		}

		if(pwdNewCheck.isEmpty()) {
			txtNewPwdCheck.requestFocus();
			txtNewPwdCheck.setError(getString(R.string.msgValueRequired));
			return false;
		}

		// Check if the confirm password is equals to the new password
		if(!pwdNewCheck.equals(pwdNew)) {
			txtNewPwdCheck.requestFocus();
			txtNewPwdCheck.setError(getString(R.string.msgInvalidValue));
			return false;
		}

		return true;
	}

	
	private void changePassword(){

		hideKeyboard(txtOldPwd);

		// Disable the confirm button
		btnConfirm.setEnabled(false);

		// The button is disabled before validation to block repeated taps while a request is
		// pending. It is enabled again in both callbacks, or at the else branch when validation
		// fails.
		if(check()){

			// Get the passwords
			String pwdOld  = StringUtils.trim(txtOldPwd.getText().toString());
			String pwdNew = StringUtils.trim(txtNewPwd.getText().toString());
			
			// The passwords are read and trimmed the same way check did, so the values sent are
			// the ones that were validated.
			AppSyncProcess.getInstance().changePassword(mServerUser, pwdOld, pwdNew, new ChangePasswordCallback() {

				@Override
				public void onSuccess() {
					// Password changed - Return
					btnConfirm.setEnabled(true);
					closeDoneAndReturnData();
				}

				@Override
				public void onFailure(String errorCode, String errorMessage) {
					
					btnConfirm.setEnabled(true);

					// Two known codes map to local messages. PASSWORD_TOO_WEAK shows the server
					// text as is. Any other code shows the server text when it is non-empty, else
					// the generic change-password error.
					switch (errorCode) {

					case "USER_NOT_EXISTS":
						showToast(R.string.msgChangePwdUSerNotExists);
						break;

					case "INVALID_AUTH":
						showToast(R.string.msgChangePwdInvalidAuth);
						break;

					case "PASSWORD_TOO_WEAK":
						showToast(errorMessage);
						break;

					default:
						if (errorMessage != null && !errorMessage.isEmpty()) {
							showToast(errorMessage);
						} else {
							showToast(R.string.msgChangePwdErr);
						}
					}
				}
			});
		}else{
			btnConfirm.setEnabled(true);
		}
	}

	@Override
	protected boolean isAutoSyncForm() {
		return false;
	}

	private void closeDoneAndReturnData(){

		// If required force close all the activities
		if (mForceClose){

			String msg = getString(R.string.msgPasswordChangeDoneRestartRequired);
			// Every activity is closed only when the dialog's positive button is pressed, so the
			// user must acknowledge that a restart is required.
			showDialog(msg,  getString(R.string.ok), new MessageDialog.DialogCallback() {

				@Override
				public void onPositiveButton(String selectedValue) {
					closeAllActivities();
				}
			});

		} else {

			//	Notify to the user
			showToast(R.string.msgChangePwdDone);
			//	Return to the caller activity
			Bundle bundle = new Bundle();
			// The caller reads this key from the result extras to learn that the password was
			// changed.
			bundle.putBoolean(RETURN_PASSORD_CHANGED, true);

			// Send response
			Intent intent = new Intent();
			intent.putExtras(bundle);
			setFrmResult(Activity.RESULT_OK, intent);
			finish();	

		}
	}
}
