/*
 * Groups the contact info, reason and location text attached to a signature; the fields are
 * protected so classes in the package read them directly.
 */
package com.dalnedor.android.namirialfea;

/**
 * Signature labels class
 */
@SuppressWarnings("unused")
public class SignatureLabels
{
    // Protected Variables
    protected String contactInfo;
    protected String reason;
    protected String location;

    public SignatureLabels(String contactInfo, String reason, String location)
    {
        this.contactInfo = contactInfo;
        this.reason = reason;
        this.location = location;
    }
}
