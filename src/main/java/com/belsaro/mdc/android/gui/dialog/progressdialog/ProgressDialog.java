/*
 * Static front end that shows and dismisses the app's progress dialogs. Each show method maps to a
 * type code. showDialog posts a task to the main looper that builds the matching
 * AbstractProgressDialog, shows it and adds it to a shared static list. The dismiss methods post a
 * task, optionally delayed, that dismisses every listed dialog and empties the list. All reads and
 * changes of the list happen inside blocks synchronized on the list. The dialog work runs on the
 * main looper whichever thread calls.
 */
package com.belsaro.mdc.android.gui.dialog.progressdialog;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.os.MHandler;

import java.util.ArrayList;

/**
 * Questa classe si utilizza per la gestione della progressDialog
 */
public class ProgressDialog
{

    /**
     * Type codes passed from the public show methods to the switch in showDialog; a code with no
     * case shows nothing.
     */
    private static final int PROGRESS_TYPE_WAITING = 1;
    private static final int PROGRESS_TYPE_WAITING_APP = 2;
    private static final int PROGRESS_TYPE_WAITING_MESSAGE = 3;
    private static final int PROGRESS_TYPE_WAITING_SYNC = 4;
    private static final int PROGRESS_TYPE_WAITING_GET_LOCATION = 5;

    private static final int MIN_DISMISS_DELAY_MS = 100;

    /**
     * Holds every dialog shown through this class and not yet swept. It is shared across threads,
     * so it is touched only while synchronized on itself.
     */
    private final static ArrayList<AbstractProgressDialog> mListOfDialogs = new ArrayList<>();

    /**
     * Private constructor: the class is used only through its static methods.
     */
    private ProgressDialog() { }

    /**
     * The sync dialog also closes itself on the sync end event, independently of
     * dismissWaitingDialog.
     */
    public static void showSyncDialog(final Context context) {
        showDialog(context, PROGRESS_TYPE_WAITING_SYNC, "");
    }

    public static void showWaitingDialog(final Context context) {
        showDialog(context, PROGRESS_TYPE_WAITING, "");
    }

    /**
     * An empty message makes ProgressDialogWaiting fall back to its default waiting text.
     */
    public static void showWaitingDialogMessage(final Context context) {
        showDialog(context, PROGRESS_TYPE_WAITING_MESSAGE, "");
    }

    public static void showWaitingDialogMessage(final Context context, final String message) {
        showDialog(context, PROGRESS_TYPE_WAITING_MESSAGE, message);
    }

    public static void showWaitingDialogMessage(final Context context, final int delayMillis, final String message) {
        showDialog(context, PROGRESS_TYPE_WAITING_MESSAGE, message);
    }

    public static void showWaitingDialogLoadingApp(final Context context) {
        showDialog(context, PROGRESS_TYPE_WAITING_APP, "");
    }

    public static void showWaitingDialogGetLocation(final Context context) {
        showDialog(context, PROGRESS_TYPE_WAITING_GET_LOCATION, "");
    }

    /**
     * Dismisses every dialog tracked here, not only the last one shown.
     */
    public static void dismissWaitingDialog() {
        dismissWaitingDialogHelper(0);
    }

    public static void dismissWaitingDialog(final int delayMillis) {
        dismissWaitingDialogHelper(delayMillis);
    }

    /**
     * A positive delay schedules the sweep with postDelayed, and zero or a negative delay posts it
     * at once. The sweep reads the list only when it runs, so a delayed dismiss also closes
     * dialogs shown after it was requested: with a 500 ms delay, a dialog added 200 ms later is
     * closed at the 500 ms mark.
     */
    private static void dismissWaitingDialogHelper(final int delayMillis) {
        try {
            if (delayMillis > 0) {
                new MHandler(Looper.getMainLooper()).postDelayed(() -> {
                    synchronized (mListOfDialogs) {
                        try {
                            for (AbstractProgressDialog customDialog : mListOfDialogs) {
                                dismissDlg(customDialog);
                            }
                            // The list is emptied even for dialogs that dismissDlg skipped, so
                            // each tracked dialog gets a single dismiss attempt.
                            mListOfDialogs.clear();
                        } catch (Throwable ignored) {
                        }
                    }

                }, delayMillis);
            } else {
                new MHandler(Looper.getMainLooper()).post(() -> {
                    try {
                        synchronized (mListOfDialogs) {
                            for (AbstractProgressDialog customDialog : mListOfDialogs) {
                                dismissDlg(customDialog);
                            }
                            mListOfDialogs.clear();
                        }
                    } catch (Throwable ignored) {
                    }
                });
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Dismisses only when the dialog's context is an Activity that is not destroyed. Any
     * throwable, including a failed cast, is swallowed so the sweep moves on to the next dialog.
     */
    private static void dismissDlg(final AbstractProgressDialog customDialog) {
        try {
            if (!((Activity) customDialog.getContext()).isDestroyed()) {
                customDialog.dismiss();
            }
        } catch (Throwable ignored) {
        }
    }


    /**
     * Views must be created and shown on the UI thread, so construction and show happen inside the
     * posted task and not on the caller's thread. The dialog is added to the list under the lock
     * right after it is shown.
     */
    private static void showDialog(final Context context, final int type, final String message) {
        try {
            new MHandler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    synchronized (mListOfDialogs) {
                        switch (type) {
                            case PROGRESS_TYPE_WAITING: {
                                ProgressDialogWaitingTransparent progressDialogTransparent = new ProgressDialogWaitingTransparent(context);
                                progressDialogTransparent.show();
                                mListOfDialogs.add(progressDialogTransparent);
                            }
                            break;
                            case PROGRESS_TYPE_WAITING_SYNC: {
                                ProgressDialogSync progressDialogSync = new ProgressDialogSync(context);
                                progressDialogSync.show();
                                mListOfDialogs.add(progressDialogSync);
                            }
                            break;
                            // The loading-app type uses the same transparent spinner as the plain
                            // waiting type.
                            case PROGRESS_TYPE_WAITING_APP: {
                                ProgressDialogWaitingTransparent progressDialogTransparent = new ProgressDialogWaitingTransparent(context);
                                progressDialogTransparent.show();
                                mListOfDialogs.add(progressDialogTransparent);
                            }
                            break;
                            case PROGRESS_TYPE_WAITING_MESSAGE: {
                                ProgressDialogWaiting progressDialogWaiting = new ProgressDialogWaiting(context);
                                // Calls ProgressDialogWaiting.show(String), which trims the
                                // message and uses its default waiting text when the message is
                                // empty.
                                progressDialogWaiting.show(message);
                                mListOfDialogs.add(progressDialogWaiting);
                            }
                            break;
                            case PROGRESS_TYPE_WAITING_GET_LOCATION: {
                                ProgressDialogWaiting progressDialogWaiting = new ProgressDialogWaiting(context);
                                // The location type ignores the message argument and shows the
                                // fixed updatePosition string.
                                progressDialogWaiting.show(context.getResources().getString(R.string.updatePosition));
                                mListOfDialogs.add(progressDialogWaiting);
                            }
                            break;

                        }
                    }
                }
            });

        } catch (Throwable ex) {
            // If posting fails, the error is only printed and no dialog is shown or tracked.
            ex.printStackTrace();
        }
    }
}
