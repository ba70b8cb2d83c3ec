/*
 * Receives a live state fetch result; LiveDataManager treats a non-null error as a failed fetch.
 */
package com.quadarix.livesdk;

import com.quadarix.mapssdk.errors.MIError;

import java.util.List;

interface LiveStateResultListener {
    void onDataReturned(List<LiveUpdate> liveStateData, MIError error);
}
