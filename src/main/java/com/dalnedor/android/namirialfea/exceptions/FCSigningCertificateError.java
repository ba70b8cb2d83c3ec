/*
 * Checked FCException subtype for signing certificate errors, carrying only a message.
 */
package com.dalnedor.android.namirialfea.exceptions;

public class FCSigningCertificateError extends FCException
{
    public FCSigningCertificateError(final String message)
    {
        super(message);
    }
}
