/*
 * Package-private result hook for SCStripeClient.createCustomer: parsed customer data or an error
 * message.
 */
package com.belsaro.mdc.android.advancedfeatures.payment.stripe;

abstract class SCCreateCustomerCallback {
    public abstract void onSuccess(ModelCustomerData customerData);

    public abstract void onFailure(String errorMessage);

}
