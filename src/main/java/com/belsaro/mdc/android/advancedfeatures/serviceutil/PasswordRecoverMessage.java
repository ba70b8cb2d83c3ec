package com.belsaro.mdc.android.advancedfeatures.serviceutil;

import com.belsaro.android.lib.model.JSONModel;

/**
 * Body of a password recovery request: the e-mail of the user who forgot the password, the area
 * of the sync server and the language the server writes its e-mail in.
 * JSON: {"email": ..., "area": ..., "locale": ...}
 */
public class PasswordRecoverMessage extends JSONModel {

    /**
     * These field names are the JSON keys of the request body, so renaming one changes what the
     * server receives.
     */
    private String email;
    private String area;
    private String locale;

    /** @param locale ISO 639 language of the user (e.g. "en") */
    public PasswordRecoverMessage(String locale) {
        this.locale = locale;
    }

    /**
     * Package-private: ServiceUtilClient sets the recipient right before serializing, so callers
     * choose only the locale.
     */
    void setRecipient(String email, String area) {
        this.email = email;
        this.area = area;
    }
}
