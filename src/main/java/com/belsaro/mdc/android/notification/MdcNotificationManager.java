/*
 * Builds Android notifications, posts and cancels them, and records their text in a notification
 * history table. A caller gets an MdcNotificationBuilder from create, chains setters that mostly
 * pass straight to a NotificationCompat.Builder, then calls build to get an MdcNotification that
 * pairs the builder with the finished Notification. showNotification on the singleton manager
 * reads the id, context, priority and flags back from that builder to post the notification,
 * optionally beep, and optionally store its text. The NotificationType given at creation fixes the
 * priority and, on Android O and later, the channel used.
 */
package com.belsaro.mdc.android.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.Html;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.gui.FrmStartSplash;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.NotificationHistory;
import com.belsaro.mdc.android.store.dao.AExtDAONotificationHistory;
import com.belsaro.mdc.android.util.BeepUtil;
import com.belsaro.mdc.android.util.DateTimeUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * Holds no state besides its single instance; each method takes its context from its arguments or
 * from the notification's builder.
 */
public class MdcNotificationManager {

    //singleton
    private static MdcNotificationManager instance = null; 
    private MdcNotificationManager() { }

    
    //public method 
    public static MdcNotificationManager getInstance() {

        // Creates the instance on the first call and returns that same object on every later call.
        if (instance == null)
            instance = new MdcNotificationManager();

        return instance;
    }

    /**
     * Posts under the builder's id, so posting again with an id that is still shown replaces that
     * notification instead of adding a second one. The beep plays only when the priority is
     * PRIORITY_HIGH, which the constructor sets only for SERVER and ALARM_BUTTON, and playSound
     * was true. The content text goes to history only after setStore(true). Returns its argument
     * unchanged.
     */
    public MdcNotification showNotification(MdcNotification mdcNotification) {

        // getContext is private in the builder, but the enclosing class may call it; the same
        // context posts the notification and drives the beep.
        Context mContext    = mdcNotification.getBuilder().getContext();
        int notificationId = mdcNotification.getBuilder().getNotificationId();
        
        //show notification
        NotificationManagerCompat.from(mContext)
                                 .notify(notificationId, mdcNotification.getNotification());

        //play sound
        if (mdcNotification.getBuilder().getmPriority() == MdcNotification.PRIORITY_HIGH &&
                mdcNotification.getBuilder().isPlaySound())
            new BeepUtil(mContext).beep(BeepUtil.BeepType.NOTIFICATION);

        //write into history
        if (mdcNotification.getBuilder().isStore())
            writeNotification(mdcNotification.getBuilder().getContentText());


        Logger.d("MdcNotification.showNotification: " + mdcNotification);

        return mdcNotification;
    }

    
    /**
     * Needs the same id that was passed to create, so callers must keep that id in order to cancel
     * the notification later.
     */
    public void cancelNotification(Context context, int notificationId) {

        NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(context);
        mNotificationManager.cancel(notificationId);

        Logger.d("MdcNotification.cancelNotification: " + notificationId);
    }
    
    
    public void cancelAll(Context context){

        // Removes every notification this app has posted, whatever its id.
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.cancelAll();
    }

    /**
     * Any failure here is caught and only logged, so showNotification still returns normally, and
     * the notification it has already posted stays shown.
     */
    private void writeNotification(String contentText) {

        try{

            //history date -> current date followed by current time
            String historyDate;
            {
                // Date and time are formatted separately with DateTimeUtil's format codes and then
                // joined with no separator between them.
                String tmpDate 	    = DateTimeUtil.convertDateToString(new Date(), 7);
                String tmpTime 	    = DateTimeUtil.convertTimeToString (new Date(), 22);

                historyDate =  tmpDate + tmpTime;
            }

            // Only the timestamp and the text are filled in; the first five fields get empty
            // strings.
            NotificationHistory mHistory = new NotificationHistory("", "", "", "", "",
                    historyDate, contentText);

            //write into history
            AExtDAONotificationHistory mNotificationHistoryDAO = AppDb.getInstance().getDAOFactory().getDAONotificationHistory();
            mNotificationHistoryDAO.insertRecord(mHistory, false);


            //delete old notification into history
            Calendar cal = Calendar.getInstance();
            // Pruning runs after each successful insert: every entry dated before exactly one
            // calendar month ago is deleted, so history keeps roughly the last month.
            cal.add(Calendar.MONTH, -1);
            mNotificationHistoryDAO.deleteRecordBefore(cal.getTime());


        }catch(Exception e){
            Logger.e(e);
        }
    }
    
    

