/*
 * Drives a card payment in three steps: createCustomer registers the user with the payment server
 * and returns the saved cards, getPaymentIntent asks the server for a PaymentIntent for that
 * customer and builds a Stripe client, and pay confirms that intent with a new card or an existing
 * payment method id. Both server calls go through SCStripeClient, and each of their outcomes is
 * re-posted through a handler before it reaches the caller's callback. The customer data, the
 * intent's client secret and the Stripe instance are kept in fields, so the steps must run in that
 * order on one instance.
 */
package com.belsaro.mdc.android.advancedfeatures.payment.stripe;

import android.content.Intent;

import com.belsaro.mdc.android.advancedfeatures.payment.stripe.callback.StripeCreateCustomerCallback;
import com.belsaro.mdc.android.advancedfeatures.payment.stripe.callback.StripePaymentIntentCallback;
import com.belsaro.mdc.android.advancedfeatures.payment.stripe.model.PaymentCard;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.gui.frmmodel.FrmModel;
import com.belsaro.mdc.android.os.MHandler;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.PaymentIntentResult;
import com.stripe.android.Stripe;
import com.stripe.android.model.ConfirmPaymentIntentParams;
import com.stripe.android.model.PaymentIntent;
import com.stripe.android.model.PaymentMethodCreateParams;

import java.util.ArrayList;
import java.util.List;

public class MdcStripe {

    /** Server Error Getting PaymentIntent Null*/
    public static final String ERR_GET_PAYMENT_INTENT_NULL = "ERR_GET_PAYMENT_INTENT_NULL";
    /** Server Error Create Customer Null*/
    public static final String ERR_CREATE_CUSTOMER_NULL    = "ERR_CREATE_CUSTOMER_NULL";

    private FrmModel mFrmModel;
    private SCStripeClient mStripeClient;
    private MHandler mWorkerCallbackHandler;

    private String mPublishableKey = "";
    /**
     * Set by a successful createCustomer and sent as the customer by getPaymentIntent. While it is
     * null, getPaymentIntent fails through its callback instead of reaching the server.
     */
    private ModelCustomerData mCustomerData = null;
    private PaymentIntent mPaymentIntent = null;
    /**
     * Client secret of the last intent received; both pay overloads confirm against it.
     */
    private String mPaymentIntentClientSecret = "";
    /**
     * Created only in getPaymentIntent, so onPaymentResult and both pay overloads need a
     * successful getPaymentIntent first.
     */
    private Stripe mStripe;


    public MdcStripe(FrmModel frmModel) {

        mFrmModel = frmModel;
        // The server base URL and the publishable key are both read from app configuration once,
        // here, so later configuration changes don't reach this instance.
        mStripeClient = new SCStripeClient(
                AppConfig.getInstance().getStringValue("goal_paymentsurl")
        );
        mWorkerCallbackHandler = new MHandler();
        mPublishableKey = AppConfig.getInstance().getStringValue("goal_paymentsstripepublickey");
    }


    public void createCustomer(final String nome, final String cognome, final String email, final StripeCreateCustomerCallback callback) {
        mStripeClient.createCustomer(nome, cognome, email, new SCCreateCustomerCallback(){

            @Override
            public void onSuccess(final ModelCustomerData customerData) {

                // A successful reply whose body parsed to null is reported as
                // ERR_CREATE_CUSTOMER_NULL, not as success.
                if (customerData != null) {
                    mCustomerData = customerData;
                    // A null card list from the server yields an empty list, so onSuccess never
                    // receives null. Each card is copied field by field into a PaymentCard.
                    List<ModelCustomerCard> modelCards = mCustomerData.getCards();
                    List<PaymentCard> cards = new ArrayList<>();
                    if (modelCards != null) {
                        for (ModelCustomerCard modelCard : modelCards) {
                            cards.add(new PaymentCard(modelCard.getId(), modelCard.getBrand(), modelCard.getCountry(), modelCard.getExpMonth(), modelCard.getExpYear(), modelCard.getLast4()));
                        }
                    }

                    mWorkerCallbackHandler.post(() -> {
                        callback.onSuccess(cards);
                    });
                } else {
                    mWorkerCallbackHandler.post(() -> {
                        callback.onFailure(ERR_CREATE_CUSTOMER_NULL);
                    });
                }
            }

            @Override
            public void onFailure(final String message) {
                mWorkerCallbackHandler.post(() -> {
                    callback.onFailure(message);
                });
            }
        });
    }

    public void getPaymentIntent(long amount, String currency, String idRif, final StripePaymentIntentCallback callback) {
        mStripeClient.getPaymentIntent(mCustomerData, amount, currency, idRif, new SCPaymentIntentCallback() {
            @Override
            public void onSuccess(final PaymentIntent paymentIntent) {
                if (paymentIntent != null) {
                    mPaymentIntent = paymentIntent;
                    mPaymentIntentClientSecret = paymentIntent.getClientSecret();
                    // A fresh Stripe instance is built for each intent, from the app context and
                    // the configured publishable key.
                    mStripe = new Stripe(mFrmModel.getApplicationContext(), mPublishableKey);
                    mWorkerCallbackHandler.post(() -> {
                        callback.onSuccess();
                    });
                } else {
                    mWorkerCallbackHandler.post(() -> {
                        callback.onFailure(ERR_GET_PAYMENT_INTENT_NULL);
                    });
                }
            }

            @Override
            public void onFailure(String message) {
                mWorkerCallbackHandler.post(() -> {
                    callback.onFailure(message);
                });
            }
        });
    }

    public void onPaymentResult(int requestCode, Intent data, ApiResultCallback<PaymentIntentResult> callback) {
        // Hands the activity result of the confirmation started by pay to the same Stripe
        // instance, which parses it and calls back with the PaymentIntentResult.
        mStripe.onPaymentResult(requestCode, data, callback);
    }

    public void pay(PaymentMethodCreateParams params) {

        // false is the savePaymentMethod flag, so the card entered here is not saved for later
        // use. The outcome arrives later through onPaymentResult.
        ConfirmPaymentIntentParams confirmParams = ConfirmPaymentIntentParams.createWithPaymentMethodCreateParams(params, mPaymentIntentClientSecret, false);
        mStripe.confirmPayment(mFrmModel, confirmParams);
    }

    public void pay(String paymentId) {

        // Confirms the current intent with a payment method that already exists, identified only
        // by its id.
        ConfirmPaymentIntentParams confirmParams = ConfirmPaymentIntentParams.createWithPaymentMethodId(paymentId, mPaymentIntentClientSecret);
        mStripe.confirmPayment(mFrmModel, confirmParams);
    }
}
