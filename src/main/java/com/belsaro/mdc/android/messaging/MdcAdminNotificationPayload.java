/*
 * Decodes an admin command carried in a Firebase message into a small read-only object. The
 * message's "title" data entry is JSON whose "text" field is itself JSON, and that inner object's
 * top-level keys fill the fields below by name. A missing title and any parse failure both yield
 * an object holding only defaults, so callers never get null.
 */
package com.belsaro.mdc.android.messaging;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.belsaro.mdc.android.log.Logger;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MdcAdminNotificationPayload implements Serializable {
    // Admin payload
    static final String CMD_APP_RESTART = "apprestart";
    /**
     * These command names are compared exactly, case included, with admin_command by
     * MdcAdminNotificationProcessor.
     */
    static final String CMD_DEBUGDB = "debugdb";
    static final String CMD_UPDATE_CONFIGTABLE = "updateconfigtable";

    /**
     * Wrapper for the outer JSON of the title entry; only text is read, and it starts empty so a
     * title without text ends in the default payload.
     */
    private static class NotificationTitle {
        private String text;

        NotificationTitle() {
            text = "";
        }
    }

    private static final String TAG = "MDC_ADMIN_NOTIFICATION_PAYLOAD";

    @Expose(serialize = false,
            deserialize = false)
    private Map<String, Object> mData;

    /**
     * The field names are the JSON keys as sent, so renaming any of them changes what gets
     * decoded.
     */
    private boolean isadminnotification;
    private boolean isshownotification;
    private String admin_command;
    private String jsonpayload;
    private boolean on;
    private String customnotificationmessage;

    /**
     * Gson calls this no-argument constructor before filling fields, so keys absent from the JSON
     * keep these defaults, for example admin_command stays "" rather than null.
     */
    private MdcAdminNotificationPayload() {
        isadminnotification = false;
        isshownotification = false;
        admin_command = "";
        jsonpayload = "";
        on = false;
        customnotificationmessage = "";
        mData = new HashMap<>();
    }

    static MdcAdminNotificationPayload fromRemoteMessage(RemoteMessage message) {
        MdcAdminNotificationPayload payload = null;
        if (message != null) {
            Gson gsonBuilder = new GsonBuilder().create();
            try {
                // The "title" data holds a json object whose "text" is the admin payload json
                NotificationTitle notificationTitle = gsonBuilder.fromJson(message.getData().get("title"), NotificationTitle.class);
                // An empty text makes Gson return null, and a missing title leaves
                // notificationTitle null so the NullPointerException is caught; both cases end in
                // the default object below.
                payload = gsonBuilder.fromJson(notificationTitle.text, MdcAdminNotificationPayload.class);
            } catch (Exception exc) {
                Logger.d(TAG, "MdcAdminNotificationPayload is invalid");
            }
        }
        // Create a empty object - its parameters are valued with default values
        if (payload == null) {
            payload = new MdcAdminNotificationPayload();
        }
        return payload;
    }

    @Override
    public String toString() {
        Gson gsonPretty = new GsonBuilder().setPrettyPrinting().create();
        String gson = gsonPretty.toJson(this);
        return gson;
    }

    boolean isAdminNotification() {
        return isadminnotification;
    }

    boolean isShowNotification(){
        return isshownotification;
    }

    String getAdminCommand() {
        return admin_command;
    }

    String getJsonPayload() {
        return jsonpayload;
    }

    public boolean isOn() {
        return on;
    }

    public String getCustomnotificationmessage() {
        return customnotificationmessage;
    }
    /**
     * One entry of the JSON array held in jsonpayload for the updateconfigtable command, read by
     * the keys paramname and paramvalue.
     */
    static class ConfigTableDataPayload {
        private String paramname;
        private String paramvalue;
        public String getParamname() {
            return paramname;
        }

        public String getParamvalue() {
            return paramvalue;
        }

    }
}
