/*
 * Records a library file by name, source and a timestamp kept as text. It also holds two inclusion
 * flags that the shown constructor leaves false and that no setter here changes.
 */
package com.belsaro.mdc.android.model;

import com.belsaro.android.lib.model.JSONModel;

public class IncludedLibFile extends JSONModel {

    private String filename, source, date_ts;
    private boolean includeinapp = false;
    private boolean includeinapphtmlform = false;


    public IncludedLibFile(String filename, String source, String date_ts) {
        this.filename = filename;
        this.source = source;
        this.date_ts = date_ts;
    }

    public String getFilename() {
        return filename;
    }

    public String getSource() {
        return source;
    }

    /**
     * Parses date_ts on every call. Long.parseLong throws NumberFormatException when the text is
     * null, empty or not a base-10 long; "12345" gives 12345L.
     */
    public long getDate_ts() {
        return Long.parseLong(date_ts);
    }

    public boolean isIncludeinapp() {
        return includeinapp;
    }

    public boolean isIncludeinapphtmlform() {
        return includeinapphtmlform;
    }

    @Override
    public String toString() {
        return "IncludedLibFile{" +
                "filename='" + filename + '\'' +
                ", source='" + source + '\'' +
                ", date_ts='" + date_ts + '\'' +
                ", includeinapp=" + includeinapp +
                ", includeinapphtmlform=" + includeinapphtmlform +
                '}';
    }
}
