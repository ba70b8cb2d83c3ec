package com.belsaro.mdc.android.model.eventbus;

/**
 * Event used to close the application.
 */
public class CloseAppEvent {
}
