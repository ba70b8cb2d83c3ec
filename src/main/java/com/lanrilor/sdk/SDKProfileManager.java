/*
 * Holds the agent's profile process-wide and loads it on first use. The first getSDKProfile call
 * fetches the JSON through SDKManager, parseSDKProfile turns it into a Profile with Gson, and the
 * lookups read groups from the cached Profile. Registering a listener first asks SDKManager to
 * subscribe to profile updates and fails if it cannot.
 */
package com.lanrilor.sdk;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lanrilor.sdk.profile.IBaseConfiguration;
import com.lanrilor.sdk.profile.IOnConfigurationChangeListener;
import com.lanrilor.sdk.profile.Profile;
import com.lanrilor.sdk.profile.ProfileGroupSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's SDK profile as the agent gives it: read from the agent on first use, parsed from its
 * JSON, searched by group UUID or type; listeners hear of a changed profile.
 */
final class SDKProfileManager implements IBaseConfiguration {
    private static SDKProfileManager sInstance;

    private final SDKManager mSdkManager;
    private final List<IOnConfigurationChangeListener> mListeners = new ArrayList<>();
    private Profile mProfile;

    private SDKProfileManager(SDKManager sdkManager) {
        mSdkManager = sdkManager;
    }

    static synchronized SDKProfileManager getInstance(SDKManager sdkManager) {
        // A call with a different SDKManager replaces the singleton, which drops its cached
        // profile and listeners.
        if (sInstance == null || sInstance.mSdkManager != sdkManager) {
            sInstance = new SDKProfileManager(sdkManager);
        }
        return sInstance;
    }

    @Override
    public synchronized Profile getSDKProfile() {
        // Fetches only while nothing is cached; a failed fetch returns null and leaves the cache
        // empty, so the next call tries again.
        if (mProfile == null) {
            try {
                parseSDKProfile(mSdkManager.getSDKProfileJSONString());
            } catch (LanriLorSDKException e) {
                return null;
            }
        }
        return mProfile;
    }

    @Override
    public synchronized void parseSDKProfile(String sdkProfile) throws LanriLorSDKException {
        // Null, empty or whitespace-only JSON is rejected before parsing, and any earlier profile
        // is kept.
        if (sdkProfile == null || sdkProfile.trim().isEmpty()) {
            throw new LanriLorSDKException(SDKStatusCode.SDK_SERVICE_EMPTY_RESPONSE);
        }
        try {
            mProfile = new Gson().fromJson(sdkProfile, Profile.class);
        } catch (JsonSyntaxException e) {
            // Malformed JSON becomes SDK_RES_UNEXPECTED_EXCEPTION, and the earlier profile stays.
            throw new LanriLorSDKException(SDKStatusCode.SDK_RES_UNEXPECTED_EXCEPTION);
        }
    }

    @Override
    public List<ProfileGroupSettings> getSettingsByUUID(String unique) throws LanriLorSDKException {
        // Loads the profile on demand and throws SDK_SERVICE_EMPTY_RESPONSE when it cannot be
        // loaded.
        return requireProfile().getGroupsByUUID(unique);
    }

    @Override
    public List<ProfileGroupSettings> getSettingsByType(String type) throws LanriLorSDKException {
        return requireProfile().getGroupsByType(type);
    }

    @Override
    public synchronized void registerOnConfigurationChangeListener(IOnConfigurationChangeListener listener) throws LanriLorSDKException {
        // Subscribes first, so on failure the listener is not stored; a listener that is already
        // present is not added twice.
        if (!mSdkManager.registerSDKProfileUpdateListener()) {
            throw new LanriLorSDKException(SDKStatusCode.SDK_RES_FAIL);
        }
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    @Override
    public synchronized void unregisterOnConfigurationChangeListener(IOnConfigurationChangeListener listener) {
        mListeners.remove(listener);
    }

    private Profile requireProfile() throws LanriLorSDKException {
        Profile profile = getSDKProfile();
        if (profile == null) {
            throw new LanriLorSDKException(SDKStatusCode.SDK_SERVICE_EMPTY_RESPONSE);
        }
        return profile;
    }
}
