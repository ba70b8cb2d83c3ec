/*
 * Lets JavaScript send an Android broadcast with extras and, optionally, wait for one reply
 * broadcast on a filter action; the reply comes back to the script as a JSM event. Only one
 * sendBroadcast runs at a time. mIsBusy is taken atomically at entry and released right after
 * sending when no reply is awaited, or otherwise by whichever of the reply receiver or the timeout
 * handler finishes first. While waiting, one reused receiver listens on the filter action and a
 * thread sleeps, then posts to an MHandler. The reply path unregisters the receiver and interrupts
 * the timer, and the timeout path unregisters the receiver. A per-call flag keeps a reply that
 * comes after a timeout from being reported.
 */
package com.belsaro.mdc.android.script.js;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.google.gson.GsonBuilder;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.os.MHandler;
import com.belsaro.mdc.android.script.core.JSEvaluator;
import com.belsaro.mdc.android.script.event.JSMEventID;
import com.belsaro.mdc.android.script.event.JSMEventListener;
import com.belsaro.mdc.android.script.model.JSIntentExtra;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class JSMIntent extends AJSM {

    // ---------------------------- Broadcast - Function sendBroadcast
    public static final int RESULT_OK = 0; // Operation completed
    public static final int RESULT_BUSY = 1; // sendBroadcast is already running
    public static final int RESULT_ERROR = 3; // Exception during sendBroadcast operation
    public static final int RESULT_TIMEOUT_ERROR = 4; // Caller does not respect parameters for the timeout


    /**
     * Created once and reused across calls; each call replaces its listener before registering it.
     */
    private JSMBroadcastReceiver mJsmBroadcastReceiver = null;
    /**
     * Holds only the latest timer thread; interruptTimeoutThread acts on this one.
     */
    private Thread mTimeoutThread = null;
    /**
     * True from a successful ifFreeSetBusy until one of the setFree paths runs.
     */
    private AtomicBoolean mIsBusy = new AtomicBoolean(false);


    /**
     * CONSTRUCTOR
     */
    public JSMIntent(JSEvaluator evaluator, FrmMdcApp frmMdcApp, JSMEventListener listener) {
        super(evaluator, frmMdcApp, listener);
    }


    /* Broadcast - BroadcastReceiver ***************************************************************/
    private void registerJsmBroadcastReceiver(String action, JSMBroadcastReceiverListener listener) {
        Logger.d("JSMIntent.registerBroadcastReceiver: " + action);
        try {
            // If broadcast receiver is null, instance a new object
            if(mJsmBroadcastReceiver == null) mJsmBroadcastReceiver = new JSMBroadcastReceiver();

            // Set the listener
            mJsmBroadcastReceiver.setListener(listener);

            // Register the broadcast receiver
            IntentFilter filter = new IntentFilter(action);
            // Registration errors are only logged, so a waiting call then ends through its
            // timeout.
            getApplicationContext().registerReceiver(mJsmBroadcastReceiver, filter);
        } catch (Exception e) {
            Logger.e(e);
        }
    }
    private void unregisterJsmBroadcastReceiver() {
        Logger.d("JSMIntent.unregisterBroadcastReceiver");
        // Both the reply path and the error path can unregister, and unregistering a receiver that
        // is not registered throws; that is why the exception is ignored.
        if(mJsmBroadcastReceiver != null) {
            try {
                getApplicationContext().unregisterReceiver(mJsmBroadcastReceiver);
            } catch (Exception ignored) {/* Do nothing */}
        }
    }

    private class JSMBroadcastReceiver extends BroadcastReceiver {
        private JSMBroadcastReceiverListener mListener = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Calls the listener of the current call only.
            if (mListener != null) mListener.onReceive(intent);
        }
        public void setListener(JSMBroadcastReceiverListener listener) {
            mListener = listener;
        }
    }

    private interface JSMBroadcastReceiverListener{
        abstract void onReceive(Intent intent);
    }
    /* Broadcast - BroadcastReceiver ***************************************************************/



    /* Timeout ************************************************************************************/
    private void interruptTimeoutThread(){
        try {
            // Interrupting makes the thread's sleep throw, and the throw is caught there, so no
            // timeout message gets sent.
            if (mTimeoutThread != null) mTimeoutThread.interrupt();
        } catch (Exception ignored) { /* Do nothing */ }
    }
    private void startTimeout(final int timeoutMs, final MHandler timeoutHandler){
        try {
            // After timeoutMs, message 0 goes to the handler, which runs the timeout path of the
            // call that created it.
            mTimeoutThread = new Thread(){
                @Override
                public void run() {
                    try {
                        sleep(timeoutMs);
                        timeoutHandler.sendEmptyMessage(0);
                    } catch (Exception ignored) { /* Do nothing */ }
                }
            };
            // Start the thread
            mTimeoutThread.start();
        } catch (Exception e) {
            Logger.e(e);
        }
    }
    /* Timeout ************************************************************************************/



    /* Broadcast - Busy status ********************************************************************/
    private void setFree(){
        mIsBusy.set(false);
    }
    private boolean ifFreeSetBusy(){
        // Only the caller that finds the flag false gets true; a concurrent second call gets false
        // and returns RESULT_BUSY.
        return mIsBusy.compareAndSet(false, true);
    }
    /* Broadcast - Busy status ********************************************************************/



    /* Broadcast - Raise event helper **************************************************************/
    // Run JavaScript function
    private void onBroadcastResult(String filterAction, ArrayList<JSIntentExtra> extras, int idRef, boolean timeout){
        Logger.d("JSMIntent.onBroadcastResult: " + filterAction);

        fireJSMEvent(JSMEventID.EVENT_ID_JSMINTENT_BROADCASTRECEIVER, null, filterAction, extras, idRef, timeout);
    }
    /* Broadcast - Raise event helper **************************************************************/



    /* Broadcast - Send data helper ****************************************************************/
    private ArrayList<JSIntentExtra> getListOfJSIntentExtra(Intent i){
        // Fill extra data
        ArrayList<JSIntentExtra> listOfJSIntentExtra = new ArrayList<>();
        // getExtras is null when the intent has no extras, which gives an empty list.
        Bundle bundle = i.getExtras();
        if(bundle != null) {
            Set<String> bundleKeys = bundle.keySet();
            for(String key : bundleKeys) {
                Object tmpObj = bundle.get(key);
                String value = "";
                // Each value is turned into a string with toString, and null values become "". For
                // example, an Integer extra 5 arrives as "5".
                if(tmpObj != null) value = tmpObj.toString();
                listOfJSIntentExtra.add( new JSIntentExtra(key, value) );
            }
        }
        return listOfJSIntentExtra;
    }
    // Implicit broadcast from Oreo
    private void sendImplicitBroadcast(Context context, Intent i) {
        PackageManager pm = context.getPackageManager();
        // From Android O, implicit broadcasts no longer reach most manifest-declared receivers.
        // Each receiver that queryBroadcastReceivers finds therefore gets an explicit copy; if
        // none match, nothing is sent.
        List<ResolveInfo> matches = pm.queryBroadcastReceivers(i, 0);

        for (ResolveInfo resolveInfo : matches) {
            Intent explicit = new Intent(i);
            ComponentName cn = new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name);
            explicit.setComponent(cn);
            context.sendBroadcast(explicit);
        }
    }
    private boolean sendBroadcastHelper(String intentAction, String jsonListOfJSIntentExtra){
        boolean result = false;
        try {
            Intent i = new Intent();
            i.setAction(intentAction);

            // Convert the json string to Object
            JSIntentExtra[] listOfJSIntentExtra = null;
            try{
                // An empty string skips parsing. A null string or bad JSON is caught and logged,
                // and the intent is then sent without extras.
                if(jsonListOfJSIntentExtra.isEmpty() == false)
                    listOfJSIntentExtra = new GsonBuilder().setPrettyPrinting().create().fromJson(jsonListOfJSIntentExtra, JSIntentExtra[].class);
            }catch(Exception e){
                Logger.e(e);
            }

            // Fill extra data
            if(listOfJSIntentExtra != null) {
                for (JSIntentExtra item : listOfJSIntentExtra) {
                    // A repeated name overwrites the earlier extra, so the last one wins.
                    i.putExtra(item.getName(), item.getValue());
                }
            }

            // Success only means no exception was thrown while sending; it holds even when no
            // receiver matched.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) sendImplicitBroadcast(getApplicationContext(),i);
            else getApplicationContext().sendBroadcast(i);

            // Set result to ok
            result = true;
        } catch (Exception e) {
            Logger.e(e);
        }

        return result;
    }
    /* Broadcast - Send data ***********************************************************************/



    /* Broadcast - Function sendBroadcast **********************************************************/
    @JavascriptInterface
    public int sendBroadcast(String intentAction, String jsonListOfJSIntentExtra) {
        // With no filter action and a timeout of 0, the message is sent without waiting for a
        // reply, and idRef is 0.
        return sendBroadcast(intentAction, jsonListOfJSIntentExtra, "", 0, 0);
    }
    @JavascriptInterface
    public int sendBroadcast(String intentAction, String jsonListOfJSIntentExtra, String filterAction, int timeoutMs) {
        // idRef defaults to 0, so the reply event carries 0.
        return sendBroadcast(intentAction, jsonListOfJSIntentExtra, filterAction, 0, timeoutMs);
    }
    @JavascriptInterface
    public int sendBroadcast(String intentAction, String jsonListOfJSIntentExtra, String filterAction, int idRef, int timeoutMs) {

        // Return if busy otherwise set it to busy
        if(ifFreeSetBusy() == false)
            return JSMIntent.RESULT_BUSY;

        int result;
        try {
            // If a filter is set and the timeout is invalid, set free and return the timeout error
            boolean waitingResponse = (filterAction != null && filterAction.isEmpty() == false);
            if(waitingResponse && timeoutMs <= 0){
                result = JSMIntent.RESULT_TIMEOUT_ERROR;
                setFree();
                return result;
            }


            // Stops any timer left from an earlier call so it cannot fire into this one.
            interruptTimeoutThread();


            if(waitingResponse){
                // Create broadcast receiver
                final String finalFilterAction = filterAction;
                // Shared by this call's handler and its receiver listener.
                final AtomicBoolean timeoutReached = new AtomicBoolean(false);

                // Create handler for timeout
                MHandler timeoutHandler = new MHandler() {
                    @Override
                    public void handleMessage(Message message) {
                        // On timeout the receiver is removed and the busy flag released before the
                        // script is notified.
                        unregisterJsmBroadcastReceiver();
                        setFree();
                        // Notify the timeout with empty extra data
                        timeoutReached.set(true);
                        // A timeout is reported with no extras and the timeout flag set to true.
                        onBroadcastResult(finalFilterAction, new ArrayList<>(), idRef, true);
                    }
                };
                // Register broadcast receiver
                registerJsmBroadcastReceiver(filterAction, new JSMBroadcastReceiverListener() {
                    @Override
                    public void onReceive(Intent intent) {
                        unregisterJsmBroadcastReceiver();
                        interruptTimeoutThread();

                        // If the timeout has already been reported, the reply is dropped, but the
                        // busy flag is still released below.
                        if(timeoutReached.get() == false){
                            // Return result - Run the JS function to notify broadcast data
                            ArrayList<JSIntentExtra> listOfJSIntentExtra = getListOfJSIntentExtra(intent);
                            onBroadcastResult(finalFilterAction, listOfJSIntentExtra, idRef, false);
                        }

                        setFree();
                    }
                });
                // Start the thread
                if(timeoutMs > 0) startTimeout(timeoutMs, timeoutHandler);
            }


            // Send broadcast
            if( sendBroadcastHelper(intentAction, jsonListOfJSIntentExtra) ){
                result = JSMIntent.RESULT_OK;
            }else{
                result = JSMIntent.RESULT_ERROR;
            }

            // Set free
            if(waitingResponse == false) setFree();
        } catch (Exception e) {
            // An unexpected error undoes registration, the timer and the busy flag together, so
            // the next call can start.
            result = JSMIntent.RESULT_ERROR;
            unregisterJsmBroadcastReceiver();
            interruptTimeoutThread();
            setFree();

            printJsException(JSMIntent.this.getName(), "sendBroadcast(String intentAction, String jsonListOfJSIntentExtra, boolean waitingResponse, String filterAction, int timeoutMs)", e);
            Logger.e(e);
        }
        return result;
    }
    /* Broadcast - Function sendBroadcast **********************************************************/



    /* GETTER method */
    public static final String getName(){
        // Used as the module label in error reports.
        return JSMIntent.class.getSimpleName();
    }
}
