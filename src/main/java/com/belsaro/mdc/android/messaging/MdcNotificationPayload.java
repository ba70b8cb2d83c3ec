/*
 * Turns a Firebase message into a flat key and value view that notification code reads through
 * typed getters. Two formats are handled: protocol 1 copies the message data map as it is, while
 * protocol 0 reads the whole notification from JSON in the "title" entry, or uses that title as
 * plain text, then forces the app name as title and turns on showing and UI refresh. Values reach
 * the map through Gson as Object, so at run time they may be strings, numbers, booleans or lists,
 * which is why the getAs helpers test types.
 */
package com.belsaro.mdc.android.messaging;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.app.AppDateTimeFormat;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.log.Logger;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.math.NumberUtils;

public class MdcNotificationPayload implements Serializable {

    /**
     * Both are taken when the object is built; receivedMillis is the device clock at parse time,
     * not the send time.
     */
    private final String  messageId;
    private final long    receivedMillis;
    /**
     * Can become null when Gson parses an empty title, so every accessor checks for null and set
     * creates the map again.
     */
    private       Map<String, String> data;

    private MdcNotificationPayload(RemoteMessage message) {
        this.data = new HashMap<>();
        this.messageId = message.getMessageId();
        this.receivedMillis = System.currentTimeMillis();
    }

    /**
     * Example: data {"title":"{\"text\":\"Hi\"}"} has a JSON object title, so protocol 0 and text
     * Hi; data {"title":"Hello"} has no protocol key and a title that is not an object, so
     * protocol 1 and the data is copied. A protocol value other than 0 or 1 leaves the map empty
     * apart from the protocol key.
     */
    static MdcNotificationPayload fromRemoteMessage(RemoteMessage message) {
        MdcNotificationPayload payload = new MdcNotificationPayload(message);
        if (message != null) {
            // Parse the json (compatible with old notification)
            Gson gson = new GsonBuilder().create();
            Map<String,String> data = message.getData();
            // Get the protocol (defaults to 1)
            int protocol = NumberUtils.toInt(data.get("protocol"), 1);
            // If the title is a json object, the old protocol is used
            if (StringUtils.trim(data.get("title")).isEmpty() == false) {
                try {
                    // A parse error leaves the protocol as it was.
                    JsonElement root = gson.fromJson(data.get("title"), JsonElement.class);
                    // The old protocol is a json object
                    if (root.isJsonObject()) {
                        protocol = 0;
                    }
                } catch (Exception exc) {
                    // Do nothings
                }
            }
            if (protocol == 0) {
                // The old protocol
                String displaymessage = StringUtils.trim(data.get("displaymessage"));
                String title = StringUtils.trim(data.get("title"));
                try {
                    // Prefer the display message over the title
                    if (displaymessage.isEmpty() == false) {
                        title = displaymessage;
                    }
                } catch (Exception exc) {
                    // Do nothings
                }
                try {
                    // Try to parse the new json notification
                    payload.data = gson.fromJson(title, new TypeToken<HashMap<String, Object>>() {
                    }.getType());
                } catch (Exception exc) {
                    // Title is a real text, not a json object or in error
                    payload = new MdcNotificationPayload(message);
                    payload.setText(title);
                }
                // Set a default message
                if (StringUtils.trim(payload.getText()).isEmpty()) {
                    // The default text is the resource string followed by today's date in the
                    // app's date view format.
                    payload.setText(App.getInstance().getString(R.string.msgLastUpdateNotification) + " " + AppDateTimeFormat.viewFormat(AppDateTimeFormat.Type.DATE, new Date()));
                }
                // Set defaults values for the old protocol
                payload.setTitle(App.getInstance().getString(R.string.appName));
                // These values override whatever the JSON set, so every protocol 0 message is
                // shown under the app name and refreshes the UI.
                payload.setShowNotification(true);
                payload.setRefreshUi(true);
            }
            else if (protocol == 1){
                // The key/value data protocol
                try {
                    // Round-tripping through JSON builds a new HashMap from the message data;
                    // since each input value is a string, the values stay strings here.
                    payload.data = gson.fromJson(gson.toJson(message.getData()), new TypeToken<HashMap<String, Object>>() {}.getType());
                } catch (Exception exc) {
                    // Gson exception, payload is empty
                    payload = new MdcNotificationPayload(message);
                    Logger.e(exc);
                }
            }
            // Update the protocol
            payload.setProtocol(protocol);
        }
        return payload;
    }

    @SuppressWarnings("unused")
    public String getMessageId() {
        return messageId;
    }

    public long getReceivedMillis() {
        return receivedMillis;
    }

    // protocol missing or 0 --> old json format
    // protocol 1 --> key/value data format
    public int getProtocol(){
        // The default 0 applies only when no protocol key is present.
        return getAsInteger("protocol", 0);
    }

    private void setProtocol(int protocol){
        data.put("protocol", String.valueOf(protocol));
    }

