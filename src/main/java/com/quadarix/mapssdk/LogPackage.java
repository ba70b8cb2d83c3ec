/*
 * A batch of log entries, with session data and the API key, that Gson serializes as one JSON
 * object. The constructor stamps the start time, and isFull decides when LogManager rotates to a
 * new package.
 */
package com.quadarix.mapssdk;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

class LogPackage
{
    @SerializedName("sessionId")
    String sessionId;

    @SerializedName("sessionData")
    SessionInfo sessionData;

    @SerializedName("packageStart")
    private long packageStart;

    /**
     * Initial capacity matches the 2000-entry full threshold.
     */
    @SerializedName("entries")
    private List<LogEntry> entries = new ArrayList<>(2000);

    @SerializedName("packageEnd")
    long packageEnd;

    @SerializedName("apiKey")
    String apiKey;

    LogPackage(final SessionInfo sessionInfo, final String apiKey)
    {
        sessionData = sessionInfo;
        // Creation time in milliseconds; LogManager also uses it as the package's file name.
        sessionId = String.valueOf(System.currentTimeMillis());
        packageStart = System.currentTimeMillis();
        this.apiKey = apiKey;
    }

    final void addEntry(LogEntry entry)
    {
        entries.add(entry);
    }

    final String toJson2()
    {
        return new Gson().toJson(this);
    }

    /**
     * Only evaluated when an entry is added, so an idle package is not closed until the next entry
     * arrives.
     */
    final boolean isFull()
    {
        // A package is full at 2000 entries or after one minute.
        return entries.size() >= 2000 || System.currentTimeMillis() - packageStart >= 60*1000;
    }

}
