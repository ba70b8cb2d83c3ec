/*
 * Carries out one decoded admin command. debugdb starts or stops DebugDB and asks the caller,
 * through the callback, to take or drop a wake lock; apprestart posts a CloseAppEvent on the
 * default EventBus; updateconfigtable writes name and value pairs into AppConfig and then notifies
 * listeners once. Any other command, including an empty one, does nothing.
 */
package com.belsaro.mdc.android.messaging;

import com.google.gson.Gson;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.debugdb.DebugDB;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.eventbus.CloseAppEvent;

import org.greenrobot.eventbus.EventBus;

class MdcAdminNotificationProcessor {
    /**
     * Implemented by the caller: each debugdb command with on set calls onAcquireWakeLock after
     * starting, and each with on cleared calls onReleaseWakeLock last, so repeated on commands
     * acquire again.
     */
    public interface MdcAdminNotificationProcessorCallback {
        void onAcquireWakeLock();
        void onReleaseWakeLock();
    }
    private static final String TAG = "MDC_ADMIN_NOTIFICATION_PROCESSOR";

    public void process(MdcAdminNotificationPayload admPayload, MdcAdminNotificationProcessorCallback processCallback) {
        String command = admPayload.getAdminCommand();

        if (command.equals(MdcAdminNotificationPayload.CMD_DEBUGDB)) {
            if (admPayload.isOn()) {
                DebugDB.start();
                processCallback.onAcquireWakeLock();
            } else {
                // After DebugDB stops, the configuration is read again and listeners are told of
                // it before the wake lock is released.
                DebugDB.shutDown();
                // Reload the app configuration and notify to the other subcribers the configuration change
                AppConfig appConfig = AppConfig.getInstance();
                appConfig.reload();
                appConfig.notifyChange();
                processCallback.onReleaseWakeLock();
            }
        } else if (command.equals(MdcAdminNotificationPayload.CMD_APP_RESTART)) {
            EventBus.getDefault().post(new CloseAppEvent());
        } else if (command.equals(MdcAdminNotificationPayload.CMD_UPDATE_CONFIGTABLE)) {
            String newConfig = admPayload.getJsonPayload();
            newConfig = StringUtils.trim(newConfig);
            if (!newConfig.isEmpty()) {
                try {
                    Gson gson = new Gson();
                    // Example: [{"paramname":" a ","paramvalue":" 1 "}] gives one item and sets a
                    // to 1 after trimming; entries with an empty name are skipped. An empty array
                    // writes nothing and sends no change notice. If an exception hits inside the
                    // loop, values already written stay and no notice is sent.
                    MdcAdminNotificationPayload.ConfigTableDataPayload[] mItems = gson.fromJson(newConfig, MdcAdminNotificationPayload.ConfigTableDataPayload[].class);
                    if (mItems.length > 0) {
                        AppConfig appConfig = AppConfig.getInstance();
                        // Set the configuration on db
                        for (MdcAdminNotificationPayload.ConfigTableDataPayload item : mItems) {
                            String paramname = StringUtils.trim(item.getParamname());
                            String paramvalue = StringUtils.trim(item.getParamvalue());
                            if (!paramname.isEmpty()) {
                                appConfig.setValue(paramname, paramvalue);
                            }
                        }
                        // Notify the new configuration
                        appConfig.notifyChange();
                    }
                } catch (Exception ex) {
                    Logger.w(TAG, "processAdminNotification " + command + " error (" + ex.getMessage() + ")");
                    // Exceptions throw by GSON are:
                    // JsonParseException	if json is not a valid representation for an object of type typeOfT
                    // JsonSyntaxException 	if json is not a valid representation for an object of type classOfT
                }
            }

        }
    }
}
