/*
 * Exception type that carries only a message, for a document rejected as invalid.
 */
package com.dalnedor.android.namirialfea.exceptions

class FCInvalidDocumentException(message: String) : Exception(message) { }
