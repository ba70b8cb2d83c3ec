package com.lanrilor.sdk.profile;

/**
 * Told when the agent sends the app a changed SDK profile.
 */
public interface IOnConfigurationChangeListener {
}
