/*
 * STAND-IN for com.google.android.youtube.player.YouTubeInitializationResult (YouTube Android
 * Player API, a jar Google never published to Maven): the outcome of initializing a player.
 */
package com.google.android.youtube.player;

/**
 * No isUserRecoverableError() or getErrorDialog() here.
 */
public enum YouTubeInitializationResult {
    SUCCESS,
    INTERNAL_ERROR,
    UNKNOWN_ERROR,
    SERVICE_MISSING,
    SERVICE_VERSION_UPDATE_REQUIRED,
    SERVICE_DISABLED,
    SERVICE_INVALID,
    ERROR_CONNECTING_TO_SERVICE,
    CLIENT_LIBRARY_UPDATE_REQUIRED,
    NETWORK_ERROR,
    DEVELOPER_KEY_INVALID,
    INVALID_APPLICATION_SIGNATURE;
}
