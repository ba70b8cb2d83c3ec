/*
 * Final exception for an invalid API key, carrying only the caller's message.
 */
package com.quadarix.mapssdk.errors;

@SuppressWarnings("SpellCheckingInspection")
public final class APIKeyInvalidException extends QuadaRixException {
    public APIKeyInvalidException( String msg ) {
        super( msg );
    }
}
