/*
 * Holds one logged event that Gson serializes under the annotated names. create sets the event and
 * domain, and addParameter returns the entry so calls can be chained.
 */
package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

final class LogEntry
{
    @SerializedName("name")
    private Event event;

    @SerializedName("parameters")
    private HashMap<String, String> parameters = new HashMap<>();

    /**
     * create never changes this, so every entry is a LOG_EVENT.
     */
    @SerializedName("logType")
    private EventType logType = EventType.LOG_EVENT;

    @SerializedName("domain")
    private LogDomain domain;

    // Date of when the event occurred.
    @SerializedName("date")
    private String date = HttpDateUtils.formatCurrentIsoTime();

    private LogEntry(){}

    static LogEntry create( LogDomain domain, final Event event )
    {
        LogEntry entry = new LogEntry();
        entry.event = event;
        entry.domain = domain;
        return entry;
    }

    final LogEntry addParameter( final String name, final String value )
    {
        // Adding the same name again overwrites the earlier value.
        parameters.put(name,value);
        return this;
    }
}
