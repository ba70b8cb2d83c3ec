/*
 * Carries device, SDK and session details for Gson under the @SerializedName keys. The device
 * fields are filled at construction, while the session id, start and end stay unset here and are
 * package-visible.
 */
package com.quadarix.mapssdk;

import android.content.Context;
import android.os.Build;

import com.google.gson.annotations.SerializedName;

final class SessionInfo
{
    @SerializedName("deviceUserAgent")
    private String deviceUserAgent = "unknown";

    @SerializedName("deviceOperatingSystem")
    private String deviceOperatingSystem = "android";

    @SerializedName("component")
    private String component = "android SDK";

    /**
     * Read once when each instance is created.
     */
    @SerializedName("componentVersion")
    private String componentVersion = QuadaRix.getSDKVersion();

    @SerializedName("deviceModel")
    private String deviceModel = Build.DEVICE;

    @SerializedName("deviceBrand")
    private String deviceBrand = Build.MANUFACTURER;

    @SerializedName("deviceType")
    private String deviceType;

    @SerializedName("deviceOSVersion")
    private String deviceOSVersion;

    @SerializedName("applicationName")
    private String applicationName;

    @SerializedName("sessionId")
    String sessionId;

    @SerializedName("sessionStart")
    String sessionStart;

    @SerializedName("sessionEnd")
    String sessionEnd;

    SessionInfo(Context c)
    {
        // Reports "tablet" or "mobile" from Utils.isTablet; the OS version is the API level as
        // text, so level 33 gives "33".
        deviceType = Utils.isTablet(c) ? "tablet" : "mobile";
        deviceOSVersion = String.valueOf(android.os.Build.VERSION.SDK_INT);
        applicationName = c.getPackageName();
    }
}
