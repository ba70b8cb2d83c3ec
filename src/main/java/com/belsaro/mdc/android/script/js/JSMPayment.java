package com.belsaro.mdc.android.script.js;

import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.gui.FrmPaymentStripe;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.dialog.MessageDialog;
import com.belsaro.mdc.android.gui.dialog.progressdialog.ProgressDialog;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.script.core.JSEvaluator;
import com.belsaro.mdc.android.script.event.JSMEventListener;

import org.apache.commons.lang3.StringUtils;

/**
 * JavaScript bridge that opens the Stripe payment form for the logged user.
 */
public class JSMPayment extends AJSM {

	public JSMPayment(JSEvaluator jsEvaluator, FrmMdcApp frmMdcApp, JSMEventListener jsmEventListener) {
		super(jsEvaluator, frmMdcApp, jsmEventListener);
	}

	/**
	 * use stripe gateway to send payment
	 *
	 * @param transactionId    transaction id to request/refund/void a payment - OPTIONAL (can be null)
	 * @param amountCent       purchase amount in cent
	 * @param currency         currency, example: EUR
	 */
	@JavascriptInterface
	public void payWithStripe(String transactionId, long amountCent, String currency) {
		// retrive customer data (logged user)
		AppLogin.UserParams userParams = AppLogin.getInstance().getUserParams();
		String email = userParams.getEmail();
		if(StringUtils.isEmpty(email)) {
			// Falls back to the server user name when the account has no email.
			email = userParams.getServerUser();
		}

		// show stripe payment
		Bundle intentBundle = new Bundle();
		// Null transactionId is allowed and passed through for a new payment.
		intentBundle.putString("FRM_IN_TRANSACTION_ID", transactionId);
		intentBundle.putString("FRM_IN_KEY_CUSTOMER_NAME", userParams.getName());
		intentBundle.putString("FRM_IN_KEY_CUSTOMER_SURNAME", userParams.getSurname());
		intentBundle.putString("FRM_IN_KEY_CUSTOMER_EMAIL", email);
		// The amount is in the smallest currency unit, e.g. 1250 with EUR is 12.50 euro.
		intentBundle.putLong("FRM_IN_KEY_AMOUNT_CENT", amountCent);
		intentBundle.putString("FRM_IN_KEY_CURRENCY", currency);

		// 12950 is the request code with which the form's result is returned to the app.
		this.getFrmMdcApp().showForm(FrmPaymentStripe.class, 12950, intentBundle, true, false, null);
	}

	/** Hide waiting dialog */
	private void hideWaitingDialog() {
		ProgressDialog.dismissWaitingDialog();
	}

	/** Show waiting dialog */
	private void showWaitingDialog() {
		ProgressDialog.showWaitingDialog(getFrmMdcApp());
	}

	/**
	 * Show message
	 * @param showType 1 - message dialog, 2 - toast
	 * @param message message to show
	 */
	private void showMessage(int showType, String message) {
		// Only 1 and 2 show anything; other values are ignored.
		if (showType == 1) {
			// Show Message Dialog
			MessageDialog.showDialog(getFrmMdcApp(), "", message, getResources().getString(R.string.ok), "", "", 0, 0, null);
		}
		else if (showType == 2) {
			// Show Toast
			try {
				// Failures to show the toast are ignored on purpose so that message display cannot
				// throw.
				getFrmMdcApp().showToast(message);
			}
			catch (Exception e) {
				// do nothing
			}
		}
	}
	
	public final static String getName() {
		return "JSMPayment";
	}

}
