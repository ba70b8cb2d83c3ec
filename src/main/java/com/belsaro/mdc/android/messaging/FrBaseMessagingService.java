/*
 * Receives Firebase Cloud Messaging messages and sends each one down one of four paths. Plain
 * notifications that cannot be read as an MDC payload are dropped. Internal-topic messages are
 * forwarded as a MessageTopicEvent. Admin payloads start the app, run the admin processor with
 * wake-lock callbacks and may show a notification. Any other message is parsed as an MDC payload,
 * checked against a static map of recent notification ids, shown, cached to a JSON file, posted as
 * a PushNotificationEvent and handed to the data-collection script. The service registers on the
 * default EventBus while it lives, so onEvent receives the NoSubscriberEvent that follows a
 * PushNotificationEvent nobody handled.
 */
package com.belsaro.mdc.android.messaging;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.PowerManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.app.AppDataCollection;
import com.belsaro.mdc.android.app.AppDataCollectionScript;
import com.belsaro.mdc.android.app.AppImage;
import com.belsaro.mdc.android.app.AppStatus;
import com.belsaro.mdc.android.gui.FrmAdminAccess;
import com.belsaro.mdc.android.gui.FrmStartSplash;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.Question;
import com.belsaro.mdc.android.model.eventbus.AdminAccessEvent;
import com.belsaro.mdc.android.model.eventbus.MessageTopicEvent;
import com.belsaro.mdc.android.model.eventbus.PushNotificationEvent;
import com.belsaro.mdc.android.notification.MdcNotificationManager;
import com.belsaro.mdc.android.os.MUiThread;
import com.belsaro.mdc.android.script.core.JSReturnCallBack;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.FileUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.NoSubscriberEvent;
import org.greenrobot.eventbus.Subscribe;

public class FrBaseMessagingService extends FirebaseMessagingService implements AppConfig.ParamsKeys{

    private static final String TAG = "FR_BASE_MESSAGING_SERVICE";

    /**
     * Shared notification ID used by showAdminNotification, and by showNotification for payloads
     * whose protocol is 0 or below.
     */
    private static final int NOTIFICATION_ID = 85764;
    /**
     * Passed to acquire, so the wake lock lapses after 10 minutes even if the processor never
     * calls onReleaseWakeLock.
     */
    private static final long WAKE_LOCK_TIMEOUT = TimeUnit.MINUTES.toMillis(10);
    private static final long DELAY_ADMIN_ACCESS_ACTIVITY = TimeUnit.SECONDS.toMillis(20);
    /**
     * Entries older than this are removed only inside addLastMessageId, so the two-hour window
     * holds only as long as new messages keep arriving.
     */
    private static final long MAX_LAST_MESSAGE_AGE_MILLIS = TimeUnit.HOURS.toMillis(2);

    /**
     * Static, so the map outlives a single service instance within the process. It maps a trimmed
     * notification id to the time it was last recorded, in milliseconds.
     */
    private static HashMap<String,Long> mHmNotificationIds = new HashMap<>();

    private PowerManager mPowerManager;
    private PowerManager.WakeLock mWakeLock;