    //----------- NOTIFICATION DESCRIPTION CLASS -----------//
    public static class MdcNotification {
        
        /**
         * Read by the builder, showNotification and createNotificationChannel; only PRIORITY_HIGH
         * changes behaviour, because every other value takes the low branches.
         */
        public static final int PRIORITY_LOW  = -1;
        public static final int PRIORITY_HIGH =  1;

        private MdcNotificationBuilder mMdcBuilder  = null;
        private Notification mNotification         = null;
        
        /**
         * Private, so instances come only from MdcNotificationBuilder.build; the builder is kept
         * so showNotification can read the id, flags and text after the notification is built.
         */
        private MdcNotification(MdcNotificationBuilder mMdcBuilder, Notification mNotification) {
            
            this.mMdcBuilder   	= mMdcBuilder;
            this.mNotification  = mNotification;
        }

        public MdcNotificationBuilder getBuilder() {
            return mMdcBuilder;
        }
        public Notification getNotification() {
            return mNotification;
        }

        @Override
        public String toString() {
            return "MdcNotification{" +
                    "mMdcBuilder=" + mMdcBuilder +
                    ", mNotification=" + mNotification +
                    '}';
        }
    }
    

    //-------------- BUILDER --------------//
    public static class MdcNotificationBuilder {

        private Context mContext                = null;
        private int mNotificationId             = -1;
        private NotificationType mNotificationType = null;
        private NotificationCompat.Builder mBuilder = null;
        /**
         * This resource id is also reused in build as the wearable action's icon; it stays 0 until
         * setSmallIcon is called.
         */
        private int mSmallIconRedId             = 0;
        private String mContentTitle            = "";
        /**
         * This raw text, not the Notification, is what showNotification writes to history.
         */
        private String mContentText             = "";
        private String mBigText                 = "";
        /**
         * Starts as an empty Intent; setBringAppToFront may replace it, and build wraps whatever
         * it holds in the content PendingIntent.
         */
        private Intent mNotificationIntent      = null;
        private boolean mStore                  = false;
        private boolean mPlaySound              = false;
        /**
         * Raised to PRIORITY_HIGH in the constructor only for the ALARM_BUTTON and SERVER types.
         */
        private int mPriority                   = MdcNotification.PRIORITY_LOW;

        /**
         * Shorthand that makes a silent notification, with playSound false.
         */
        public static MdcNotificationBuilder create(Context mContext, int notificationId,
                                                        NotificationType notificationType){
            return new MdcNotificationBuilder(mContext, notificationId, notificationType, false);
        }

        public static MdcNotificationBuilder create(Context mContext, int notificationId,
                                                    NotificationType notificationType, boolean playSound){
            return new MdcNotificationBuilder(mContext, notificationId, notificationType, playSound);
        }
        
        private MdcNotificationBuilder(Context mContext, int notificationId,
                                         NotificationType notificationType, boolean playSound){
            
            this.mContext = mContext;
            this.mNotificationId = notificationId;
            this.mNotificationType = notificationType;

            // Priority has to be settled before the channel is created, because the channel's
            // importance is derived from it.
            if (notificationType == NotificationType.ALARM_BUTTON ||
                    notificationType == NotificationType.SERVER) {
                mPriority = MdcNotification.PRIORITY_HIGH;
            }

            //create channelId
            //SDK >= Android Oreo
            String channelId = "";
            // Channels exist only from Android O; on older versions the builder gets an empty
            // channel id, which those versions do not use.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                channelId = createNotificationChannel(mContext, notificationType, mPriority);
            }

            mBuilder = new NotificationCompat.Builder(mContext, channelId);
            // Tapping dismisses the notification by default; setOngoing(true) turns this off.
            mBuilder.setAutoCancel(true);

            if (mPriority == MdcNotification.PRIORITY_HIGH) {
                mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            } else {
                mBuilder.setPriority(NotificationCompat.PRIORITY_LOW);
            }

