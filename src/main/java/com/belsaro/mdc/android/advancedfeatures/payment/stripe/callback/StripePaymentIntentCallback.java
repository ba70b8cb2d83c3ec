package com.belsaro.mdc.android.advancedfeatures.payment.stripe.callback;

/**
 * Public result callback of getPaymentIntent. Success only means the intent is ready to confirm.
 */
public abstract class StripePaymentIntentCallback {
    public abstract void onSuccess();
    public abstract void onFailure(String errorMessage);
}
