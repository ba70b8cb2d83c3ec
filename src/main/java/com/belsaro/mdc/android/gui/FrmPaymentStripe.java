/*
 * Runs one card payment from start to end. onCreate reads the amount, currency and customer from
 * the extras and checks the two config keys and the amount. It then asks MdcStripe to create the
 * customer, lists the saved cards it returns and requests a payment intent, and Pay is enabled
 * only once that request succeeds. pay() hands MdcStripe either the tag of the chosen saved card
 * or card params built by readCard, and the outcome comes back through onActivityResultEvent. Each
 * way of closing the form goes through finishWithResult, and mFinished lets that run once.
 */
package com.belsaro.mdc.android.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belsaro.android.lib.util.NumberUtils;
import com.belsaro.mdc.android.advancedfeatures.payment.Payment;
import com.belsaro.mdc.android.advancedfeatures.payment.stripe.MdcStripe;
import com.belsaro.mdc.android.advancedfeatures.payment.stripe.callback.StripeCreateCustomerCallback;
import com.belsaro.mdc.android.advancedfeatures.payment.stripe.callback.StripePaymentIntentCallback;
import com.belsaro.mdc.android.advancedfeatures.payment.stripe.model.PaymentCard;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.gui.frmmodel.FrmModel;
import com.belsaro.mdc.android.log.Logger;
import com.google.gson.JsonObject;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.PaymentIntentResult;
import com.stripe.android.model.PaymentIntent;
import com.stripe.android.model.PaymentMethodCreateParams;
import com.stripe.android.model.StripeIntent;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

/**
 * Stripe payment form (JSMPayment.payWithStripe). Input extras Payment.FRM_IN_*: customer name, surname and
 * e-mail, amount in cents, currency, transaction id. It creates the customer and a payment intent on the
 * payments server ("goal_paymentsurl") through MdcStripe, lets the user pick a saved card or type a new one,
 * and confirms the payment with the Stripe SDK ("goal_paymentsstripepublickey").
 * <p>
 * It always returns Payment.FRM_OUT_PAYMENT_RESULT_CODE (Payment.RES_CODE_*, 0 = paid), the transaction id
 * (the payment intent id once created), the gateway ("stripe") and a JSON of the outcome
 * (FRM_OUT_PAYMENT_RESULT_DATA: status, message, amount, currency). RESULT_OK only when paid.
 */
public class FrmPaymentStripe extends FrmModel {

    private static final String TAG = "FRM_PAYMENT_STRIPE";

    /**
     * Saved-card radios get generated ids and the new-card radio has its own layout id, so the
     * checked id equals this value only when no radio is checked.
     */
    private static final int NEW_CARD_ID = View.NO_ID;

    private MdcStripe mMdcStripe;

    /**
     * The caller's id, returned as the transaction id unless a payment intent id has been
     * recorded.
     */
    private String mTransactionId;
    /**
     * Amount in the smallest currency unit, e.g. 1250 for 12.50.
     */
    private long mAmountCent;
    private String mCurrency;
    /**
     * Set only when a confirm result arrives; from then on it replaces mTransactionId in the
     * result extras and is added to the JSON.
     */
    private String mPaymentIntentId;
    /**
     * Becomes true only after getPaymentIntent succeeds; pay() does nothing before that.
     */
    private boolean mIntentReady;
    /**
     * True from the start of a confirm until finishWithResult; it blocks a second pay() and back,
     * and it gates onActivityResultEvent.
     */
    private boolean mPaying;
    /**
     * Makes finishWithResult run once, so a callback arriving after the form has closed adds no
     * second result.
     */
    private boolean mFinished;

