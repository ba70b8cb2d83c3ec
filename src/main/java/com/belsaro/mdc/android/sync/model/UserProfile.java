package com.belsaro.mdc.android.sync.model;

import com.belsaro.android.lib.model.JSONModel;

/**
 * Profile of the logged user as the sync server sends it (see RespUserProfile: same fields, same
 * order in the constructor). pwd is the password the app keeps locally ("-" when the app works with
 * the session token only).
 */
public class UserProfile extends JSONModel {

    /**
     * Name and surname of the user when the server gives them apart; the app falls back to
     * descrizione when there are none.
     */
    public static class ExtraInfo extends JSONModel {

        private String name;
        private String surname;

        public ExtraInfo(String name, String surname) {
            this.name = name;
            this.surname = surname;
        }

        public String getName() {
            return name;
        }

        public String getSurname() {
            return surname;
        }
    }

    /**
     * The field names and the constructor order follow RespUserProfile. Keep both in step when
     * adding a field.
     */
    private String userName;
    private String descrizione;
    private String b64profilePhoto;
    private String displayUsername;
    private String verifiedEmail;
    /**
     * A value of "-" marks token-only use, not a real password.
     */
    private String pwd;
    private String codagente;
    private String codgruppo;
    private String codgruppo1;
    private String codgruppo2;
    private boolean superuser;
    private long lastSendTs;
    private long lastUpdatedTs;
    private long lastSyncDataConnectionTs;
    private boolean sendAllDatanNext;
    private boolean sendAllDataExecuted;
    private boolean dataAvailable;
    private String clientAppVersion;
    private String appDownloadUrl;
    /**
     * Not set by the constructor, so it stays null for a profile built with it. Then getExtraInfo
     * returns null and the app falls back to descrizione.
     */
    private ExtraInfo extraInfo;

    /**
     * Neighbouring parameters share types: four group strings, three long timestamps and three
     * booleans. A swapped argument compiles, so match RespUserProfile's order.
     */
    public UserProfile(String userName, String descrizione, String b64profilePhoto, String displayUsername,
                       String verifiedEmail, String pwd, String codagente, String codgruppo, String codgruppo1,
                       String codgruppo2, boolean superuser, long lastSendTs, long lastUpdatedTs,
                       long lastSyncDataConnectionTs, boolean sendAllDatanNext, boolean sendAllDataExecuted,
                       boolean dataAvailable, String clientAppVersion, String appDownloadUrl) {
        this.userName = userName;
        this.descrizione = descrizione;
        this.b64profilePhoto = b64profilePhoto;
        this.displayUsername = displayUsername;
        this.verifiedEmail = verifiedEmail;
        this.pwd = pwd;
        this.codagente = codagente;
        this.codgruppo = codgruppo;
        this.codgruppo1 = codgruppo1;
        this.codgruppo2 = codgruppo2;
        this.superuser = superuser;
        this.lastSendTs = lastSendTs;
        this.lastUpdatedTs = lastUpdatedTs;
        this.lastSyncDataConnectionTs = lastSyncDataConnectionTs;
        this.sendAllDatanNext = sendAllDatanNext;
        this.sendAllDataExecuted = sendAllDataExecuted;
        this.dataAvailable = dataAvailable;
        this.clientAppVersion = clientAppVersion;
        this.appDownloadUrl = appDownloadUrl;
    }

    public String getUserName() {
        return userName;
    }

    public String getDescrizione() {
        return descrizione;
    }

    /**
     * Base64 text of the photo as received. It is not decoded here.
     */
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

    /** Null: the login answer carries no separate name and surname. */
    public ExtraInfo getExtraInfo() {
        return extraInfo;
    }
}
