package com.belsaro.mdc.android.goalservices.model;

import com.belsaro.android.lib.model.JSONModel;

/**
 * Body of a request to the SMS service: the number to send to and the text.
 * JSON: {"phoneNumber": ..., "message": ...}
 */
public class SmsMessage extends JSONModel {

    /**
     * Field names are the JSON keys sent to the SMS service; set once per message.
     */
    private final String phoneNumber;
    private final String message;

    public SmsMessage(String phoneNumber, String message) {
        this.phoneNumber = phoneNumber;
        this.message = message;
    }
}
