package com.belsaro.mdc.android.advancedfeatures.payment.stripe;

import com.belsaro.android.lib.model.JSONModel;
import com.google.gson.annotations.SerializedName;

/**
 * A saved card of a customer (ModelCustomerData.cards): the Stripe payment method id and what is shown of the
 * card. The Stripe names (exp_month, exp_year) are accepted too.
 */
public class ModelCustomerCard extends JSONModel {

    /**
     * A fixed id keeps stored serialized forms readable after the class changes.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String brand;
    private String country;
    /**
     * Written as expMonth, and either name is read. When the JSON has neither, the value is 0.
     */
    @SerializedName(value = "expMonth", alternate = {"exp_month"})
    private int expMonth;
    @SerializedName(value = "expYear", alternate = {"exp_year"})
    private int expYear;
    private String last4;

    public String getId() {
        return id;
    }

    public String getBrand() {
        return brand;
    }

    public String getCountry() {
        return country;
    }

    public int getExpMonth() {
        return expMonth;
    }

    public int getExpYear() {
        return expYear;
    }

    public String getLast4() {
        return last4;
    }
}
