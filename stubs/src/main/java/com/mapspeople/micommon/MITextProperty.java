/*
 * Stand-in for the MapsPeople "micommon" core library (com.mapspeople.micommon), which no registry serves.
 * Pure Java replacement of the members the quadarix SDK calls; see MILibrary.
 */
package com.mapspeople.micommon;

/** A searchable text of a location: language, key (name, externalId, a field name) and value. */
public class MITextProperty {
    private final String mLanguage;
    private final String mKey;
    private final String mValue;

    public MITextProperty(String language, String key, String value) {
        mLanguage = language;
        mKey = key;
        mValue = value;
    }

    public String getKey() { return mKey; }
    public String getValue() { return mValue; }
}
