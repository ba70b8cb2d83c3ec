/*
 * Times named code sections and writes one debug log line per finished measurement. START and END
 * calls for the same code stamp the start and end times of an entry kept in a shared static map,
 * and messages from either call are appended to that entry. When both times are set, the code, its
 * messages and the elapsed milliseconds are logged, and the entry is removed so the code can be
 * timed again.
 */
package com.dalnedor.android.utils;

import android.util.Log;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Hashmap che in memoria contiene i log di analisi
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class Analysis {

    /**
     * Classe dati dei log di analisi, contiene lo stato di analisi
     */
    private static class Data {
        long time_start = -1;
        long time_end = -1;
        ArrayList<String> messages = new ArrayList<>();
    }

    /**
     * Log eventi
     */
    private static final HashMap<String, Data> loggedData = new HashMap<>();

    /**
     * Stato di analisi
     */
    @IntDef({START, END})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type { }
    public static final int START = 0;
    public static final int END = 1;

    private Analysis() { }
    public static synchronized void analyzePerformances(String tag, @NonNull String code, @Type int type, String... messages) {
        synchronized (loggedData) {
            Data d = loggedData.get(code);
            if (d == null) {
                d = new Data();
            }
            // Any type other than END counts as a start. A restart clears any pending end, so an
            // END that arrives before its START is discarded by the next START.
            if (type != END) {
                d.time_start = System.currentTimeMillis();
                d.time_end = -1;
            } else {
                d.time_end = System.currentTimeMillis();
            }
            if (messages != null) {
                for (int i = 0; i < messages.length; i++) {
                    d.messages.add(messages[i]);
                }
            }
            // Example: START at 1000 ms with message a, then END at 1250 ms with message b, logs
            // the code followed by :|a|b|:time=250.
            if(d.time_end > -1 && d.time_start > -1) {
                long time = d.time_end - d.time_start;
                String message = code;
                if (d.messages != null && d.messages.size() > 0) {
                    message += ":|";
                    for (String m : d.messages) {
                        message += m + "|";
                    }
                }
                Log.d(tag, message + ":time=" + time);
                loggedData.remove(code);
            } else {
                loggedData.put(code, d);
            }
        }
    }
}
