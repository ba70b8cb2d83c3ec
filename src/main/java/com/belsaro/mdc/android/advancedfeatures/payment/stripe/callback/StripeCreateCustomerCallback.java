package com.belsaro.mdc.android.advancedfeatures.payment.stripe.callback;

import com.belsaro.mdc.android.advancedfeatures.payment.stripe.model.PaymentCard;

import java.util.List;

/**
 * Public result callback of MdcStripe.createCustomer. It runs through MdcStripe's MHandler.
 */
public abstract class StripeCreateCustomerCallback {
    public abstract void onSuccess(List<PaymentCard> cards);

    public abstract void onFailure(String errorMessage);

}
