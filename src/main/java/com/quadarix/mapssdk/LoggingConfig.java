/*
 * Logging permission parsed from JSON; a missing field leaves logging disabled.
 */
package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

final class LoggingConfig
{
    @SerializedName("eventLoggingEnabled")
    boolean eventLoggingEnabled = false;
}
