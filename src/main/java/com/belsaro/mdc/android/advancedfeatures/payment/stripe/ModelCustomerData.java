package com.belsaro.mdc.android.advancedfeatures.payment.stripe;

import com.belsaro.android.lib.model.JSONModel;

import java.util.List;

/**
 * Customer of the payments server: request of /v1/createCustomer {name, surname, email} and its answer
 * (the same with the customer id and the customer's saved cards).
 */
public class ModelCustomerData extends JSONModel {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String surname;
    private String email;
    /**
     * Only the answer fills this; in a request it stays null.
     */
    private List<ModelCustomerCard> cards;

    /**
     * Null in a request; the answer carries the customer id.
     */
    public String getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /** Saved cards; null when the server sends none. */
    public List<ModelCustomerCard> getCards() {
        return cards;
    }
}
