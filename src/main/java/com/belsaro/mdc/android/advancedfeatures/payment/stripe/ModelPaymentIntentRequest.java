package com.belsaro.mdc.android.advancedfeatures.payment.stripe;

import com.belsaro.android.lib.model.JSONModel;

/**
 * Request of /v1/createPaymentIntent: the customer, the amount in the currency's smallest unit (cents) and the
 * caller's transaction id (may be null).
 */
public class ModelPaymentIntentRequest extends JSONModel {

    private static final long serialVersionUID = 1L;

    /**
     * Null when the caller has no transaction id.
     */
    private String transactionId;
    private String customerId;
    /**
     * Smallest unit of the currency: 12.50 EUR is 1250.
     */
    private long amount;
    private String currency;

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    /**
     * Not checked here; zero or negative amounts are not rejected.
     */
    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