    // ******************************************************************
    // LIFECYCLE
    // ******************************************************************
    @Override
    public void onCreate() {
        super.onCreate();
        mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen is off. It is created once
        // per service instance and reused by every admin callback.
        mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Mdc::FrBaseMessagingService");
        // Registration lets onEvent receive NoSubscriberEvent. It must stay paired with the
        // unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    @Override
    public void onNewToken(String token) {
        Logger.d("FrBaseMessagingService.onTokenRefresh: " + token);
    }

    /**
     * Checks only whether the key is present, not its age. Pruning runs only when an id is added,
     * so an id from three hours ago still counts as a duplicate if no message has arrived in
     * between.
     */
    private boolean isMessageDuplicate(String pnNotificationId){
        return mHmNotificationIds.containsKey(pnNotificationId);
    }

    /**
     * Stores or overwrites the id with the current time, then drops every entry older than two
     * hours. For example, with ids stored 3 h and 10 min ago, adding a new id leaves the 10-minute
     * one and the new one.
     */
    private void addLastMessageId(String pnNotificationId){
        mHmNotificationIds.put(pnNotificationId, System.currentTimeMillis());
        // Clean old message ids
        Iterator iter = mHmNotificationIds.keySet().iterator();
        while(iter.hasNext()){
            String id = (String) iter.next();
            long timestamp = mHmNotificationIds.get(id);
            if (System.currentTimeMillis() - timestamp > MAX_LAST_MESSAGE_AGE_MILLIS){
              // Removing through the key-set iterator deletes the entry from the map without a
              // ConcurrentModificationException, which calling remove on the map during the loop
              // would cause.
              iter.remove();
            }
        }
    }

    // ****************************************************************
    // GESTIONE NOTIFICHE GOOGLE
    // ****************************************************************
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Stampa in log il messaggio di notifica
        Logger.d(TAG, "onMessageReceived: " + toString(remoteMessage));
        // Flushed before any processing, so the log entry still reaches the remote log even if
        // handling later fails.
        Logger.flushRemote();

        // These messages get no further handling here.
        if (isSimpleNotification(remoteMessage)){
            Logger.d(TAG, "Firebase simple notification received");
            return;
        }

        // Verifica se si tratta di un messaggio su topic interno
        if (! FrBaseTopics.isInternal(remoteMessage.getFrom())) {
            // Controlla se si tratta di un messaggio amministrativo (Admin Message)
            final MdcAdminNotificationPayload adminNotification = MdcAdminNotificationPayload.fromRemoteMessage(remoteMessage);
            // An admin payload is never treated as an MDC notification, so it skips the duplicate
            // check, the cache and the EventBus push event.
            if (adminNotification.isAdminNotification()){
                // Captured before the app is started, so it tells whether the app was already
                // running when the message arrived.
                final AtomicBoolean mdcJustStarted = new AtomicBoolean(!App.getInstance().imRunning());
                // When the app was not running, the splash screen is asked through an intent extra
                // to open the admin screen. When it was running, onAcquireWakeLock opens
                // FrmAdminAccess directly instead.
                startMdcFromAdminNotification(mdcJustStarted.get());
                MdcAdminNotificationProcessor pn = new MdcAdminNotificationProcessor();
                // The processor decides when these callbacks run. Acquire announces admin access
                // and holds the CPU awake, and release announces its end and lets the CPU sleep.
                pn.process(adminNotification, new MdcAdminNotificationProcessor.MdcAdminNotificationProcessorCallback() {
                    @Override
                    public void onAcquireWakeLock() {
                        try {
                            if (!mdcJustStarted.get()) {
                                showAdminAccessActivity();
                            }
                            EventBus.getDefault().post(new AdminAccessEvent(true));
                            mWakeLock.acquire(WAKE_LOCK_TIMEOUT);
                        } catch (Exception e) {
                            Logger.e(e);
                        }
                    }

                    @Override
                    public void onReleaseWakeLock() {
                        try {
                            EventBus.getDefault().post(new AdminAccessEvent(false));
                            // Releasing a lock that is no longer held, for example after the
                            // 10-minute timeout, throws a RuntimeException. The catch below logs
                            // it.
                            mWakeLock.release();
                        } catch (Exception e) {
                            Logger.e(e);
                        }
                    }
                });
                // Visualizza notifica admin solo se il server chiede di farlo
                if (adminNotification.isShowNotification()) {
                    String msg = StringUtils.trim(adminNotification.getCustomnotificationmessage());
                    // A blank custom message falls back to a generic text naming the admin
                    // command.
                    if (msg.isEmpty()){
                        msg = "Received administrator command: " + adminNotification.getAdminCommand();
                    }
                    showAdminNotification(msg);
                }
            } else {
                // Gestisce notifica Firebase con protocollo MDC
                final MdcNotificationPayload mdcNotification = MdcNotificationPayload.fromRemoteMessage(remoteMessage);
                Logger.d(TAG, "Notification onMessageReceived: " + mdcNotification);
                // An empty id turns off the duplicate check below, but it is still recorded by
                // addLastMessageId.
                final String pnNotificationId = StringUtils.trim(mdcNotification.getNotificationId());
                boolean showPushNotification = true; // Anche se viene fatto più sotto, questo controllo evita la visualizzazione della notifica quando non necessario

                // Controlla se la firebase notification con id e protocollo MDC viene da scartare perchè già ricevuta
                // Attenzione alla chiamata isMessageDuplicate, il controllo deve essere effettuato prima di registrare l'id (che avviene più sotto)
                if (!pnNotificationId.isEmpty() && mdcNotification.getProtocol() > 0 && isMessageDuplicate(pnNotificationId) && mdcNotification.isSkipDuplicateId()) {
                        Logger.d(TAG, "Skip dublicate Notification ID: " + pnNotificationId);
                        showPushNotification = false;
                }
                // Runs for duplicates too, which refreshes the timestamp, so an id resent every
                // hour stays in the map indefinitely.
                addLastMessageId(pnNotificationId);
                Logger.d(TAG, "MdcNotificationPayload Notification ID: " + pnNotificationId);
                Logger.d(TAG, "remoteMessage Message ID: " + remoteMessage.getMessageId());

                if (showPushNotification){
                    showNotification(mdcNotification);
                    // Only messages that pass the duplicate check are written to the cache file.
                    storeNotificationPayload(mdcNotification);
                }

                // Se c'è qualcuno sottoscritto alla notifica applicativa, visualizza la notifica
                if (hasSubscriberForPushNotificationMessage()) {
                    showNotification(mdcNotification);
                }

                // Invia il messaggio di notifica allo client tramite broadcast
                sendPushNotificationBroadcast(remoteMessage.getFrom(), mdcNotification);

                // Esegui il sistema di ricezione remote message
                onRemoteMessage(remoteMessage.getFrom(), mdcNotification.getData());
            }
        } else {

            // Inoltra il messaggio del topic interno
            sendTopicBroadcast(remoteMessage.getFrom(), remoteMessage.getData());
        }

    }