            //play sound
            mPlaySound = playSound;

            // Without sound the notification is marked silent, so a high-importance channel does
            // not sound for it either.
            if(!playSound){
                //set silent notification
                mBuilder.setNotificationSilent();
            }

            mNotificationIntent = new Intent();
        }

        public MdcNotificationBuilder setWhen(long when){

            mBuilder.setWhen(when);
            return this;
        }
        
        /**
         * Keeps the raw string for the wearable action title built in build, while the displayed
         * title is parsed as HTML so tags render as formatting.
         */
        public MdcNotificationBuilder setContentTitle(String contentTitle){

            mContentTitle = contentTitle;
            mBuilder.setContentTitle(Html.fromHtml(contentTitle));
            return this;
        }

        /**
         * Only applied in build, where a non-empty value replaces the expanded style from
         * setContentText with this text parsed as HTML.
         */
        public MdcNotificationBuilder setBigText(String mBigText) {
            this.mBigText = mBigText;
            return this;
        }

        /**
         * Also sets a BigTextStyle holding the same plain text so the expanded view shows all of
         * it; a non-empty big text overrides this style in build.
         */
        public MdcNotificationBuilder setContentText(String contentText){

            mContentText = contentText;
            mBuilder.setContentText(contentText);
            mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(contentText));
            return this;
        }

        public MdcNotificationBuilder setSmallIcon(int smallIconRedId){

            mSmallIconRedId = smallIconRedId;
            mBuilder.setSmallIcon(smallIconRedId);
            return this;
        }

        /**
         * Keeps auto-cancel the opposite of ongoing, so an ongoing notification is not dismissed
         * by tapping it.
         */
        public MdcNotificationBuilder setOngoing(boolean ongoing) {

            mBuilder.setOngoing( ongoing );
            mBuilder.setAutoCancel(!ongoing);

            return this;
        }

        public MdcNotificationBuilder setSubText(String subText){

            mBuilder.setSubText( subText );
            return this;
        }


        /**
         * When true, the content intent opens FrmStartSplash as a launcher-style MAIN intent; when
         * false, it falls back to an empty Intent. It only takes effect if called before build,
         * which reads mNotificationIntent.
         */
        public MdcNotificationBuilder setBringAppToFront(boolean bringAppToFront){

            if(bringAppToFront){

                //creo l'intent verso FrmStartSplash
                mNotificationIntent = new Intent(mContext, FrmStartSplash.class);
                // NEW_TASK is needed because the activity starts from a PendingIntent built on the
                // application context, not from an activity.
                mNotificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mNotificationIntent.setAction(Intent.ACTION_MAIN);
                mNotificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

                //aggiungo le informazioni per sapere che si tratta di una notifica
                mNotificationIntent.putExtra("FROM_NOTIFICATION: ", true);
                // Both extras are boolean true under these exact keys, colon and space included,
                // so any code reading them must use the same strings.
                mNotificationIntent.putExtra("PAYLOAD: ", true);

            }else{
                mNotificationIntent = new Intent();
            }

            return this;
        }

        /**
         * Read only by showNotification, to decide whether the content text goes into history.
         */
        public MdcNotificationBuilder setStore(boolean store){
            mStore = store;
            return this;
        }

        /**
         * Passed straight through; setting max to 0 with indeterminate false removes the progress
         * bar.
         */
        public MdcNotificationBuilder setProgress(int max, int progress, boolean indeterminate){

            mBuilder.setProgress( max, progress, indeterminate);
            return this;
        }

        public MdcNotificationBuilder addAction(int icon, CharSequence title, PendingIntent intent){

            mBuilder.addAction(icon, title, intent);
            return this;
        }

        public MdcNotificationBuilder clearActions(){

            // Removes every action added so far through addAction by emptying the builder's action
            // list directly.
            mBuilder.mActions.clear();
            return this;
        }

        public MdcNotificationBuilder setGroupId(String groupId) {
            mBuilder.setGroup( groupId );
            return this;
        }

        public MdcNotificationBuilder setLargeIcon(Bitmap bitmap) {
            mBuilder.setLargeIcon(bitmap);
            return this;
        }

        /**
         * Call this after every setter that touches the intent, title, icon or big text, because
         * those values are read here; the setters that pass straight to mBuilder only affect
         * notifications built afterwards.
         */
        public MdcNotification build(){
            
            PendingIntent contentIntent = null;

            // FLAG_IMMUTABLE exists from Android M, so it is only added from that version on.
            // Request code 0 combined with FLAG_UPDATE_CURRENT means that a later build with a
            // matching intent updates the extras of the existing PendingIntent instead of creating
            // a new one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                contentIntent = PendingIntent.getActivity(mContext.getApplicationContext(), 0, mNotificationIntent, PendingIntent.FLAG_IMMUTABLE |  PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                contentIntent = PendingIntent.getActivity(mContext.getApplicationContext(), 0, mNotificationIntent, 0);
            }
 
            //generate pending intent
            mBuilder.setContentIntent(contentIntent);

            try {
                // Wearables get one action that reuses the small icon, the raw title and the same
                // tap intent.
                NotificationCompat.Action action = new NotificationCompat.Action.Builder(mSmallIconRedId, mContentTitle, contentIntent ).build();
                mBuilder.extend( new NotificationCompat.WearableExtender().addAction(action) );

                if (mBigText != null && !mBigText.isEmpty()) {
                    mBuilder.setStyle( new NotificationCompat.BigTextStyle().bigText(Html.fromHtml(mBigText) ));
                }

            }catch(Exception e){
                // Errors in the wearable or big-text step are only logged; the notification is
                // still built without them.
                Logger.e(e);
            }

            //generate notification
            Notification notification = mBuilder.build();

            // Passes this builder itself, so later setter calls on it change what showNotification
            // reads.
            return new MdcNotification(this, notification);
        }
        
        
        //Getters
        private Context getContext(){
            // Private, yet reachable from MdcNotificationManager because it is the enclosing
            // class.
            return mContext;
        }

        public int getmPriority() {
            return mPriority;
        }

        public int getNotificationId() {
            return mNotificationId;
        }

        public String getContentTitle() {
            return mContentTitle;
        }

        public String getContentText() {
            return mContentText;
        }

        public boolean isPlaySound() {
            return mPlaySound;
        }

        public boolean isStore() {
            return mStore;
        }

        /**
         * Printed by the debug log in showNotification through MdcNotification.toString; mBigText
         * is left out.
         */
        @Override
        public String toString() {
            return "MdcNotificationBuilder{" +
                    "mContext=" + mContext +
                    ", mNotificationId=" + mNotificationId +
                    ", mNotificationType=" + mNotificationType +
                    ", mBuilder=" + mBuilder +
                    ", mSmallIconRedId=" + mSmallIconRedId +
                    ", mContentTitle='" + mContentTitle + '\'' +
                    ", mContentText='" + mContentText + '\'' +
                    ", mNotificationIntent=" + mNotificationIntent +
                    ", mStore=" + mStore +
                    ", mPlaySound=" + mPlaySound +
                    ", mPriority=" + mPriority +
                    '}';
        }


        /**
         * Called from the constructor on Android O and later; it returns the channel id the
         * builder must use. Each type maps to one fixed id and a name taken from resources, with
         * IMPORTANCE_HIGH for PRIORITY_HIGH and IMPORTANCE_LOW otherwise. For example, LOCAL gets
         * PRIORITY_LOW in the constructor, so it is given "mdc_channel_local" at IMPORTANCE_LOW,
         * while SERVER gets "mdc_channel_server" at IMPORTANCE_HIGH.
         */
        @RequiresApi(Build.VERSION_CODES.O)
        private String createNotificationChannel(Context context, NotificationType mNotificationType, int priority) {

            String      mNotificationChannelId  = "";
            String      mNotificationChannelName = "";
            NotificationChannel mNotificationChannel = null;

            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            int mNotificationChannelImportance = NotificationManager.IMPORTANCE_LOW;

            if (priority == MdcNotification.PRIORITY_HIGH) {
                mNotificationChannelImportance = NotificationManager.IMPORTANCE_HIGH;
            }

            // All six types are handled, so mNotificationChannel is set for any non-null type; a
            // null type makes the switch throw.
            switch (mNotificationType) {
                case SERVER:

                    mNotificationChannelName = context.getResources().getString(R.string.notificationChannelServerDescription);
                    mNotificationChannelId = "mdc_channel_server";

                    mNotificationChannel = new NotificationChannel(mNotificationChannelId,
                            mNotificationChannelName, mNotificationChannelImportance);

                    mNotificationChannel.setLightColor(AppGuiCustomization.getInstance().getPrimaryColor());
                    mNotificationChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                    mNotificationChannel.setShowBadge(true);
                    mNotificationChannel.enableLights(true);
                    break;

                case LOCAL:
                    mNotificationChannelName = context.getResources().getString(R.string.notificationChannelLocalDescription);
                    mNotificationChannelId = "mdc_channel_local";

                    mNotificationChannel = new NotificationChannel(mNotificationChannelId,
                            mNotificationChannelName, mNotificationChannelImportance);

                    mNotificationChannel.setLightColor(AppGuiCustomization.getInstance().getPrimaryColor());
                    mNotificationChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                    mNotificationChannel.setShowBadge(true);
                    mNotificationChannel.enableLights(true);
                    break;

                // The three foreground-service channels below hide the badge and turn lights off,
                // unlike SERVER, LOCAL and ALARM_BUTTON.
                case LOCATION_SERVICE:

                    mNotificationChannelName = context.getResources().getString(R.string.notificationChannelLocationDescription);
                    mNotificationChannelId = "mdc_channel_foreground_location_service";

                    mNotificationChannel = new NotificationChannel(mNotificationChannelId,
                            mNotificationChannelName, mNotificationChannelImportance);

                    mNotificationChannel.setLightColor(AppGuiCustomization.getInstance().getPrimaryColor());
                    mNotificationChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                    mNotificationChannel.setShowBadge(false);
                    mNotificationChannel.enableLights(false);
                    break;

                case BEACON_MONITOR:

                    mNotificationChannelName = context.getResources().getString(R.string.notificationChannelBeaconMonitorDescription);
                    mNotificationChannelId = "mdc_channel_foreground_beacon_service";

                    mNotificationChannel = new NotificationChannel(mNotificationChannelId,
                            mNotificationChannelName, mNotificationChannelImportance);

                    mNotificationChannel.setLightColor(AppGuiCustomization.getInstance().getPrimaryColor());
                    mNotificationChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                    mNotificationChannel.setShowBadge(false);
                    mNotificationChannel.enableLights(false);
                    break;

                case BEACON_ALARM_MONITOR:

                    mNotificationChannelName = context.getResources().getString(R.string.notificationChannelAlarmButtonMonitorDescription);
                    mNotificationChannelId = "mdc_channel_foreground_alarm_button_monitor_service";

                    mNotificationChannel = new NotificationChannel(mNotificationChannelId,
                            mNotificationChannelName, mNotificationChannelImportance);

                    mNotificationChannel.setLightColor(AppGuiCustomization.getInstance().getPrimaryColor());
                    mNotificationChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                    mNotificationChannel.setShowBadge(false);
                    mNotificationChannel.enableLights(false);
                    break;

                case ALARM_BUTTON:

                    mNotificationChannelName = context.getResources().getString(R.string.notificationChannelAlarmButtonDescription);
                    mNotificationChannelId = "mdc_channel_foreground_alarm_button_service";

                    mNotificationChannel = new NotificationChannel(mNotificationChannelId,
                            mNotificationChannelName, mNotificationChannelImportance);

                    mNotificationChannel.setLightColor(AppGuiCustomization.getInstance().getPrimaryColor());
                    mNotificationChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                    mNotificationChannel.setShowBadge(true);
                    mNotificationChannel.enableLights(true);
                    break;
            }

            // Creating a channel whose id already exists does not change its importance, so a
            // channel keeps the importance it was first created with.
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(mNotificationChannel);
            }

            return mNotificationChannelId;
        }

    }


    /**
     * Chosen when the builder is created; it decides the channel and whether the priority is high,
     * which is the case for SERVER and ALARM_BUTTON only.
     */
    public enum NotificationType {

        SERVER,
        LOCATION_SERVICE,
        BEACON_MONITOR,
        BEACON_ALARM_MONITOR,
        ALARM_BUTTON,
        LOCAL

    }


}
