/*
 * Holds a user's profile as embedded in RespLogin and RespUserStatus. It has identity and display
 * strings, several code strings, a superuser flag, three long timestamps, data-state flags, and
 * the client app version with a download URL. The class has only an empty constructor and getters.
 * Every field therefore keeps its Java default (null, false or 0) unless filled from outside.
 */
package com.belsaro.mdc.android.sync.model.response;

import com.belsaro.android.lib.model.JSONModel;

@SuppressWarnings("unused")
public final class RespUserProfile extends JSONModel {

    private String userName;
    private String descrizione;
    private String b64profilePhoto;
    private String displayUsername;
    private String verifiedEmail;
    private String pwd;
    private String codagente;
    private String codgruppo;
    private String codgruppo1;
    private String codgruppo2;
    private boolean superuser;
    /**
     * These three timestamps are longs that default to 0 here, whereas ReqLogin and ReqLoginOauth
     * send lastUpdatedTs as a String.
     */
    private long lastSendTs;
    private long lastUpdatedTs;
    private long lastSyncDataConnectionTs;
    private boolean sendAllDatanNext;
    private boolean sendAllDataExecuted;
    private boolean dataAvailable;
    private String clientAppVersion;
    private String appDownloadUrl;

    public RespUserProfile() {
    }



    public String getUserName() {
        return userName;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public String getB64profilePhoto() {
        return b64profilePhoto;
    }

    public String getDisplayUsername() {
        return displayUsername;
    }

    public String getVerifiedEmail() {
        return verifiedEmail;
    }

    public String getPwd() {
        return pwd;
    }

    public String getCodagente() {
        return codagente;
    }

    public String getCodgruppo() {
        return codgruppo;
    }

    public String getCodgruppo1() {
        return codgruppo1;
    }

    public String getCodgruppo2() {
        return codgruppo2;
    }

    public boolean isSuperuser() {
        return superuser;
    }

    public long getLastSendTs() {
        return lastSendTs;
    }

    public long getLastUpdatedTs() {
        return lastUpdatedTs;
    }

    public long getLastSyncDataConnectionTs() {
        return lastSyncDataConnectionTs;
    }

    /**
     * The getter keeps the field's spelling, sendAllDatanNext, with the extra n.
     */
    public boolean isSendAllDatanNext() {
        return sendAllDatanNext;
    }

    public boolean isSendAllDataExecuted() {
        return sendAllDataExecuted;
    }

    public boolean isDataAvailable() {
        return dataAvailable;
    }

    public String getClientAppVersion() {
        return clientAppVersion;
    }

    public String getAppDownloadUrl() {
        return appDownloadUrl;
    }
}
