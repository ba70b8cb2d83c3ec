/*
 * Keeps a plain-text log of sync results in an app-private file, with addSyncLog appending one
 * line per entry. LogSync.toString writes a "||"-separated line of date and time, a 1/0 flag, the
 * message and the error, and LogSync(String) reads those fields back. getLogs returns the entries
 * newest first and deletes the file once it holds 2000 or more lines. getHtmlLogLines renders the
 * same entries as HTML fragments.
 */
package com.belsaro.mdc.android.app;

import android.content.Context;

import com.belsaro.android.lib.util.NumberUtils;
import com.belsaro.android.lib.util.StringTokenizerUtils;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.util.DateTimeUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;

public class AppSyncLog {


    private static final String LOG_SYNC_FILENAME = "mdclogsync.log";
    /**
     * Checked only when the file is read, never when writing.
     */
    private static final int MAX_LOG_COUNT = 2000;

    private static AppSyncLog instance = null;

    public static AppSyncLog getInstance() {
        if (instance == null) {
            instance = new AppSyncLog();
        }
        return instance;
    }

    private AppSyncLog() {
        _init(true);
    }

    /**
     * Only writes a debug line; the flag picks the word shown.
     */
    private void _init(boolean showlog) {
        String add = (showlog ? "Created" : "Initialized");
        Logger.d("LogSyncUtil - " + add + " succesfuly.");
    }

    public void addSyncLog(LogSync newLog) {
        writeLog(newLog.toString());
    }

    /**
     * Keeps the newest-first order produced by getLogs.
     */
    public ArrayList<String> getHtmlLogLines() {

        ArrayList<String> out = new ArrayList<String>();
        ArrayList<LogSync> logs = getLogs();

        for (int i = 0, l = logs.size(); i < l; i++) {
            LogSync log = logs.get(i);
            out.add(log.toHtmlString());
        }
        return out;
    }

    public ArrayList<LogSync> getLogs() {

        ArrayList<LogSync> out = new ArrayList<LogSync>();
        BufferedReader reader = null;
        FileInputStream fIn = null;

        String line = "";

        try {
            // If the file is missing or unreadable, the exception is logged and the list read so
            // far (empty when missing) is returned; close errors in the finally block are dropped.
            fIn = App.getInstance().openFileInput(LOG_SYNC_FILENAME);
            reader = new BufferedReader(new InputStreamReader(fIn));
            while (( line = reader.readLine()) != null) {

                LogSync newLog = new LogSync(line);
                out.add(0, newLog); // le riporto in ordine decrescente
            }
        } catch (Exception e) {
            Logger.e(e);
        } finally {
            try {
                reader.close();
                fIn.close();
            } catch (Exception e) {
                // forget
            }
        }

        // Controllo se arrivato a 2000 resetto log
        if (out.size() >= MAX_LOG_COUNT) {
            // The file is deleted, but the entries just read are still returned; the next
            // addSyncLog starts a new file.
            clear();
        }

        return out;
    }

    public void clear() {

        try {
            App.getInstance().deleteFile(LOG_SYNC_FILENAME);
        } catch (Exception e) {
            // forget
            Logger.e(e);
        }

    }

    private void writeLog(String log) {

        FileOutputStream fOut = null;
        OutputStreamWriter writer = null;

        try {
            // MODE_APPEND keeps earlier entries and creates the file when absent; each entry
            // brings its own trailing newline from toString.
            fOut = App.getInstance().openFileOutput(LOG_SYNC_FILENAME, Context.MODE_APPEND);
            writer = new OutputStreamWriter(fOut);

            writer.write(log);
            writer.flush();
        } catch (Exception e) {
            Logger.e(e);
        } finally {
            try {
                writer.close();
                fOut.close();
            } catch (Exception e) {
                // forget
            }
        }
    }


    /**
     * An inner class, so each LogSync belongs to an AppSyncLog instance.
     */
    public class LogSync {

        private final static String FIELD_DELIMITER = "||";

        /**
         * Set only by the first constructor, and toString formats it, so toString suits new
         * entries rather than parsed ones.
         */
        private Date dateTime;
        /**
         * toHtmlString prints this field, and only the parsing constructor fills it, so HTML
         * output is meant for entries read back from the file.
         */
        private String sDateTime; // solo se init da una riga di log
        private boolean syncDone;
        private String message;
        private String error;

        public LogSync(boolean syncDone, String message, String error) {
            this.dateTime = new Date();
            this.syncDone = syncDone;
            this.message = message;
            this.error = error;
        }


        public LogSync(String logline) {

            // Reads the four fields in the order toString writes them; the date and time come back
            // as one string and are not parsed.
            StringTokenizerUtils tokens = new StringTokenizerUtils(logline, FIELD_DELIMITER);

            // recupero la stringa già contenente data ed ora
            this.sDateTime = tokens.getString(1);

            int sync = NumberUtils.convertStringToInteger(tokens.getString(2));
            // toString writes "1" or "0", so any value above zero counts as a successful sync.
            this.syncDone = (sync > 0);

            this.message = tokens.getString(3);

            this.error = tokens.getString(4);
        }

        public String getStringDateTime() {
            return sDateTime;
        }

        public boolean isSyncDone() {
            return syncDone;
        }

        public String getMessage() {
            return message;
        }

        public String getError() {
            return error;
        }

        @Override
        public String toString() {
            // format data and time
            String date = DateTimeUtil.convertDateToString(dateTime, 2);
            String time = DateTimeUtil.convertTimeToString(dateTime, 20);

            String log = date + " " + time + FIELD_DELIMITER;
            log += (syncDone ? "1" : "0") + FIELD_DELIMITER;
            log += message + FIELD_DELIMITER;
            // The newline makes each entry exactly one line, which is what readLine in getLogs
            // relies on.
            log += error + "\n";
            return log;
        }

        public String toHtmlString() {
            // Failed syncs are shown in red and successful ones in black.
            String log = "<font color=\"" + (syncDone ? "black" : "red") + "\">";
            log += "<b>" + sDateTime + "</b>";
            log += "&nbsp;" + message;
            log += "&nbsp;" + error;
            log += "</font><br/><br/>";
            return log;
        }
    }

}
