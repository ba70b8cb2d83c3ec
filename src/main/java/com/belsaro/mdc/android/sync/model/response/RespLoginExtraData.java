/*
 * Describes optional extras that come back with a login: an info message, an extra button URL with
 * its title, a URL and title to open automatically, and a nested session expiration rule. The
 * outer fields have no initial values and no setters. SessionExpiration starts with an empty
 * command, an empty date and an interval of 0.
 */
package com.belsaro.mdc.android.sync.model.response;

import com.belsaro.android.lib.model.JSONModel;

public final class RespLoginExtraData extends JSONModel {

    /**
     * The three CMD_ constants name the command values this class defines. A fresh instance has an
     * empty command, which equals none of them, together with an empty date and intervalSec 0.
     */
    public static final class SessionExpiration {

        public static final String CMD_TIMEOUT = "TIMEOUT";
        public static final String CMD_DATE = "DATE";
        public static final String CMD_INACTIVE_TIMEOUT = "INACTIVITY";

        private String command = "";
        private String date = "";
        private long intervalSec = 0;

        public SessionExpiration() {
        }

        public String getCommand() {
            return command;
        }

        public String getDate() {
            return date;
        }

        public long getIntervalSec() {
            return intervalSec;
        }

        @Override
        public String toString() {
            return "SessionExpiration{" +
                    "command='" + command + '\'' +
                    ", date='" + date + '\'' +
                    ", intervalSec=" + intervalSec +
                    '}';
        }
    }


    private String infoMessage;

    private String extraButtonUrl;
    private String extraButtonUrlTitle;

    // Auto-open URL
    private String autoOpenUrl;
    private String autoOpenUrlTitle;

    // Session/Login expirations
    private SessionExpiration sessionExpiration;


    public String getInfoMessage() {
        return infoMessage;
    }

    /**
     * Returns extraButtonUrlTitle; the getter's name drops the Url part of the field name.
     */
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

    public SessionExpiration getSessionExpiration() {
        return sessionExpiration;
    }
}