    private TextView mTxtAmount;
    private TextView mTxtMessage;
    private ProgressBar mPrgPayment;
    private RadioGroup mRgCards;
    private View mLlNewCard;
    private EditText mTxtCardNumber;
    private EditText mTxtCardExpMonth;
    private EditText mTxtCardExpYear;
    private EditText mTxtCardCvc;
    private Button mBtnPay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frm_payment_stripe);
        setTitle(getString(R.string.devappPaymentTitle));

        mTxtAmount = findViewById(R.id.txtPaymentAmount);
        mTxtMessage = findViewById(R.id.txtPaymentMessage);
        mPrgPayment = findViewById(R.id.prgPayment);
        mRgCards = findViewById(R.id.rgPaymentCards);
        mLlNewCard = findViewById(R.id.llPaymentNewCard);
        mTxtCardNumber = findViewById(R.id.txtCardNumber);
        mTxtCardExpMonth = findViewById(R.id.txtCardExpMonth);
        mTxtCardExpYear = findViewById(R.id.txtCardExpYear);
        mTxtCardCvc = findViewById(R.id.txtCardCvc);
        mBtnPay = findViewById(R.id.btnPay);
        Button btnCancel = findViewById(R.id.btnPaymentCancel);

        // Pay stays off until the payment intent exists; createPaymentIntent's success turns it
        // on.
        mBtnPay.setEnabled(false);
        mBtnPay.setOnClickListener(v -> pay());
        // Cancel takes the same path as back, so it is ignored while paying and otherwise ends the
        // form with RES_CODE_EXIT.
        btnCancel.setOnClickListener(v -> onBackPressed());
        // The new-card fields show only while the new-card radio is checked; showCards checks a
        // radio once the list is loaded, which fires this listener.
        mRgCards.setOnCheckedChangeListener((group, checkedId) ->
                mLlNewCard.setVisibility(checkedId == R.id.rbPaymentNewCard ? View.VISIBLE : View.GONE));

        // Without extras an empty Bundle supplies the defaults: amount 0, which the check below
        // rejects, and currency "EUR".
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        mTransactionId = extras.getString(Payment.FRM_IN_TRANSACTION_ID);
        mAmountCent = extras.getLong(Payment.FRM_IN_KEY_AMOUNT_CENT, 0);
        // getString with a default also returns "EUR" when the key holds null, so mCurrency is
        // never null afterwards.
        mCurrency = extras.getString(Payment.FRM_IN_KEY_CURRENCY, "EUR");
        String name = extras.getString(Payment.FRM_IN_KEY_CUSTOMER_NAME, "");
        String surname = extras.getString(Payment.FRM_IN_KEY_CUSTOMER_SURNAME, "");
        String email = extras.getString(Payment.FRM_IN_KEY_CUSTOMER_EMAIL, "");

        mTxtAmount.setText(formatAmount(mAmountCent, mCurrency));

        // Both the payments server URL and the Stripe public key must be non-blank; if either is
        // blank nothing is sent and the form closes with RES_CODE_CONFIGURATION.
        if (AppConfig.getInstance().getStringValue("goal_paymentsurl").trim().isEmpty()
                || AppConfig.getInstance().getStringValue("goal_paymentsstripepublickey").trim().isEmpty()) {
            finishWithResult(Payment.RES_CODE_CONFIGURATION, getString(R.string.devappPaymentNotConfigured));
            return;
        }
        // Zero or negative cents, which includes a missing amount extra, close the form with the
        // same configuration code but the invalid-amount message.
        if (mAmountCent <= 0) {
            finishWithResult(Payment.RES_CODE_CONFIGURATION, getString(R.string.devappPaymentInvalidAmount));
            return;
        }

        // mMdcStripe stays null on the early exits above, and onActivityResultEvent checks for
        // that.
        mMdcStripe = new MdcStripe(this);
        // showProgress also disables Pay while the customer and the intent are being created.
        showProgress(getString(R.string.devappPaymentPreparing));
        mMdcStripe.createCustomer(name, surname, email, new StripeCreateCustomerCallback() {
            @Override
            public void onSuccess(List<PaymentCard> cards) {
                // Cards are listed before the intent is requested, so the user can pick one while
                // the request runs; Pay stays disabled until it succeeds.
                showCards(cards);
                createPaymentIntent();
            }

            @Override
            public void onFailure(String errorMessage) {
                Logger.e(TAG, "createCustomer: " + errorMessage);
                // A failed customer creation ends the form without any intent being requested.
                finishWithResult(Payment.RES_CODE_CREATE_CUSTOMER_FAILED, errorMessage);
            }
        });
    }

    /**
     * Called only from the customer success callback; it sends the amount, the currency and the
     * caller's transaction id.
     */
    private void createPaymentIntent() {
        mMdcStripe.getPaymentIntent(mAmountCent, mCurrency, mTransactionId, new StripePaymentIntentCallback() {
            @Override
            public void onSuccess() {
                // The flag is set first so a tap on the Pay button enabled two lines below passes
                // the check in pay(); hideProgress clears the status message.
                mIntentReady = true;
                hideProgress();
                mBtnPay.setEnabled(true);
            }

            @Override
            public void onFailure(String errorMessage) {
                Logger.e(TAG, "getPaymentIntent: " + errorMessage);
                // A failed intent request closes the form as RES_CODE_CREATE_TRANSACTION_FAILED,
                // and the user never reaches card entry.
                finishWithResult(Payment.RES_CODE_CREATE_TRANSACTION_FAILED, errorMessage);
            }
        });
    }

    /**
     * Each saved card becomes a radio inserted at positions 0, 1, 2 and so on, ahead of the
     * layout's own children. With two cards the order is card A, card B, then the new-card option.
     */
    private void showCards(List<PaymentCard> cards) {
        if (cards != null) {
            int index = 0;
            for (PaymentCard card : cards) {
                RadioButton rb = new RadioButton(this);
                // A generated id lets pay() find the radio again with findViewById and keeps it
                // different from NEW_CARD_ID.
                rb.setId(View.generateViewId());
                // The card id is stored as the tag; pay() reads it back to pay with this saved
                // card.
                rb.setTag(card.getId());
                rb.setText(card.toString());
                // The brand is lowercased with Locale.ROOT to form the key into METHODS_RESOURCES;
                // a null brand or a brand with no entry gets no icon.
                Integer icon = card.getBrand() != null ? Payment.METHODS_RESOURCES.get(card.getBrand().toLowerCase(Locale.ROOT)) : null;
                if (icon != null) {
                    rb.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
                }
                mRgCards.addView(rb, index++);
            }
            // The first saved card is preselected; a null or empty list falls through to the
            // new-card radio, which shows the card fields.
            if (index > 0) {
                mRgCards.check(mRgCards.getChildAt(0).getId());
                return;
            }
        }
        mRgCards.check(R.id.rbPaymentNewCard);
    }

    /** Confirms the payment with the chosen saved card or the card typed in. */
    private void pay() {
        // Taps before the intent is ready, or while a confirm runs, are ignored; this covers the
        // time between a tap and the button being disabled.
        if (!mIntentReady || mPaying) {
            return;
        }
        try {
            int checkedId = mRgCards.getCheckedRadioButtonId();
            // A checked view with a String tag is a saved card. The new-card radio has no tag, so
            // it and the case where nothing is checked both take the typed-card branch.
            View checked = checkedId != NEW_CARD_ID ? findViewById(checkedId) : null;
            if (checked != null && checked.getTag() instanceof String) {
                // mPaying is set before the call so back, and a second tap, are blocked until the
                // result arrives.
                mPaying = true;
                showProgress(getString(R.string.devappPaymentConfirming));
                mMdcStripe.pay((String) checked.getTag());
            } else {
                PaymentMethodCreateParams.Card card = readCard();
                // An invalid typed card only shows a message. mPaying stays false, so the user can
                // correct the fields and tap Pay again.
                if (card == null) {
                    mTxtMessage.setText(R.string.devappPaymentInvalidCard);
                    return;
                }
                mPaying = true;
                showProgress(getString(R.string.devappPaymentConfirming));
                mMdcStripe.pay(PaymentMethodCreateParams.create(card));
            }
        } catch (Exception e) {
            Logger.e(e);
            finishWithResult(Payment.RES_CODE_PAYMENT_FAILED, e.getMessage());
        }
    }

    private PaymentMethodCreateParams.Card readCard() {
        // Spaces are removed, so "4242 4242 4242 4242" becomes 16 digits.
        String number = mTxtCardNumber.getText().toString().replace(" ", "");
        // 0 is the fallback value here, and the range check below rejects it.
        int month = NumberUtils.convertStringToInteger(mTxtCardExpMonth.getText().toString().trim(), 0);
        int year = NumberUtils.convertStringToInteger(mTxtCardExpYear.getText().toString().trim(), 0);
        String cvc = mTxtCardCvc.getText().toString().trim();
        // The typed card needs at least 12 number characters, a month from 1 to 12, a year above 0
        // and a CVC of at least 3 characters; otherwise the result is null.
        if (number.length() < 12 || month < 1 || month > 12 || year <= 0 || cvc.length() < 3) {
            return null;
        }
        // Two-digit years count from 2000: "27" becomes 2027, while "2027" is kept as it is.
        if (year < 100) {
            year += 2000;
        }
        return new PaymentMethodCreateParams.Card.Builder()
                .setNumber(number)
                .setExpiryMonth(month)
                .setExpiryYear(year)
                .setCvc(cvc)
                .build();
    }

    @Override
    protected void onActivityResultEvent(int requestCode, int resultCode, Intent data) {
        super.onActivityResultEvent(requestCode, resultCode, data);
        // Results are ignored unless a confirm is running, for example a result arriving after an
        // early configuration exit left mMdcStripe null.
        if (mMdcStripe == null || !mPaying) {
            return;
        }
        try {
            // MdcStripe.onPaymentResult receives the request code and the data, and reports the
            // confirmed intent, or an error, to the callback below.
            mMdcStripe.onPaymentResult(requestCode, data, new ApiResultCallback<PaymentIntentResult>() {
                @Override
                public void onSuccess(PaymentIntentResult result) {
                    PaymentIntent intent = result.getIntent();
                    // The intent id is recorded before finishing, so finishWithResult returns it
                    // instead of the caller's id, for a failure as well as a success.
                    mPaymentIntentId = intent.getId();
                    // Only Succeeded counts as paid. Any other status is a failure whose message
                    // is the intent's last payment error, or the status name when there is none.
                    if (intent.getStatus() == StripeIntent.Status.Succeeded) {
                        finishWithResult(Payment.RES_CODE_SUCCEDED, intent.getStatus().toString());
                    } else {
                        String message = intent.getLastPaymentError() != null ? intent.getLastPaymentError().getMessage() : null;
                        finishWithResult(Payment.RES_CODE_PAYMENT_FAILED,
                                message != null ? message : String.valueOf(intent.getStatus()));
                    }
                }

                @Override
                public void onError(Exception e) {
                    Logger.e(TAG, "payment", e);
                    // An SDK error closes the form as a failed payment, with the exception message
                    // as the outcome text.
                    finishWithResult(Payment.RES_CODE_PAYMENT_FAILED, e.getMessage());
                }
            });
        } catch (Exception e) {
            Logger.e(e);
            finishWithResult(Payment.RES_CODE_PAYMENT_FAILED, e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        if (mPaying) {
            // The payment is being confirmed: its answer closes the form
            return;
        }
        // super.onBackPressed is not called; the form closes through finishWithResult with
        // RES_CODE_EXIT and the aborted message.
        finishWithResult(Payment.RES_CODE_EXIT, getString(R.string.devappPaymentAborted));
    }

    private void finishWithResult(int resultCode, String message) {
        if (mFinished) {
            return;
        }
        mFinished = true;
        // Cleared so that any later activity result is dropped by onActivityResultEvent instead of
        // reaching MdcStripe.
        mPaying = false;
        Logger.d(TAG, "payment result " + resultCode + " " + message);

        // The JSON carries resultCode, message ("" when null), amount in cents and currency, and
        // paymentIntentId only once an intent result has been seen.
        JsonObject result = new JsonObject();
        result.addProperty("resultCode", resultCode);
        result.addProperty("message", message != null ? message : "");
        result.addProperty("amount", mAmountCent);
        result.addProperty("currency", mCurrency);
        if (mPaymentIntentId != null) {
            result.addProperty("paymentIntentId", mPaymentIntentId);
        }

        Intent data = new Intent();
        data.putExtra(Payment.FRM_OUT_PAYMENT_RESULT_CODE, resultCode);
        // Prefers the payment intent id; before any confirm result the caller's transaction id
        // goes back unchanged.
        data.putExtra(Payment.FRM_OUT_PAYMENT_TRANSACTION_ID, mPaymentIntentId != null ? mPaymentIntentId : mTransactionId);
        data.putExtra(Payment.FRM_OUT_PAYMENT_GATEWAY, Payment.GATEWAY_STRIPE);
        data.putExtra(Payment.FRM_OUT_PAYMENT_RESULT_DATA, result.toString());
        // RESULT_OK only for RES_CODE_SUCCEDED. Every other code, exit included, uses
        // RESULT_CANCELED with the same extras, so callers read the outcome from the data.
        setFrmResult(resultCode == Payment.RES_CODE_SUCCEDED ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        finish();
    }

    /**
     * Besides showing the spinner and the text, it disables Pay; hideProgress does not enable it
     * again, so callers must do that themselves.
     */
    private void showProgress(String message) {
        mPrgPayment.setVisibility(View.VISIBLE);
        mTxtMessage.setText(message);
        mBtnPay.setEnabled(false);
    }

    private void hideProgress() {
        mPrgPayment.setVisibility(View.GONE);
        mTxtMessage.setText("");
    }

    /**
     * Formats with the device locale's currency format; for example 1250 with "eur" sets the
     * currency EUR and formats 12.50.
     */
    private static String formatAmount(long amountCent, String currency) {
        try {
            NumberFormat nf = NumberFormat.getCurrencyInstance();
            nf.setCurrency(Currency.getInstance(currency.toUpperCase(Locale.ROOT)));
            return nf.format(amountCent / 100.0);
        } catch (Exception e) {
            // Used when Currency does not know the code: 1250 then gives "12.50 " followed by the
            // code exactly as given.
            return String.format(Locale.ROOT, "%.2f %s", amountCent / 100.0, currency);
        }
    }

    @Override
    protected boolean isAutoSyncForm() {
        return false;
    }
}
