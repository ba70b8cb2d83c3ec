/*
 * Checked FCException subtype for biometric data encryption failures, carrying only a message.
 */
package com.dalnedor.android.namirialfea.exceptions;

public class FCBiometricDataEncryptError extends FCException
{
    public FCBiometricDataEncryptError(final String message)
    {
        super(message);
    }
}
