/*
 * Asks for an email address and requests a password reset for it. The address is checked against a
 * regex, and if it is valid, ServiceUtilClient sends the request to the server URL and area from
 * AppLogin, with the device language. The service callbacks pass their result through showMessage
 * into an MHandler, which shows a toast or sets the in-dialog text and can dismiss the dialog. The
 * mCanClick flag stops both buttons while a request is in progress. show() must run before the
 * handler or isShowing() touch txtMessage or dialog.
 */
package com.belsaro.mdc.android.gui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.belsaro.android.lib.gui.dialog.CustomDialog;
import com.belsaro.android.lib.gui.dialog.CustomDialogBuilder;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.advancedfeatures.serviceutil.PasswordRecoverMessage;
import com.belsaro.mdc.android.advancedfeatures.serviceutil.ServiceUtilClient;
import com.belsaro.mdc.android.advancedfeatures.serviceutil.ServiceUtilClientMessageCallback;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.frmmodel.FrmModel;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.os.MHandler;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RecoverPasswordDialog {

	private FrmModel frmModel = null;
	private LayoutInflater inflater = null;
	private EditText txtUser = null;
	private TextView txtMessage = null;
	private CustomDialog dialog = null;
	/**
	 * Uses arg1 as a show-as-toast flag and arg2 as a dismiss-after flag; showMessage sets both.
	 */
	private MHandler mMessageHandler = null;
	/**
	 * Cleared while a recover request is pending, so both button handlers ignore taps.
	 */
	private boolean mCanClick = true;
	
	
	public RecoverPasswordDialog(FrmModel frmModel) {
		this.frmModel = frmModel;
        inflater = (LayoutInflater)frmModel.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMessageHandler = new MHandler() {
            @Override
            public void handleMessage(Message msg) {
            	try {
                    String message = (String)msg.obj;
                    // Any positive value means true, as encoded by showMessage: 1 for toast, 0 for
                    // the message TextView.
                    boolean toastMessage = (msg.arg1 > 0);
                    boolean dismiss = (msg.arg2 > 0);
                	if ( toastMessage ) {
                		frmModel.showToast(message);
                	} else {
                        (txtMessage).setText(message);
                	}
                	if ( dismiss ) {
                		RecoverPasswordDialog.this.dismiss();
                	}
                } catch (Exception e) {}
            }
        };	
	}

	
	public boolean isShowing() {
		return this.dialog.isShowing();
	}
	
	
	public void show() {
		View view = inflater.inflate(R.layout.dialog_recover_password, null);
		TextInputLayout textInputFieldIL = (TextInputLayout)view.findViewById(R.id.txtUserIL);
		textInputFieldIL.setHint(frmModel.getString(R.string.hintEnterEmail));
		
		txtUser = (EditText)view.findViewById(R.id.txtUser);
		txtUser.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		
		txtMessage = (TextView)view.findViewById(R.id.txtMessage);
		txtMessage.setText("");
		
		String title = frmModel.getString(R.string.titleRecoverPassword);
		String negative = frmModel.getString(R.string.cancel);
		String positive = frmModel.getString(R.string.recoverBtnLabel);
		
		try {
			CustomDialogBuilder dialogBuilder = new CustomDialogBuilder(frmModel);
			// Auto-dismiss is off, so an invalid email keeps the dialog open with its error, and
			// closing happens only through dismiss().
			dialogBuilder.setAutoDismiss(false);
			dialogBuilder.setCancelable(false);
            dialogBuilder.setAccentColor(AppGuiCustomization.getInstance().getAccentColor());
			dialogBuilder.setTitle(title);
			dialogBuilder.setView(view);
			dialogBuilder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					if ( mCanClick ) {
						negativeActionPerformed();
					}
				}
			});
			dialogBuilder.setPositiveButton(positive, false, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					if ( mCanClick ) {
						positiveActionPerformed();
					}
				}
			});
			// The shown dialog is stored here so dismiss() and isShowing() can reach it.
			this.dialog = dialogBuilder.show();
		} catch (Exception e) {
			Logger.d("RecoverPasswordDialog.show() error : " + e.getMessage());
		}
	}
	

	/**
	 * Does nothing if show() failed before assigning the dialog.
	 */
	private void dismiss() {
		if ( this.dialog != null ) {
			this.dialog.dismiss();
		}
	}
	

	public void hideKeyboard(View view) { 
		try {
	        InputMethodManager inputMethodManager = (InputMethodManager) this.frmModel.getSystemService(Context.INPUT_METHOD_SERVICE);
	        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
			
		} catch (Exception ex) {
		}
    }
	
	
	
	private boolean isValidEmail(String email) {
		Pattern pattern;
		Matcher matcher;
		String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

		boolean isValid = true;
		pattern = Pattern.compile(EMAIL_PATTERN);
		matcher = pattern.matcher(email);
		isValid = matcher.matches();
		return isValid;
	}
	
	
	private void showMessage(String message, int millis, boolean dismiss, boolean asToast) {
		Message msg = this.mMessageHandler.obtainMessage();
		msg.obj = message;
		msg.arg1 = (asToast) ? 1 : 0;
		msg.arg2 = (dismiss) ? 1 : 0;
		// A positive millis delays delivery; every call in this class passes 0, so messages go out
		// right away.
		if ( millis > 0 ) {
			this.mMessageHandler.sendMessageDelayed(msg, millis);
		} else {
			this.mMessageHandler.sendMessage(msg);
		}
	}
	
	private void canClick() {
		mCanClick = true;
	}
	
	private void cantClick() {
		mCanClick = false;
	}	
	
	
	
	
	// -- Negative action
	private void negativeActionPerformed() {
		dismiss();
	}
	
	
	
	
	
	// -- Positive action
	private void positiveActionPerformed() {
		hideKeyboard(txtUser);
		// Blocks further taps until validation fails or the request ends the dialog.
		cantClick();
		

        // -- User's email address
		String email = StringUtils.trim(txtUser.getText().toString());


		// -- Check if the email is a valid address and set a flag
		if ( isValidEmail(email) == false ) {
			
			// -- Set the error message for the email EditText
			txtUser.setError(frmModel.getString(R.string.msgErrSignupEmail));
			
			// Only the invalid-email path re-enables the buttons; the request path ends by
			// dismissing the dialog.
			canClick();
		}
        

		// -- If email is valid address
        else {

			AppLogin appLogin = AppLogin.getInstance();
			AppLogin.ConnectionParams connectionParams = appLogin.getConnectionParams();
            appLogin.getUserParams();


            // -- Build the message
			String locale = Locale.getDefault().getLanguage();
			PasswordRecoverMessage message = new PasswordRecoverMessage(locale);

            // -- Send message to reset password
			ServiceUtilClient serviceUtilClient = new ServiceUtilClient(frmModel);
			serviceUtilClient.sendPasswordRecoverMessage(connectionParams.getServerBaseUrl(), connectionParams.getServerArea(), email, message, new ServiceUtilClientMessageCallback() {
				@Override
				public void onSuccess() {
					// Success and failure both show a toast and dismiss; the exception text from
					// onFailure is not shown.
					showMessage(frmModel.getString(R.string.msgRecoverPasswordDone), 0, true, true);
				}

				@Override
				public void onFailure(String exceptioMessage) {
					showMessage(frmModel.getString(R.string.msgRecoverPasswordErrorGeneral), 0, true, true);
				}
			});
		}
	}
	
}
