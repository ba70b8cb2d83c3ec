package com.quadarix.mapssdk;

/**
 * Declares no methods, so implementing it adds no callbacks.
 */
public interface PermissionsAndPSListener {
}
