/*
 * Runs a background thread that wakes every 30 seconds and posts periodic work through
 * MUiThread.runOnMainThread. At start, onTickFirst only refreshes the IP info. Each later tick
 * increments a shared counter, updates the user profile when it is marked for sync, and on every
 * tenth tick (five minutes) uploads a metrics snapshot and refreshes IP info. start() always calls
 * stop() first, so only the newest thread keeps the scheduler running, and the tick counter is
 * never reset across restarts.
 */
package com.belsaro.mdc.android.app;

import android.os.Build;

import com.belsaro.mdc.android.app.callback.syncprocess.UpdateUserProfileCallback;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.os.MUiThread;
import com.belsaro.mdc.android.util.metrics.MetricsUploader;

public class AppBackgroundScheduler {

    /**
     * At 30000 ms per tick, the five-minute checks below fire when ticks is a multiple of 10.
     */
    private static final int SCHEDULER_TICK_MILLIS = 30 * 1000;
    private static AppBackgroundScheduler instance;
    /**
     * Counts completed ticks since the class was loaded; it is incremented only in onTick and is
     * not reset by start() or stop().
     */
    private long ticks = 0;
    private Thread mSchedulerThread = null;
    private boolean mSchedulerIsAlive = false;

    private AppBackgroundScheduler(){
    }

    public static AppBackgroundScheduler getInstance(){
        if(instance == null)
            instance = new AppBackgroundScheduler();
        return instance;
    }

    public void start(){
        stop();
        mSchedulerIsAlive = true;
        mSchedulerThread =  new Thread(){
            @Override
            public void run() {
                // onTickFirst runs before any increment, so on the first start ticks is 0 and the
                // IP refresh passes its five-minute check; after a restart it runs only if the
                // kept count is a multiple of 10.
                MUiThread.runOnMainThread(AppBackgroundScheduler.this::onTickFirst);
                while(mSchedulerIsAlive){
                    try{
                        // stop() interrupts the thread while it sleeps, and the catch below ends
                        // this thread, so a later start() cannot keep it looping.
                        Thread.sleep(AppBackgroundScheduler.SCHEDULER_TICK_MILLIS);
                        // If stop() interrupts the thread while this call is running rather than
                        // during sleep, the interrupt flag makes the next sleep throw at once, so
                        // the loop still ends.
                        MUiThread.runOnMainThread(AppBackgroundScheduler.this::onTick);
                    }catch(InterruptedException e){
                        return;
                    }catch(Exception e){
                        //NOOP
                    }
                }
            }
        };
        mSchedulerThread.start();
        Logger.d("AppBackgroundScheduler.start");
    }
    public void stop(){
        // Clearing the flag ends the loop at its next check, and the interrupt wakes a sleeping
        // thread so it does not wait out the remaining interval.
        mSchedulerIsAlive = false;
        if(mSchedulerThread != null){
            mSchedulerThread.interrupt();
            mSchedulerThread = null;
        }
        Logger.d("AppBackgroundScheduler.stop");
    }




    //------------------------/
    //---- ON TICK METHOD ----/
    //----------------------/

    private void onTickFirst(){
        try {
            refreshIpInfo();
        }catch(Exception e){
            Logger.e(e);
        }
    }
    private void onTick(){
        ticks++;
        try {
            updateUserProfileIfNeeded();
            sendMetrics();
            refreshIpInfo();
        }catch(Exception e){
            Logger.e(e);
        }
    }



    //-------------------------------/
    //---- ACTIONS ON EACH TICK ----/
    //-----------------------------/

    private void updateUserProfileIfNeeded(){
        AppLogin appLogin = AppLogin.getInstance();
        AppLogin.UserParams userParams = appLogin.getUserParams();
        // The profile is sent only for a logged-in, non-guest user whose params exist and are
        // marked for sync; this check repeats every 30 seconds until the flag is cleared.
        if( appLogin.isLogged() && !appLogin.isGuest() && userParams != null && userParams.isToSync() ){
            Logger.d("AppBackgroundScheduler.updateUserProfileIfNeeded starting to update user profile");
            AppSyncProcess appSync = AppSyncProcess.getInstance();
            appSync.updateUserProfile(new UpdateUserProfileCallback() {
                // Both callbacks only write to the log, so a failed update is simply tried again
                // on a later tick while the sync flag stays set.
                @Override
                public void onSuccess() {
                    Logger.d("AppBackgroundScheduler.updateUserProfileIfNeeded.onSuccess");
                }
                @Override
                public void onFailure(String errorMsg) {
                    Logger.d("AppBackgroundScheduler.updateUserProfileIfNeeded.onFailure");
                }
            });
        }
    }



    //------------------------------/
    //---- ACTIONS ON 5 MINUTE ----/
    //----------------------------/

    private void sendMetrics(){
        // this will only be called every 5 minutes
        if (ticks * SCHEDULER_TICK_MILLIS % (1000 * 60 * 5) != 0) return;

        // EXTRACT CONFIG PARAMS
        AppConfig appConfig = AppConfig.getInstance();
        // The ticks check lets this run on ticks 10, 20, 30 and so on, that is every 300000 ms.
        AppLogin appLogin = AppLogin.getInstance();
        AppLogin.UserParams userParams = appLogin.getUserParams();
        AppLogin.ConnectionParams connectionParams = appLogin.getConnectionParams();
        // UTILS
        MetricsUploader.INSTANCE.clearKeys();
        // ADD KEYS
        MetricsUploader.INSTANCE.addKey("app_version", "6.1.1.22954");
        // Clearing the keys first keeps values from the previous snapshot out of this one.
        MetricsUploader.INSTANCE.addKey("os_type", "Android");
        MetricsUploader.INSTANCE.addKey("os_version", Build.VERSION.RELEASE);
        MetricsUploader.INSTANCE.addKey("bundle_id", App.getInstance().getPackageName());
        MetricsUploader.INSTANCE.addKey("device_id", App.getInstance().getDeviceIdAsString());
        MetricsUploader.INSTANCE.addKey("user", userParams.getServerUser());
        MetricsUploader.INSTANCE.addKey("area", connectionParams.getServerArea());
        MetricsUploader.INSTANCE.addKey("sync_url", connectionParams.getServerBaseUrl());
        MetricsUploader.INSTANCE.addKey("ip_info", appConfig.getStringValue("ipinfo"));
        // UPLOAD SNAPSHOT
        MetricsUploader.INSTANCE.uploadSnapshot();
    }


    //------------------------------/
    //---- ACTIONS ON 5 MINUTE ----/
    //----------------------------/

    private void refreshIpInfo() {
        // this will only be called every 5 minutes
        if (ticks * SCHEDULER_TICK_MILLIS % (1000 * 60 * 5) != 0) return;
        // Shares the five-minute check with sendMetrics, so within onTick both run on the same
        // ticks, just after the metrics upload.
        AppIpInfo appIpInfo = AppIpInfo.getInstance();
        appIpInfo.refreshAndStore();
    }

}
