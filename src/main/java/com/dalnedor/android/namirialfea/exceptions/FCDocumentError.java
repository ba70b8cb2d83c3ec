/*
 * Checked FCException subtype for document errors, carrying only a message.
 */
package com.dalnedor.android.namirialfea.exceptions;

public class FCDocumentError extends FCException
{
    public FCDocumentError(final String message)
    {
        super(message);
    }
}
