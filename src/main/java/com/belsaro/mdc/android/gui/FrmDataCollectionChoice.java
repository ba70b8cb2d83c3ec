/*
 * Gates the screen on activation or login, and mReady records that the gate has passed: onResume
 * skips its sync or reload until mReady is set, and logout clears it again. Opening a
 * questionnaire and syncing both take the AppStatus busy flag first, so a second request while
 * busy is dropped, and the menu ignores taps while busy. Sync results are handled on the main
 * thread, where the flag is released, the waiting dialog dismissed, and then the list reloaded, a
 * restart asked for, or a pending logout carried out. The questionnaire list is rebuilt from the
 * database on each load, so draft counts are current when FrmMdcApp returns.
 */
package com.belsaro.mdc.android.gui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.app.AppDataCollection;
import com.belsaro.mdc.android.app.AppDataCollectionScript;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.app.AppStatus;
import com.belsaro.mdc.android.app.AppSyncProcess;
import com.belsaro.mdc.android.app.callback.syncprocess.SyncDataCallback;
import com.belsaro.mdc.android.gui.dialog.AboutDialog;
import com.belsaro.mdc.android.gui.dialog.ActivationDialog;
import com.belsaro.mdc.android.gui.dialog.MessageDialog;
import com.belsaro.mdc.android.gui.dialog.QuestionnaireDraftsPickerDialog;
import com.belsaro.mdc.android.gui.dialog.SyncReportDialog;
import com.belsaro.mdc.android.gui.dialog.callback.ActivationDialogCallback;
import com.belsaro.mdc.android.gui.dialog.progressdialog.ProgressDialog;
import com.belsaro.mdc.android.gui.frmmodel.FrmModel;
import com.belsaro.mdc.android.gui.helper.PreventDblClick;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.AExtQuestionnaire;
import com.belsaro.mdc.android.model.QuestionnaireDraft;
import com.belsaro.mdc.android.os.MUiThread;

import java.util.List;

/**
 * Start form when the app bar is disabled (config "guicustomenableappbar" false): it plays the part that
 * FrgDataCollectionChoice plays inside FrmMdcApp with the app bar. It asks for activation or login, lists the enabled
 * questionnaires, opens the one tapped (long tap: one of its drafts) in FrmMdcApp, and offers sync, notifications,
 * settings, about and logout in its menu. When FrmMdcApp closes a stored collection it leaves "synconresume" set, and
 * the sync runs here on resume.
 */
public class FrmDataCollectionChoice extends FrmModel {

    private static final String TAG = "FRM_DATA_COLLECTION_CHOICE";

