package com.belsaro.mdc.android.sync.model;

import com.belsaro.android.lib.model.JSONModel;

/**
 * Extra data of a login answer, shown by the login screen: an info message, an extra button (title
 * and URL), a page opened at once (URL and title) and the session expiration rule.
 * Also read directly from the "loginExtraData" object of a 401 error body, so the field names are
 * the JSON keys (as in RespLoginExtraData).
 */
public class LoginExtraData extends JSONModel {

    /**
     * Session expiration rule: command is one of the CMD_ constants, date for CMD_DATE, intervalSec
     * for the timeouts.
     */
    public static class SessionExpiration extends JSONModel {

        /**
         * Compare command with these values. CMD_INACTIVE_TIMEOUT's text is "INACTIVITY", not its
         * constant name.
         */
        public static final String CMD_TIMEOUT = "TIMEOUT";
        public static final String CMD_DATE = "DATE";
        public static final String CMD_INACTIVE_TIMEOUT = "INACTIVITY";

        private String command = "";
        private String date = "";
        /**
         * In seconds. For a millisecond clock multiply by 1000: 1800 gives 1 800 000 ms, which is
         * 30 minutes.
         */
        private long intervalSec = 0;

        public SessionExpiration(String command, String date, long intervalSec) {
            this.command = command;
            this.date = date;
            this.intervalSec = intervalSec;
        }

        public long getIntervalSec() {
            return intervalSec;
        }
    }

    /**
     * Field names are the JSON keys read from a 401 body. Renaming one drops that value there,
     * even if its getter keeps its name.
     */
    private String infoMessage;
    /**
     * The key is extraButtonUrlTitle, while the constructor parameter and getter say
     * extraButtonTitle.
     */
    private String extraButtonUrlTitle;
    private String extraButtonUrl;
    private String autoOpenUrl;
    private String autoOpenUrlTitle;
    private SessionExpiration sessionExpiration;

    /**
     * Order: info message, button title, button URL, auto-open URL, auto-open title. The auto-open
     * pair puts the URL first, the button pair the title first.
     */
    public LoginExtraData(String infoMessage, String extraButtonTitle, String extraButtonUrl, String autoOpenUrl, String autoOpenUrlTitle, SessionExpiration sessionExpiration) {
        this.infoMessage = infoMessage;
        this.extraButtonUrlTitle = extraButtonTitle;
        this.extraButtonUrl = extraButtonUrl;
        this.autoOpenUrl = autoOpenUrl;
        this.autoOpenUrlTitle = autoOpenUrlTitle;
        this.sessionExpiration = sessionExpiration;
    }

    public String getInfoMessage() {
        return infoMessage;
    }

    public String getExtraButtonTitle() {
        return extraButtonUrlTitle;
    }

    public String getExtraButtonUrl() {
        return extraButtonUrl;
    }

    public String getAutoOpenUrl() {
        return autoOpenUrl;
    }

    public String getAutoOpenUrlTitle() {
        return autoOpenUrlTitle;
    }

    /** Null when the server sent no expiration rule. */
    public SessionExpiration getSessionExpiration() {
        return sessionExpiration;
    }
}
