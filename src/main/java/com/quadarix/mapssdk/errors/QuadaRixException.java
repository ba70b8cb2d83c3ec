package com.quadarix.mapssdk.errors;

/** A misuse of the SDK (thrown in developer mode). */
public class QuadaRixException extends RuntimeException {
    public QuadaRixException(String message) {
        super(message);
    }
}
