/*
 * Lists the end states of a licence task, each paired with a fixed English message that getMessage
 * returns.
 */
package com.dalnedor.android.namirialfea.license.multilicense;

/**
 * How a licence task (require, recovery, migration) ended: OK, a licence state, or the error
 * that stopped it.
 */
public enum LicenseTaskEndStatus {
    /**
     * OK and LICENSE_RECOVERED report success, while LICENSE_EXPIRED and LICENSE_FROZEN name a
     * licence state rather than an error.
     */
    OK("License OK"),
    LICENSE_RECOVERED("License recovered"),
    LICENSE_EXPIRED("License expired"),
    LICENSE_FROZEN("License frozen"),
    ERROR_NOT_ACTIVATED("License engine not activated"),
    ERROR_FAILED_GET_KEY_VERIFICATION("Key verification failed"),
    ERROR_LICENSE_NOT_FOUND("License not found"),
    ERROR_LICENSE_NOT_SAVED("License not saved"),
    ERROR_LICENSE_DATA_NOT_VALID("License data not valid"),
    ERROR_CERTIFICATE_NOT_FOUND("Certificate not found"),
    ERROR_CERTIFICATE_IS_EMPTY("Certificate is empty"),
    ERROR_CERTIFICATE_BRAND_NOT_FOUND("Brand certificate not found"),
    ERROR_MIGRATION_NEW_ID_ALREADY_PRESENT("Migration: new id already present"),
    ERROR_NO_INTERNET_CONNECTION("No internet connection"),
    ERROR_PENDING_REQUEST("A license request is already in progress"),
    ERROR_PERMISSION("Permission denied"),
    ERROR_PROMOCODE("Promo code refused"),
    ERROR_PROMOCODE_NOT_CONSISTENT("Promo code not consistent"),
    ERROR_PROMOCODE_NOT_EXISTS("Promo code does not exist"),
    ERROR_PURCHASEDATA("Purchase data not valid"),
    /**
     * ERROR_SERVER is the status LicenseData.require gives for any failed or null result; the
     * ERROR_SERVER_ entries after it each name one failing server step.
     */
    ERROR_SERVER("License server error"),
    ERROR_SERVER_OFFLINE("License server offline"),
    ERROR_SERVER_LICENSECTORPREFIX("License server: no license data"),
    ERROR_SERVER_LICENSEWRITER("License server: license not written"),
    ERROR_SERVER_LICENSEREADERFROMHARDWAREPREFIX("License server: license not read"),
    ERROR_SERVER_USERCERTIFICATE_DATA("License server: no user certificate data"),
    ERROR_SERVER_USERCERTIFICATESWRITER("License server: user certificate not written"),
    ERROR_UPDATE_USERNOTE("User note not updated");

    /**
     * Set once per constant at declaration; the constant itself, not this text, identifies the
     * status, so changing a message doesn't affect comparisons.
     */
    private final String message;

    LicenseTaskEndStatus(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
