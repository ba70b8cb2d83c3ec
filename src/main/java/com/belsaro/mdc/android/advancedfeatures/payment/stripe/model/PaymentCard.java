/*
 * Immutable, serializable value holding a saved card's payment method id and its display details;
 * only id and brand have getters, and toString builds the label shown for the card.
 */
package com.belsaro.mdc.android.advancedfeatures.payment.stripe.model;

import java.io.Serializable;

/**
 * A saved card offered for a payment (MdcStripe.createCustomer): id is the Stripe payment method id that
 * MdcStripe.pay(String) confirms with.
 */
public class PaymentCard implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;
    private final String brand;
    private final String country;
    private final int expMonth;
    private final int expYear;
    private final String last4;

    public PaymentCard(String id, String brand, String country, int expMonth, int expYear, String last4) {
        this.id = id;
        this.brand = brand;
        this.country = country;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.last4 = last4;
    }

    public String getId() {
        return id;
    }

    public String getBrand() {
        return brand;
    }

    /** e.g. "visa **** 4242 12/30" */
    @Override
    public String toString() {
        // A null brand or last4 prints as empty text, and only the last two digits of the year are
        // kept, so month 3 and year 2031 give " 03/31".
        return (brand != null ? brand : "") + " **** " + (last4 != null ? last4 : "")
                + String.format(java.util.Locale.ROOT, " %02d/%02d", expMonth, expYear % 100);
    }
}