    private LinearLayout mLLList;
    private TextView mTxtEmpty;
    private ActivationDialog mActivationDialog;
    /**
     * True once activation or login has passed; logout sets it back to false.
     */
    private boolean mReady = false;
    /**
     * Set when the user confirms logout with unsent data. Every path that ends a sync attempt
     * clears it, and only a successful sync acts on it by logging out.
     */
    private boolean mLogoutAfterSync = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frm_data_collection_choice);
        hideHomeButton();
        mLLList = findViewById(R.id.llQuestionnaireList);
        mTxtEmpty = findViewById(R.id.txtNoQuestionnaires);

        // The gate runs only on creation; later resumes rely on mReady.
        checkActivationOrLogin();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkToShowAdminAccessForm();
        if (!mReady) {
            return;
        }
        AppConfig config = AppConfig.getInstance();
        if (config.getBooleanValue("synconresume")) {
            // Set by FrmMdcApp when a collection was stored
            config.setValue("synconresume", false);
            // With the background flag set, the sync runs without the progress dialog and without
            // the end toast.
            startSync(!config.getBooleanValue("synconresumebackground"));
        } else {
            loadQuestionnaires();
        }
        // The menu depends on the login state, so it is rebuilt on every ready resume.
        invalidateOptionsMenu();
    }

    @Override
    protected boolean isAutoSyncForm() {
        return true;
    }

    // ---------------------------------------------------------------------------------------------
    // Activation / login
    // ---------------------------------------------------------------------------------------------

    private void checkActivationOrLogin() {
        switch (AppLogin.getInstance().checkActivationOrLoginRequired()) {
            case ACTIVATION:
                activation();
                break;
            case LOGIN:
                login();
                break;
            case NONE:
            default:
                onReady();
                break;
        }
    }

    private void activation() {
        // A dialog already showing is kept, so repeated calls do not stack dialogs.
        if (mActivationDialog != null && mActivationDialog.isShowing()) {
            return;
        }
        mActivationDialog = new ActivationDialog(this);
        mActivationDialog.setActivationDialogListener(new ActivationDialogCallback() {
            @Override
            public void onActivated() {
                // The activation ends with a sync and a restart of the app
            }

            @Override
            public void onCancel() {
                // Cancelling activation leaves the app, since nothing here works without it.
                finish();
            }
        });
        mActivationDialog.show();
    }

    private void login() {
        showForm(FrmLogin.class, 0, null, true, false, (requestCode, resultCode, data) -> {
            // Only RESULT_OK carrying keyreturnloggedin true counts as logged in; any other
            // result, including leaving the login form, closes this form.
            boolean loggedIn = resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null
                    && data.getExtras().getBoolean("keyreturnloggedin");
            if (loggedIn) {
                onReady();
            } else {
                finish();
            }
        });
    }

    private void logout() {
        AppLogin.getInstance().logout();
        // Clearing the flag and the list keeps the previous user's questionnaires from showing
        // while login is open.
        mReady = false;
        mLLList.removeAllViews();
        invalidateOptionsMenu();
        login();
    }

    private void onReady() {
        mReady = true;
        loadQuestionnaires();
        invalidateOptionsMenu();

        // A questionnaire asked from outside (launcher shortcut, intent) opens at once
        int externalIdq = App.getInstance().getExternalIdq();
        // A questionnaire requested from outside opens once: the id is reset before opening, so a
        // later onReady does not open it again.
        if (externalIdq > 0) {
            App.getInstance().resetExternalIdq();
            openQuestionnaire(externalIdq, null);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Questionnaires
    // ---------------------------------------------------------------------------------------------

    private void loadQuestionnaires() {
        // The list is rebuilt from scratch on each call, so rows never duplicate.
        mLLList.removeAllViews();
        List<AExtQuestionnaire> questionnaires = null;
        try {
            // A database error is logged and treated as an empty list, which shows the empty text.
            questionnaires = AppDb.getInstance().getDAOFactory().getDAOQuestionnaires().getEnabledQuestionnaire(true);
        } catch (Exception e) {
            Logger.e(e);
        }
        LayoutInflater inflater = getLayoutInflater();
        int count = 0;
        if (questionnaires != null) {
            for (final AExtQuestionnaire questionnaire : questionnaires) {
                final int idq = questionnaire.getIdq();
                View row = inflater.inflate(R.layout.frm_data_collection_choice_row, mLLList, false);
                ((TextView) row.findViewById(R.id.txtQuestionnaire)).setText(questionnaire.getNormalizedDesc());
                setQuestionnaireIcon((ImageView) row.findViewById(R.id.imgQuestionnaire), questionnaire);

                // The draft badge is hidden when the count is 0 or the count query fails.
                int drafts = countDrafts(idq);
                TextView txtDrafts = row.findViewById(R.id.txtQuestionnaireDrafts);
                txtDrafts.setVisibility(drafts > 0 ? View.VISIBLE : View.GONE);
                txtDrafts.setText(String.valueOf(drafts));

                row.setOnClickListener(v -> {
                    // Taps in quick succession are filtered, so one questionnaire is not opened
                    // twice.
                    if (!PreventDblClick.canClick("FrmDataCollectionChoice.row")) return;
                    openQuestionnaire(idq, null);
                });
                row.setOnLongClickListener(v -> {
                    // A long tap offers the questionnaire's drafts, and the picked draft is
                    // resumed in place of a new collection.
                    new QuestionnaireDraftsPickerDialog(this, idq, draft -> openQuestionnaire(idq, draft)).show();
                    return true;
                });
                mLLList.addView(row);
                count++;
            }
        }
        mTxtEmpty.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
        AppGuiCustomization.getInstance().applyAccentColor(mLLList);
    }

    private int countDrafts(int idq) {
        try {
            return AppDb.getInstance().getDAOFactory().getDAOQuestionnairesDrafts().getCountOfQuestionnaire(idq);
        } catch (Exception e) {
            Logger.e(e);
            return 0;
        }
    }

    private static void setQuestionnaireIcon(ImageView img, AExtQuestionnaire questionnaire) {
        try {
            // The custom image is preferred and the extension image is the fallback; whichever is
            // used must be Base64 that decodes to a bitmap.
            String base64 = StringUtils.trim(questionnaire.getCustomImg());
            if (base64.isEmpty() && questionnaire.getQuestionnaireExt() != null) {
                base64 = StringUtils.trim(questionnaire.getQuestionnaireExt().getImg());
            }
            if (!base64.isEmpty()) {
                byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (bitmap != null) {
                    img.setImageBitmap(bitmap);
                    return;
                }
            }
        } catch (Exception e) {
            Logger.e(e);
        }
        // With no image that decodes, or on any error, the icon is made INVISIBLE, which keeps its
        // space so rows stay aligned.
        img.setVisibility(View.INVISIBLE);
    }

    /**
     * Starts the data collection of a questionnaire (new, or resumed from a draft) and shows it in FrmMdcApp.
     * The busy flag taken here is released when FrmMdcApp has shown the first question.
     */
    private void openQuestionnaire(int idq, QuestionnaireDraft draft) {
        // When another operation holds the busy flag, the request is dropped without any message.
        if (!AppStatus.ifFreeSetBusy("FrmDataCollectionChoice.openQuestionnaire")) {
            return;
        }
        ProgressDialog.showWaitingDialogLoadingApp(this);
        try {
            AppDataCollection dataCollection = AppDataCollection.getInstance();
            // A draft resumes its saved data, while a new collection also starts a new script run.
            if (draft != null) {
                dataCollection.startDraftDataCollection(draft);
            } else {
                dataCollection.startNewDataCollection(idq);
                AppDataCollectionScript.getInstance().startNewDataCollection();
            }
            Bundle params = new Bundle();
            params.putInt(FrmMdcApp.KEY_EXTRA_IDQ, idq);
            // When FrmMdcApp returns, the list reloads so draft counts match what was saved.
            showForm(FrmMdcApp.class, 0, params, true, false, (requestCode, resultCode, data) -> loadQuestionnaires());
        } catch (Exception e) {
            // On failure the dialog and the busy flag are released here, since FrmMdcApp never got
            // to release them.
            Logger.e(e);
            ProgressDialog.dismissWaitingDialog();
            AppStatus.release("FrmDataCollectionChoice.openQuestionnaire.Exception");
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Sync
    // ---------------------------------------------------------------------------------------------

    private void startSync(final boolean showProgress) {
        // When busy, the sync is skipped and any pending logout is dropped along with it.
        if (!AppStatus.ifFreeSetBusy("FrmDataCollectionChoice.startSync")) {
            mLogoutAfterSync = false;
            return;
        }
        boolean started = AppSyncProcess.getInstance().syncData(this, new SyncDataCallback() {
            @Override
            public void onSuccess(boolean syncAllData, final boolean restartAppRequired, int idgrSyncedCount, int mediaSyncedCount, SyncDataCallback.DataChanged dataChanged) {
                // Results are handled on the main thread because they touch views and dialogs.
                MUiThread.runOnMainThread(() -> {
                    AppStatus.release("FrmDataCollectionChoice.startSync.onSuccess");
                    ProgressDialog.dismissWaitingDialog();
                    // The pending logout runs only after a successful sync, so unsent data is
                    // never dropped by logging out.
                    if (mLogoutAfterSync) {
                        // Unsent data went out: the logout asked for can go on
                        mLogoutAfterSync = false;
                        logout();
                    } else if (restartAppRequired) {
                        // The restart confirmation closes every activity, and the list is not
                        // reloaded.
                        showDialog(getString(R.string.msgConfRestart), getString(R.string.ok), new MessageDialog.DialogCallback() {
                            @Override
                            public void onPositiveButton(String value) {
                                closeAllActivities();
                            }
                        });
                    } else {
                        if (showProgress) {
                            showToast(getString(R.string.msgSyncEndOk));
                        }
                        loadQuestionnaires();
                        // The sync report is shown only when guicustomshowsyncreport is set.
                        if (AppConfig.getInstance().getBooleanValue("guicustomshowsyncreport")) {
                            new SyncReportDialog(FrmDataCollectionChoice.this, idgrSyncedCount, mediaSyncedCount).show();
                        }
                    }
                });
            }

            @Override
            public void onFailure() {
                MUiThread.runOnMainThread(() -> {
                    AppStatus.release("FrmDataCollectionChoice.startSync.onFailure");
                    ProgressDialog.dismissWaitingDialog();
                    mLogoutAfterSync = false;
                    if (showProgress) {
                        showToast(getString(R.string.msgSyncEndNoOk));
                    }
                    loadQuestionnaires();
                });
            }
        });
        // A sync that did not start releases the flag taken above, clears any pending logout and
        // reloads the list.
        if (!started) {
            mLogoutAfterSync = false;
            AppStatus.release("FrmDataCollectionChoice.startSync(not started)");
            loadQuestionnaires();
        } else if (showProgress) {
            showSyncDialog();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Menu
    // ---------------------------------------------------------------------------------------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is rebuilt from scratch on each invalidate. Sync, notification history and
        // logout are shown only to a logged-in user, while settings and about are always present.
        menu.clear();
        boolean logged = AppLogin.getInstance().isLogged();
        AppGuiCustomization gui = AppGuiCustomization.getInstance();
        if (logged) {
            menu.add(Menu.NONE, R.id.navMenuSync, 1, R.string.mdcappNavMenuSync).setIcon(gui.getMenuIconSync())
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menu.add(Menu.NONE, R.id.navMenuNotificationHistory, 2, R.string.mdcappNavMenuNotificationHistory)
                    .setIcon(gui.getMenuIconNotificationHistory()).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
        menu.add(Menu.NONE, R.id.navMenuConfig, 3, R.string.mdcappNavMenuConfig).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(Menu.NONE, R.id.navMenuAbout, 4, R.string.mdcappNavMenuAbout).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        if (logged) {
            menu.add(Menu.NONE, R.id.navMenuUserLogout, 5, R.string.mdcappNavMenuLogout).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While busy, every item is consumed without action, so nothing starts during an open or a
        // sync.
        if (AppStatus.isBusy("FrmDataCollectionChoice.onOptionsItemSelected")) {
            return true;
        }
        int id = item.getItemId();
        if (id == R.id.navMenuSync) {
            startSync(true);
        } else if (id == R.id.navMenuNotificationHistory) {
            showForm(FrmNotificationHistory.class);
        } else if (id == R.id.navMenuConfig) {
            showForm(FrmConfig.class);
        } else if (id == R.id.navMenuAbout) {
            AboutDialog dialog = new AboutDialog(this);
            // The about dialog here shows the reactivation link.
            dialog.setReActivationLinkVisible(true);
            dialog.show();
        } else if (id == R.id.navMenuUserLogout) {
            confirmLogout();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void confirmLogout() {
        boolean unsynced = false;
        try {
            // Any answers-group record counts as unsent data; a database error counts as none.
            unsynced = AppDb.getInstance().getDAOFactory().getDAOAnswersGroups().getRecordCount() > 0;
        } catch (Exception e) {
            Logger.e(e);
        }
        final boolean syncFirst = unsynced;
        String message = getString(unsynced ? R.string.msgLogoutExistDataConfirm : R.string.msgLogoutConfirm);
        showDialog(message, getString(R.string.yes), getString(R.string.no), new MessageDialog.DialogCallback() {
            @Override
            public void onPositiveButton(String value) {
                // With unsent data, a yes starts a sync and the logout waits for its success; a
                // failed sync cancels the logout.
                if (syncFirst) {
                    // Send the data first; the logout follows a successful sync
                    mLogoutAfterSync = true;
                    startSync(true);
                } else {
                    logout();
                }
            }
        });
    }
}
