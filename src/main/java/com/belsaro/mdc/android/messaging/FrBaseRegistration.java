/*
 * Keeps this device's Firebase token registered with the MDC server for the logged-in user through
 * a background polling thread. Each cycle it checks whether a user is defined. It registers when
 * the last successful registration was for another user or none, or forces a new one once an hour
 * has passed. Registration fetches the token, stores it in AppConfig and asks AppSyncProcess to
 * register it, and only a server success records the user, so failures are retried on the next
 * cycle. startRegistration launches the thread and stopRegistration ends it.
 */
package com.belsaro.mdc.android.messaging;

import android.content.Context;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.app.AppSyncProcess;
import com.belsaro.mdc.android.app.callback.syncprocess.RegisterCmdCallback;
import com.belsaro.mdc.android.log.Logger;

import java.util.concurrent.TimeUnit;

public class FrBaseRegistration implements AppConfig.ParamsKeys{

    /**
     * Pause between checks. The interrupt in stopRegistration cuts it short.
     */
    private static final int THREAD_PERIOD_MS = 30000;
    /**
     * Marker meaning no server registration has succeeded since startRegistration.
     */
    private static final String UNDEFINED_USER = "-*UNDEFINED*-";
    private static FrBaseRegistration instance = null;

    private Context mContext;
    private boolean mIsRunning = false;
    private Thread registrationThread = null;

    // ******************************************************************
    // CONSTRUCTOR
    // ******************************************************************

    private FrBaseRegistration(Context context) {
        mContext = context;
    }

    /**
     * Keeps the context from the first call, and later contexts are ignored.
     */
    public static FrBaseRegistration getInstance(Context context) {
        if (instance == null) {
            instance = new FrBaseRegistration(context);
        }
        return instance;
    }

    // ******************************************************************
    // GESTIONE STATO
    // ******************************************************************
    public void startRegistration() {
        startRegistrationHelper();
        Logger.d("FrBaseRegistration.startRegistration");
    }

    /**
     * Clearing the flag before the interrupt makes the woken thread leave its loop. An exception,
     * such as when no thread was ever started, is swallowed.
     */
    public void stopRegistration() {
        try {
            mIsRunning = false;
            registrationThread.interrupt();
        } catch (Exception e) {
            // Ignored
        }
        Logger.d("FrBaseRegistration.stopRegistration");
    }

    // ******************************************************************
    // GESTIONE REGISTRAZIONE
    // ******************************************************************

    private void startRegistrationHelper() {

        // Il thread controlla se è necessario fare o aggiornare la registrazione ogni PERIODO per poi fare/aggiornare la registrazione
        final long FORCE_REGISTER_EVERY_MILLIS = TimeUnit.MINUTES.toMillis(60);

        final AppConfig appConfig = AppConfig.getInstance();
        // Resetting the marker on every start makes the first cycle with a defined user register
        // again.
        appConfig.setValue("cmregisteredforuser", UNDEFINED_USER);

        registrationThread = new Thread() {
            @Override
            public void run() {

                Logger.d("FrBaseRegistration.startRegistrationHelper Thread started.");

                mIsRunning = true;
                while (mIsRunning) {

                    String registeredForUser = appConfig.getStringValue("cmregisteredforuser");
                    AppLogin login = AppLogin.getInstance();
                    if (login.isUserDefined()) {
                        // L'utente è definito
                        if (registeredForUser.equals(UNDEFINED_USER) || !registeredForUser.equals(login.getUserParams().getServerUser())) {
                            // Esegue la registrazione per la 1° volta oppure perchè l'utente è cambiato
                            register();
                        } else {
                            // Registrazione già effettuata per lo stesso utente: viene ripetuta solo se scaduta
                            long currentMillis = System.currentTimeMillis();
                            // The timestamp is written only on this forced path, before register
                            // runs, so a failed forced attempt still waits another full hour. For
                            // example, with a timestamp 61 minutes old the registration is forced,
                            // and with one 59 minutes old it is skipped.
                            long lastRegisterMillis = appConfig.getLongValue("cmregisteredts");
                            if (currentMillis - lastRegisterMillis >= FORCE_REGISTER_EVERY_MILLIS) {
                                appConfig.setValue("cmregisteredts", currentMillis);
                                Logger.d("FrBaseRegistration.startRegistrationHelper force registration after maximum valid time");
                                register();
                            } else {
                                Logger.d("FrBaseRegistration.startRegistrationHelper skip registration because user already registered.");
                            }
                        }
                    } else {
                        Logger.d("FrBaseRegistration.startRegistrationHelper skip registration because user is undefined.");
                    }

                    try {
                        // A swallowed interrupt just ends the pause. The loop then rechecks
                        // mIsRunning, which is how stopRegistration ends the thread.
                        Thread.sleep(THREAD_PERIOD_MS);
                    } catch (InterruptedException e) {
                        // Ignored
                    }

                }

                Logger.d("FrBaseRegistration.startRegistrationHelper Thread finished.");
            }
        };
        registrationThread.start();
    }

    /**
     * Skipped when no server base URL is configured. The token arrives asynchronously, so this
     * returns before the server registration is sent.
     */
    private void register() {
        try {
            AppLogin login = AppLogin.getInstance();
            if (!login.getConnectionParams().getServerBaseUrl().isEmpty()) {
                FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
                    @Override
                    public void onSuccess(String token) {

                        Logger.d("FrBaseRegistration.register Token: " + token);

                        if (!token.isEmpty())
                        {
                            AppConfig.getInstance().setValue("cmregisterid", token);
                            sendRegistrationToServer();
                        } else {
                            Logger.e("FrBaseRegistration.register Token is empty!");
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Logger.e("FrBaseRegistration.register onFailure " + String.valueOf(e));
                    }
                });
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * On success the current server user becomes the marker, which stops per-cycle registration
     * until the user changes or an hour passes.
     */
    private void sendRegistrationToServer() {
        Logger.d("FrBaseRegistration.sendRegistrationToServer");
        AppSyncProcess asp = AppSyncProcess.getInstance();
        asp.cmRegister(new RegisterCmdCallback() {
            @Override
            public void onSuccess() {
                Logger.d("FrBaseRegistration.sendRegistrationToServer registered");
                AppLogin login = AppLogin.getInstance();
                AppConfig.getInstance().setValue("cmregisteredforuser", login.getUserParams().getServerUser());
            }

            @Override
            public void onFailure() {
                Logger.d("FrBaseRegistration.sendRegistrationToServer failed");
            }
        });
    }

}
