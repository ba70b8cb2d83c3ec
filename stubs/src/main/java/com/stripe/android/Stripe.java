package com.stripe.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.ComponentActivity;

import com.stripe.android.model.ConfirmPaymentIntentParams;
import com.stripe.android.model.PaymentIntent;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;

import stubs.stripe.StripeConfirmStandIn;

/**
 * STAND-IN for the Stripe SDK's confirm step (com.stripe.android.Stripe of payments-core): the served class
 * confirms a PaymentIntent against Stripe's own servers (and needs a coroutines runtime that isn't served here).
 * This one keeps the members the app calls: confirmPayment answers as the SDK's authentication page does, with an
 * activity result (request code 50000) to the activity; onPaymentResult turns that result into the PaymentIntent
 * the SDK would return (parsed by the served SDK), unpaid ("requires_payment_method", card declined) unless a
 * test's own call set StripeConfirmStandIn paid. The rest of the SDK (params, models, callbacks) is the served one.
 */
public class Stripe {

    static final int PAYMENT_REQUEST_CODE = 50000;
    private static final String EXTRA_CLIENT_SECRET = "stripe_standin_client_secret";
    private static final String EXTRA_PAID = "stripe_standin_paid";

    private final String mPublishableKey;

    public Stripe(Context context, String publishableKey) {
        if (publishableKey == null || !publishableKey.startsWith("pk_")) {
            throw new IllegalArgumentException("Invalid Publishable Key");
        }
        mPublishableKey = publishableKey;
    }

    public void confirmPayment(ComponentActivity activity, ConfirmPaymentIntentParams params) {
        confirmPayment((Activity) activity, params);
    }

    public void confirmPayment(final Activity activity, ConfirmPaymentIntentParams params) {
        // Only the client secret is read from params. The card details never decide the outcome,
        // which comes from StripeConfirmStandIn alone, whereas the SDK sends the whole params to
        // Stripe to confirm the payment.
        final Intent data = new Intent()
                .putExtra(EXTRA_CLIENT_SECRET, params.getClientSecret())
                .putExtra(EXTRA_PAID, StripeConfirmStandIn.isPaid());
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                onResult.setAccessible(true);
                onResult.invoke(activity, PAYMENT_REQUEST_CODE, Activity.RESULT_OK, data);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    public boolean onPaymentResult(int requestCode, Intent data, ApiResultCallback<? super PaymentIntentResult> callback) {
        if (requestCode != PAYMENT_REQUEST_CODE || data == null || !data.hasExtra(EXTRA_CLIENT_SECRET)) {
            return false;
        }
        String secret = data.getStringExtra(EXTRA_CLIENT_SECRET);
        boolean paid = data.getBooleanExtra(EXTRA_PAID, false);
        try {
            JSONObject json = new JSONObject()
                    .put("id", secret.contains("_secret_") ? secret.substring(0, secret.indexOf("_secret_")) : secret)
                    .put("object", "payment_intent")
                    .put("client_secret", secret)
                    .put("livemode", mPublishableKey.startsWith("pk_live_"))
                    .put("payment_method_types", new org.json.JSONArray().put("card"))
                    .put("status", paid ? "succeeded" : "requires_payment_method");
            if (!paid) {
                json.put("last_payment_error", new JSONObject().put("type", "card_error")
                        .put("code", "card_declined").put("message", "Your card was declined."));
            }
            PaymentIntent intent = PaymentIntent.Companion.fromJson(json);
            callback.onSuccess(new PaymentIntentResult(intent, paid ? StripeIntentResult.Outcome.SUCCEEDED
                    : StripeIntentResult.Outcome.FAILED, paid ? null : "Your card was declined."));
        } catch (JSONException e) {
            callback.onError(e);
        }
        return true;
    }
}
