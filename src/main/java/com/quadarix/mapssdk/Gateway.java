package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * Class that holds the backend URLs and session token deserialized from JSON.
 *
 */
class Gateway
{
    static final String TAG = "at";

    @SerializedName("backendUrls")
    String[] backendUrls;

    @SerializedName("sessionToken")
    String sessionToken;

    /**
     * The output includes the session token.
     */
    @Override
    public String toString()
    {
        return "MPGateway{" +
                "mBackendUrls=" + Arrays.toString(backendUrls) +
                ", mSessionToken='" + sessionToken + '\'' +
                '}';
    }
}
