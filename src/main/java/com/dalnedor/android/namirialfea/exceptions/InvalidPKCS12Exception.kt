/*
 * Exception for keystore load failures and for signing getters left unimplemented; its message may
 * be null when it wraps another exception's message.
 */
package com.dalnedor.android.namirialfea.exceptions

class InvalidPKCS12Exception(message: String?) : Exception(message) { }