    public String getNotificationId(){
        return get("notification_id");
    }

    public String getTitle(){
        return get("title");
    }

    private void setTitle(String title){
        set("title", title);
    }

    public boolean isShowNotification(){
        return getAsBoolean("show_notification");
    }

    private void setShowNotification(boolean showNotification){
        set("show_notification", String.valueOf(showNotification ? 1 : 0));
    }

    public boolean isSkipDuplicateId(){
        return getAsBoolean("skip_duplicate_id");
    }

    public boolean isRefreshUi(){
        return getAsBoolean("refresh_ui");
    }

    private void setRefreshUi(boolean refreshUi){
        set("refresh_ui", String.valueOf(refreshUi ? 1 : 0));
    }

    public int getLayoutType(){
        return getAsInteger("layout_type", 1);
    }

    public String[] getLayoutImages(){
        Gson gson = new Gson();
        try {
            // layout_images is either a JSON array string, as setLayoutImages writes it, or a list
            // parsed from protocol 0 JSON; both become String[]. A missing key gives null and any
            // parse error an empty array.
            Object value = data != null ? ((Map<?, ?>) data).get("layout_images") : null;
            String[] images = value instanceof String ? gson.fromJson((String) value, String[].class) : gson.fromJson(gson.toJsonTree(value), String[].class);
            return images;
        }catch (Exception exc){
            return new String[]{};
        }
    }

    public boolean hasImages(){
        String[] images = getLayoutImages();
        // Null and empty both count as having no images.
        return images != null && images.length > 0;
    }

    private void setLayoutImages(String[] images){
        Gson gson = new Gson();
        set("layout_images", gson.toJson(images));
    }

    public String getText(){
        return get("text");
    }

    private void setText(String text){
        set("text", text);
    }

    /**
     * Get the question id to open on app. When a user click the notification, open the view (question) with the appbar_idq value
     *
     * @return
     */
    public int getAppbarIdq() {
        // -1 when absent, meaning no question to open.
        return getAsInteger("appbar_idq", -1);
    }

    public boolean isPlayNotificationSound(){
        return getAsBoolean("play_notification_sound");
    }
    public boolean isSync(){
        return getAsBoolean("sync");
    }

    /**
     * The intent payload passed to the activity when the user click on the push notification
     *
     * @return
     */
    public String getPayload() {
        return get("payload");
    }

    public Map<String, String> getData() {
        return data;
    }

    private boolean getAsBoolean(String key) {
        return getAsBoolean(key, false);
    }

    /**
     * A Boolean is returned as is; a Double, Integer or numeric string is true when not zero.
     * Example: "1" gives true, "0" false, and "true" false because toInt gives 0. Any other type
     * or a missing key gives defValue.
     */
    private boolean getAsBoolean(String key, boolean defValue) {
        if (data != null && data.get(key) != null){
            Object value = data.get(key);
            if (value instanceof Boolean) {
                return (Boolean) value;
            } else if (value instanceof Double) {
                return ((Double)value) == 0 ? false : true;
            } else if (value instanceof Integer) {
                return ((Integer)value) == 0 ? false : true;
            } else if (value instanceof String) {
                return NumberUtils.toInt((String)value, 0) == 0 ? false : true;
            }
        }
        return defValue;
    }

    /**
     * Double values are truncated, so 2.9 gives 2. A string that does not parse gives 0 rather
     * than defValue; defValue only applies when the key is absent or of another type, so
     * layout_type "x" gives 0, not 1.
     */
    private Integer getAsInteger(String key, Integer defValue){

        if (data != null && data.get(key) != null){
            Object value = data.get(key);
            if (value instanceof Double) {
                return ((Double)value).intValue();
            } else if (value instanceof Integer) {
                return ((Integer) value);
            } else if (value instanceof String) {
                return NumberUtils.toInt((String)value);
            }
        }
        return defValue;
    }
    /**
     * Same rules as getAsInteger, also taking Long values as they are.
     */
    private Long getAsLong(String key, Long defValue){

        if (data != null && data.get(key) != null){
            Object value = data.get(key);
            if (value instanceof Double) {
                return ((Double)value).longValue();
            } else if (value instanceof Integer) {
                return ((Integer)value).longValue();
            } else if (value instanceof Long) {
                return ((Long) value);
            } else if (value instanceof String) {
                return NumberUtils.toLong((String) value);
            }
        }
        return defValue;
    }

    /**
     * Returns the raw map value; null when the key or the map is missing.
     */
    private String get(String key) {
        return data != null ? data.get(key)  : null;
    }

    private void set(String key, String value) {
        if (data == null) {
            data = new HashMap<>();
        }
        data.put(key,value);
    }

    @SuppressWarnings("unused")
    @Override
    public String toString() {
        Gson gsonPretty = new GsonBuilder().setPrettyPrinting().create();
        String gson = gsonPretty.toJson(this);
        return gson;
    }


}
