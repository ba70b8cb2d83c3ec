package com.lanrilor.sdk.profile;

import com.lanrilor.sdk.LanriLorSDKException;

import java.util.List;

/**
 * Common configuration interface.
 */
public interface IBaseConfiguration {
    /**
     * Get SDK profile
     */
    Profile getSDKProfile();

    /**
     * Parse the SDK Profile json
     */
    void parseSDKProfile(String sdkProfile) throws LanriLorSDKException;

    /**
     * Get The List of profile settings based on specified profile UUID
     */
    List<ProfileGroupSettings> getSettingsByUUID(String unique) throws LanriLorSDKException;

    /**
     * Get The List of profile settings based on specified profile type
     */
    List<ProfileGroupSettings> getSettingsByType(String type) throws LanriLorSDKException;

    /**
     * Register {@link IOnConfigurationChangeListener}
     *
     * @throws LanriLorSDKException if the listener cannot be registered to
     * get on configuration change events
     */
    void registerOnConfigurationChangeListener(IOnConfigurationChangeListener listener) throws LanriLorSDKException;

    /**
     * UnRegister {@link IOnConfigurationChangeListener}
     */
    void unregisterOnConfigurationChangeListener(IOnConfigurationChangeListener listener);
}
