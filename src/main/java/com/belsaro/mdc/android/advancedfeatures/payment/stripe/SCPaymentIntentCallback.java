/*
 * Receives the outcome of SCStripeClient.getPaymentIntent: the parsed PaymentIntent, which may be
 * null, or an error message.
 */
package com.belsaro.mdc.android.advancedfeatures.payment.stripe;

import com.stripe.android.model.PaymentIntent;

abstract class SCPaymentIntentCallback {
    public abstract void onSuccess(PaymentIntent paymentIntent);
    public abstract void onFailure(String errorMessage);
}
