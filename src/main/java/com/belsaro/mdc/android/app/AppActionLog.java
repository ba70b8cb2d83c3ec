/*
 * Records app events such as location provider changes, permission requests and notification
 * status as ActionLog rows in the internal database. The single instance owns an MHandler, and
 * addActionLog builds a timestamped record with up to ten values and posts it as a message, so the
 * DAO insert happens inside handleMessage instead of in the caller. Errors during either step are
 * printed and never reach the caller.
 */
package com.belsaro.mdc.android.app;

import android.os.Message;

import com.belsaro.mdc.android.model.ActionLog;
import com.belsaro.mdc.android.os.MHandler;

/**
 * Salva azioni su un log (nel db interno)
 */
public class AppActionLog {

    public enum Action {
        LOCATION_PROVIDERS_CHANGED,
        REQUEST_PERMISSION,
        NOTIFICATION_STATUS
    }

    private static AppActionLog instance;
    private MHandler mInserRecordHandler = null;

    /**
     * The handler casts message.obj to ActionLog, so only messages built by addActionLog should be
     * sent to it.
     */
    private AppActionLog() {
        mInserRecordHandler =  new MHandler() {
            @Override
            public void handleMessage(Message message) {
                try{
                    AppDb.getInstance().getDAOFactory().getDAOActionLog().insertRecord((ActionLog)message.obj, true);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
    }

    public static AppActionLog getInstance(){
        if(instance == null)
            instance = new AppActionLog();
        return instance;
    }


    //***********************/
    //**** S T A R T    **** /
    //***********************/

    public void addActionLog(Action action, String[] values){
        try{
            String title = getActionString(action);
            // The timestamp is stored as the epoch-millisecond count in text form.
            String timestamp = String.valueOf(System.currentTimeMillis());
            ActionLog actionLog = new ActionLog(title, timestamp);
            if(values != null){
                int pos = 0;
                for(String val: values) {
                    // pos is incremented before the check, so values fill slots 1 to 10; with 12
                    // values, the first ten are stored and the last two are dropped.
                    if (++pos > 10) {
                        break; //al massimo possono essere inseriti 10 valori
                    }
                    actionLog.setVal(pos, val);
                }
            }
            // Posting the record defers the database insert to the handler instead of running it
            // on the calling code path.
            Message insertMsg = this.mInserRecordHandler.obtainMessage();
            insertMsg.obj = actionLog;
            this.mInserRecordHandler.sendMessage(insertMsg);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private String getActionString(Action action){
        String actionString = "";
        switch (action) {
            case LOCATION_PROVIDERS_CHANGED:
                actionString = "LOCATION_PROVIDERS_CHANGED";
                break;
            case REQUEST_PERMISSION:
                actionString = "REQUEST_PERMISSION";
                break;
            case NOTIFICATION_STATUS:
                actionString = "NOTIFICATION_";
                break;
        }
        return actionString;
    }
}
