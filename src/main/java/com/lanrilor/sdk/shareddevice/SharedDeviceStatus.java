/*
 * Check-out state filled by Gson. Missing keys leave checkedOut false, userName null and status
 * zero.
 */
package com.lanrilor.sdk.shareddevice;

import com.google.gson.annotations.SerializedName;

/**
 * Check-out state of a shared device.
 */
public class SharedDeviceStatus {
    @SerializedName("CheckedOut")
    private boolean checkedOut;

    @SerializedName("UserName")
    private String userName;

    @SerializedName("Status")
    private int status;
}
