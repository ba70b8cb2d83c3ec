/*
 * Abstract checked base of the FC error types; it only passes a message to Exception.
 */
package com.dalnedor.android.namirialfea.exceptions;

public abstract class FCException extends Exception
{
    public FCException(final String message)
    {
        super(message);
    }
}