    /**
     * Returns true only when a notification block is present and parsing it as an MDC payload
     * returns null. Data-only messages always continue.
     */
    private boolean isSimpleNotification(RemoteMessage remoteMessage){
        // Verifica se il notification payload messaggio Firebase contiene notifica standard
        if (remoteMessage.getNotification() != null){
            MdcNotificationPayload notificationPayload = MdcNotificationPayload.fromRemoteMessage(remoteMessage);
            if (notificationPayload == null){
                // Non essendo riuscito a convertire il messaggio in un Protocollo MDC notification
                // allora il messaggio si suppone essere semplice
                return true;
            }
        }
        return false;
    }

    /**
     * Entry format of the cache file. The payload is kept as a nested JSON string, so reading an
     * entry means parsing twice.
     */
    private static final class StoreMdcNotificationPayload{
        private String messageId;
        private String jsonMdcNotificationPayload;

        public StoreMdcNotificationPayload(String messageId, String jsonMdcNotificationPayload) {
            this.messageId = messageId;
            this.jsonMdcNotificationPayload = jsonMdcNotificationPayload;
        }
    }

    // Salva la notifica ricevuta in un file di cache
    private void storeNotificationPayload(MdcNotificationPayload notificationPayload){
        Gson gson = new Gson();
        String jsonStrNotificationPayload = gson.toJson(notificationPayload, MdcNotificationPayload.class);
        StoreMdcNotificationPayload storeMdcNotificationPayload = new StoreMdcNotificationPayload(notificationPayload.getMessageId(), jsonStrNotificationPayload);

        // The file lives in the app cache directory, where the system may delete it at any time.
        File cacheFilePayload = new File(getCacheDir(), "mdcnotcache.json");
        ArrayList<StoreMdcNotificationPayload> alPayload = new ArrayList<>();
        Logger.d(TAG, "storeNotificationPayload: "+jsonStrNotificationPayload);
        // Apri ed aggiungi ad un file custom i dati della notifica
        if (cacheFilePayload.exists()){
            try {
                String jsonAllNotifications = FileUtils.readFileToString(cacheFilePayload, Charset.defaultCharset());
                TypeToken<ArrayList<StoreMdcNotificationPayload>> tt = new TypeToken<ArrayList<StoreMdcNotificationPayload>>() {};
                // An empty file makes Gson return null. In that case the list starts empty and
                // the file is rewritten with only the new entry.
                alPayload = gson.fromJson(jsonAllNotifications, tt.getType());
                if (alPayload == null){
                    alPayload = new ArrayList<>();
                }
                if (alPayload != null && alPayload.size() > 0){
                    // Ripulisci i dati da eventuali notifiche vecchie memorizzate nel file cache
                    Iterator<StoreMdcNotificationPayload> iterator = alPayload.iterator();
                    while(iterator.hasNext()){
                        StoreMdcNotificationPayload storeMdcNotificationPayloadLoop = iterator.next();
                        // An entry whose payload cannot be parsed is logged and kept, because the
                        // removal is skipped when the exception is thrown.
                        try {
                            MdcNotificationPayload mdcNotificationPayload = gson.fromJson(storeMdcNotificationPayloadLoop.jsonMdcNotificationPayload, MdcNotificationPayload.class);
                            // Elimina eventuali notifiche vecchie conservate nella cache (da più di 2 gg)
                            if (System.currentTimeMillis() - mdcNotificationPayload.getReceivedMillis() > TimeUnit.DAYS.toMillis(2)){
                                iterator.remove();
                            }
                        } catch (Exception e){
                            Logger.e(TAG, "storeNotificationPayload clear old stored data", e);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.e(TAG, "storeNotificationPayload read cache file", e);
                // A file that cannot be read or parsed is discarded, and the rewrite below
                // replaces it with only the new entry.
                alPayload = new ArrayList<>();
            }
        }

        try {
            // Aggiungi la notifica alla collezione di notifiche e salvala
            alPayload.add(storeMdcNotificationPayload);

            // Salva i dati nella cache
            String jsonStrAllNotifications = gson.toJson(alPayload, new TypeToken<ArrayList<StoreMdcNotificationPayload>>() {}.getType());
            // If this write fails, the notification is not cached, and the previous file contents
            // remain unless the read above failed.
            FileUtils.writeStringToFile(cacheFilePayload, jsonStrAllNotifications, Charset.defaultCharset());
            Logger.d(TAG, "storeNotificationPayload recordCount: " + alPayload.size());
            Logger.d(TAG, "storeNotificationPayload done");
        } catch (Exception e){
            Logger.e(TAG, "storeNotificationPayload store cache file", e);
        }
    }

    private void showAdminAccessActivity(){
        try {
            // Forza l'ingresso e la schermata di admin access
            Intent intent = new Intent(this, FrmAdminAccess.class);
            // Starting an activity from a Service context requires FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e){
            Logger.e(e);
        }
    }

    // Avvia l'applicazione MDC in modo da renderla immediatamente in funzione
    private void startMdcFromAdminNotification(boolean launchAdminScreen){
        try{
            Intent notifyIntent = new Intent(this, FrmStartSplash.class);
            notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            notifyIntent.setAction(Intent.ACTION_MAIN);
            notifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            notifyIntent.putExtra("mdcintentextraadminaccess", launchAdminScreen);
            startActivity(notifyIntent);        } catch (Exception e){
            Logger.e(e);
        }
    }


    /**
     * Builds a multi-line, tab-indented dump of the message for the debug log, and returns an
     * empty string for null.
     */
    private String toString(RemoteMessage remoteMessage){
        StringBuilder sb = new StringBuilder();
        String paddingTab = "\t\t";
        if (remoteMessage != null){
            sb.append("\n" + paddingTab + "RemoteMessage");
            sb.append("\n" + paddingTab + "\t" + "from: " + remoteMessage.getFrom());
            sb.append("\n" + paddingTab + "\t" + "messageId: " + remoteMessage.getMessageId());
            sb.append("\n" + paddingTab + "\t" + "messageType: " + remoteMessage.getMessageType());
            sb.append("\n" + paddingTab + "\t" + "sentTime: " + remoteMessage.getSentTime());
            sb.append("\n" + paddingTab + "\t" + "to: " + remoteMessage.getTo());
            if (remoteMessage.getData() != null){
                for(String k : remoteMessage.getData().keySet()){
                    sb.append("\n" + paddingTab + "\t" + "data [" + k + "]: " + remoteMessage.getData().get(k));
                }
            }
        }
        return sb.toString();
    }

    /**
     * Only the resulting isTopic flag of PushNotificationEvent depends on this prefix test.
     * Routing uses FrBaseTopics.isInternal.
     */
    private boolean isATopicMessage(String from){
        from = StringUtils.trim(from);
        return from.startsWith("/topics/");
    }

    private void showAdminNotification(String message){
        MdcNotificationManager.MdcNotificationBuilder builder =
                MdcNotificationManager.MdcNotificationBuilder.create(this, NOTIFICATION_ID, MdcNotificationManager.NotificationType.SERVER);
        builder.setSmallIcon(R.drawable.notification_icon_mdc)
                .setContentTitle(getResources().getString(R.string.appName))
                .setContentText(message)
                .setStore(true)
                .setBringAppToFront(true);
        // The builder requests storing the notification and bringing the app to the front when it
        // is tapped.
        MdcNotificationManager.getInstance().showNotification(builder.build());
    }

    /**
     * Does nothing unless the payload asks to be shown. Images are loaded one by one on the
     * calling thread before the notification is built.
     */
    private void showNotification(MdcNotificationPayload mdcNotificationPayload){
        if (mdcNotificationPayload.isShowNotification()) {
            final List<Bitmap> lBitmapImages = new ArrayList();
            if (mdcNotificationPayload.hasImages()) {
                // Carica le immagini da visualizzare nella notifica
                for (String image : mdcNotificationPayload.getLayoutImages()) {
                    Bitmap mBitmap = AppImage.with(App.getInstance()).bitmap(image);
                    lBitmapImages.add(mBitmap);
                }
            }
            // The ID choice: protocol above 0 with an id uses the id's hashCode, so a repeated
            // "abc" reuses the same ID. A null id gets a random ID. Protocol 0 or below uses the
            // shared NOTIFICATION_ID.
            MdcNotificationManager.MdcNotificationBuilder notificationBuilder =
                    MdcNotificationManager.MdcNotificationBuilder.create(FrBaseMessagingService.this,
                            (mdcNotificationPayload.getProtocol() > 0 ? (mdcNotificationPayload.getNotificationId() == null ? new Random().nextInt() : mdcNotificationPayload.getNotificationId().hashCode()) : NOTIFICATION_ID),
                            MdcNotificationManager.NotificationType.SERVER, mdcNotificationPayload.isPlayNotificationSound());
            notificationBuilder.setSmallIcon(R.drawable.notification_icon_mdc)
                    .setContentTitle(mdcNotificationPayload.getTitle())
                    .setContentText(mdcNotificationPayload.getText())
                    .setStore(true)
                    .setBringAppToFront(true);

            // Only the first loaded image is used, and only for layout type 1.
            if (mdcNotificationPayload.getLayoutType() == 1 && lBitmapImages.size() > 0) {
                notificationBuilder.setLargeIcon(lBitmapImages.get(0));
            }

            MdcNotificationManager.getInstance().showNotification(notificationBuilder.build());
        }
    }

    private boolean hasSubscriberForPushNotificationMessage(){
        return EventBus.getDefault().hasSubscriberForEvent(PushNotificationEvent.class);
    }

    private void sendPushNotificationBroadcast(String from, MdcNotificationPayload mdcNotificationPayload) {
        EventBus.getDefault().post(new PushNotificationEvent(from, isATopicMessage(from), mdcNotificationPayload));
    }

    private void sendTopicBroadcast(String from, Map<String, String> data) {
        EventBus.getDefault().post(new MessageTopicEvent(from, data));
    }

    /**
     * Runs only for events that reached no subscriber. For an unhandled PushNotificationEvent it
     * saves the app bar value and the sync request to AppConfig instead.
     */
    @Subscribe
    public void onEvent(NoSubscriberEvent event){
        // Se il tipo di evento è di tipo push notification e la classe è tra quelle conosciute
        if (event.originalEvent.getClass() == PushNotificationEvent.class){
            PushNotificationEvent pushNotificationEvent = (PushNotificationEvent) event.originalEvent;
            // Controlla che la notifica sia con notification payload
            if (pushNotificationEvent != null && pushNotificationEvent.getMessage() != null){
                MdcNotificationPayload message = pushNotificationEvent.getMessage();
                // Stored only when positive, so a payload with 0 leaves the previous stored value
                // untouched.
                if (message.getAppbarIdq() > 0){
                    AppConfig.getInstance().setValue("notificationappbaridqrequired", pushNotificationEvent.getMessage().getAppbarIdq());
                }
                if (message.isShowNotification()){

                }
                if (message.isSync()){
                    AppConfig.getInstance().setValue("synconresume", true);
                }
            }
        }
    }


    // ******************************************************************
    // EVENTO RICEZIONE MESSAGGIO REMOTO
    // ******************************************************************
    private void onRemoteMessage(String from, Map<String,String> messageData){
        // While the app is busy the message is dropped for the script, and it is not queued for
        // later.
        if (AppStatus.isBusy("FrBaseMessagingService.onRemoteMessage")) { return; }
        // Chiama la callback per la gestione della funzione
        if (AppDataCollectionScript.getInstance().isScriptInitialized()) {
            // The script callback is invoked on the main thread.
            MUiThread.runOnMainThread(() -> {
                AppDataCollectionScript adcs = AppDataCollectionScript.getInstance();
                // Esegui la callback e testa se la callback esiste ritornando un returnCode con valore 1
                adcs.remoteMessageCallback(from, messageData, new JSReturnCallBack() {
                    @Override
                    public void onError(String error) {
                        Logger.e(error);
                    }
                    @Override
                    public void onReturn(int returnedCode, boolean skipPersist) {
                        if (returnedCode == 1) {
                            // Recupera la domanda corrente
                            Question question = AppDataCollection.getInstance().getCurrentQuestion();
                            if (question != null){
                                adcs.remoteMessageCallback(question.getIdd(), from, messageData, new JSReturnCallBack() {
                                    @Override
                                    public void onError(String error) {
                                        // Ignored
                                    }

                                    @Override
                                    public void onReturn(int returnedCode, boolean skipPersist) {
                                        // Ignored
                                    }
                                });
                            }

                        }
                    }
                });
            });
        }
    }

}
