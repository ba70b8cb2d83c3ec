/*
 * Checked FCException subtype for certificate issuer errors, carrying only a message.
 */
package com.dalnedor.android.namirialfea.exceptions;

public class FCCertificateIssuerError extends FCException
{
    public FCCertificateIssuerError(final String message)
    {
        super(message);
    }
}
