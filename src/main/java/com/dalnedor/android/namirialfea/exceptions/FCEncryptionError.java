/*
 * Checked FCException subtype for encryption errors, carrying only a message.
 */
package com.dalnedor.android.namirialfea.exceptions;

public class FCEncryptionError extends FCException
{
    public FCEncryptionError(final String message)
    {
        super(message);
    }
}
