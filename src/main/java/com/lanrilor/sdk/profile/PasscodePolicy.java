/*
 * Passcode rules that Gson fills from the agent's JSON. The fields have no initializers, so a key
 * the JSON lacks leaves its field false or zero, and by default no passcode is required.
 */
package com.lanrilor.sdk.profile;

import com.google.gson.annotations.SerializedName;

/**
 * Passcode rules from the agent.
 */
public class PasscodePolicy {
    @SerializedName("PasscodeRequired")
    private boolean passcodeRequired;

    @SerializedName("MinLength")
    private int minLength;

    @SerializedName("MinComplexChars")
    private int minComplexChars;

    @SerializedName("MaxAgeDays")
    private int maxAgeDays;

    @SerializedName("MaxFailedAttempts")
    private int maxFailedAttempts;

    @SerializedName("AutoLockMinutes")
    private int autoLockMinutes;
}
