/*
 * Runs the one-time device activation dialog. show() inflates the layout, caches its views in
 * fields and wires the buttons, then checks for a preset activation code. The code comes from the
 * text field, a camera barcode scan or managed configuration, and every path ends in activation(),
 * which validates the trimmed code and sends it to AppSyncProcess. A successful activation starts
 * a full data sync. Whether that sync succeeds or fails, a final message closes all activities and
 * restarts the app. show() must run before any activation step, because those steps read and write
 * the view fields it assigns.
 */
package com.belsaro.mdc.android.gui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.UserManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrilor.sdk.SDKManager;
import com.belsaro.android.lib.gui.dialog.CustomDialog;
import com.belsaro.android.lib.gui.dialog.CustomDialogBuilder;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.app.AppSyncProcess;
import com.belsaro.mdc.android.app.callback.syncprocess.ActivationCallback;
import com.belsaro.mdc.android.app.callback.syncprocess.SyncDataCallback;
import com.belsaro.mdc.android.gui.FrmBarcode;
import com.belsaro.mdc.android.gui.FrmChangePassword;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.dialog.callback.ActivationDialogCallback;
import com.belsaro.mdc.android.gui.dialog.progressdialog.ProgressDialog;
import com.belsaro.mdc.android.gui.frmmodel.FrmModel;
import com.belsaro.mdc.android.gui.frmmodel.callback.FrmModelRequestPermissionCallback;
import com.belsaro.mdc.android.gui.helper.PreventDblClick;
import com.belsaro.mdc.android.gui.helper.PrivacyAndTerms;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.os.MHandler;

import java.util.ArrayList;
import java.util.Map;

/**
 * Not a Dialog subclass: it wraps a CustomDialog built inside show() and reports cancel or
 * completed activation through the optional ActivationDialogCallback.
 */
public class ActivationDialog {

    private static final String TAG = "ACTIVATION_DIALOG";
    private static final String APP_CONFIG_ACTIVATIONCODE_KEY = "activationcode";

    /**
     * Host screen, used as Context for inflation, strings, toasts, permissions, forms and the sync
     * dialog.
     */
    private FrmModel frmModel;
    private LayoutInflater inflater = null;
    private ActivationDialogCallback mActivationDialogCallback = null;

    /**
     * Stays null until show() builds the dialog; if the builder throws, it remains null and
     * dismiss() does nothing.
     */
    private CustomDialog mDialog = null;

    private LinearLayout llActivationCode;
    private LinearLayout llActivationEmailPwd;
    private EditText txtActivationCode;
    private EditText txtEmail;
    private EditText txtPwd;
    private TextView txtSyncMessage;
    private ImageButton btnActivationCode;
    private ImageButton btnActivationBarcode;
    private ImageButton btnActivationEmailPwd;
    private TextView txtVer;
    /**
     * Trimmed copies of the three text fields, refreshed from the views at the start of
     * activateToken(); check() validates only the activation code.
     */
    private String mActivationCode = "";
    private String mEmail = "";
    private String mPwd = "";

    /**
     * Only resolves the inflater; no views exist until show() is called.
     */
    public ActivationDialog(FrmModel frmModel) {
        this.frmModel = frmModel;
        this.inflater = (LayoutInflater) frmModel.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /*********************************************************************************
     * DIALOG PUBLIC METHODS
     ********************************************************************************/

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    public void show() {
        final View view;
        TextView txtBuild = null;

        // Inflated without a parent because the view is handed to the dialog builder below; the
        // same view is captured by the click listeners for the privacy check.
        view = inflater.inflate(R.layout.dialog_activation, null);
        this.llActivationCode = view.findViewById(R.id.llActivationCode);
        this.llActivationEmailPwd = view.findViewById(R.id.llActivationEmailPwd);
        // Opens with the activation-code panel visible and the email/password panel hidden;
        // nothing in this class switches them afterwards.
        this.llActivationCode.setVisibility(View.VISIBLE);
        this.llActivationEmailPwd.setVisibility(View.GONE);

        this.txtVer = view.findViewById(R.id.txtVersion);
        this.txtVer.setText("Ver. 6.1.1.22954 - API Level 20");
        txtBuild = view.findViewById(R.id.txtBuild);
        txtBuild.setText(" Build 22954");

        this.txtSyncMessage = view.findViewById(R.id.bottomSyncMessageLbl);
        this.txtActivationCode = view.findViewById(R.id.txtActivationCode);
        this.txtEmail = view.findViewById(R.id.txtUser);
        this.txtPwd = view.findViewById(R.id.txtPwd);

        this.btnActivationCode = view.findViewById(R.id.btnActivationCode);
        // Each button uses its own PreventDblClick key, so a fast second tap on the same button is
        // dropped. The privacy-and-terms check must pass before anything else runs.
        this.btnActivationCode.setOnClickListener(v -> {
            if (!PreventDblClick.canClick("ActivationDialog.btnActivationCode")) return;
            if (!PrivacyAndTerms.checkPrivacyAndTerms(frmModel, view)) return;
            activation();
        });

        this.btnActivationBarcode = view.findViewById(R.id.btnActivationBarcode);
        this.btnActivationBarcode.setOnClickListener(v -> {
            if (!PreventDblClick.canClick("ActivationDialog.btnActivationBarcode")) return;
            if (!PrivacyAndTerms.checkPrivacyAndTerms(frmModel, view)) return;
            // The barcode form opens only after the CAMERA permission is granted; a denial is
            // silently ignored and the dialog stays as it was.
            frmModel.getPermission("android.permission.CAMERA", new FrmModelRequestPermissionCallback() {
                @Override
                public void onPermissionGranted(int requestCode) {
                    // Request code 15270 is passed to the form and checked again in the result
                    // lambda, so results carrying any other request code are ignored.
                    frmModel.showForm(FrmBarcode.class, 15270, null, true, false, (formRequestCode, resultCode, data) -> {
                        if (formRequestCode == 15270 && data != null) {
                            // Only the first scanned value is used, e.g. a list of two codes puts
                            // the first in the field. It is written to the field before
                            // activation() because activateToken() reads the code back from the
                            // view.
                            ArrayList<String> list = data.getExtras().getStringArrayList("keyreturnbarcodes");
                            if (list != null && list.size() > 0) {
                                txtActivationCode.setText(list.get(0));
                                activation();
                            }
                        }
                    });
                }

                @Override
                public void onPermissionDenied(int requestCode) {}
            });
        });

        // Runs the same activation() as the code button, so it also reads and validates the
        // activation-code field.
        this.btnActivationEmailPwd = view.findViewById(R.id.btnActivationEmailPwd);
        this.btnActivationEmailPwd.setOnClickListener(v -> {
            if (!PreventDblClick.canClick("ActivationDialog.btnActivationEmailPwd")) return;
            if (!PrivacyAndTerms.checkPrivacyAndTerms(frmModel, view)) return;
            activation();
        });

        // The checkbox listener is empty; each button calls checkPrivacyAndTerms on click instead
        // of reacting to the change.
        PrivacyAndTerms.setPrivacyAndTermsPanel(frmModel, view, PrivacyAndTerms.Type.B2B_ACTIVATION, (buttonView, isChecked) -> {
        });

        // An empty title is used if the customization singleton throws.
        String title = "";
        try {
            title = AppGuiCustomization.getInstance().getActionBarTitle();
        }
        catch (Exception ignored) {}

        // Show dialog box
        try {
            CustomDialogBuilder adb = new CustomDialogBuilder(frmModel);
            adb.setAccentColor(AppGuiCustomization.getInstance().getAccentColor());
            adb.setTitle(title);
            adb.setView(view);
            // The dialog is not cancelable, so back or an outside tap does not close it. Its only
            // button is labelled with the cancel string and notifies onCancel; the dialog itself
            // is not dismissed from here.
            adb.setCancelable(false);
            adb.setPositiveButton(frmModel.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (mActivationDialogCallback != null) mActivationDialogCallback.onCancel();
                }
            });
            // Only a successful build stores the dialog; any exception is logged and the rest of
            // show() still continues.
            this.mDialog = adb.show();
        }
        catch (Exception e) {
            Logger.d("AboutDialog.show() error : " + e.getMessage());
        }

        // Runs after all view fields are assigned, since the delayed handler writes into
        // txtActivationCode and then calls activation().
        checkForAutoActivation();
    }

    /**
     * Safe to call before show() or after a failed build, because mDialog may still be null.
     */
    public void dismiss() {
        if (this.mDialog != null) this.mDialog.dismiss();
    }

    public void setActivationDialogListener(ActivationDialogCallback activationDialogCallback) {
        this.mActivationDialogCallback = activationDialogCallback;
    }

    /**
     * Single entry point used by the buttons, the barcode result and auto-activation; it always
     * takes the token path.
     */
    private void activation() {
        activateToken();
    }

    // Validates the activation code entered by the user
    private boolean check() {
        // Only an empty code is rejected, with a toast. The trim in activateToken() means a field
        // holding only spaces fails too.
        if (mActivationCode.isEmpty()) {
            frmModel.showToast(frmModel.getString(R.string.msgActivationCodeRequired));
            return false;
        }

        return true;
    }

    /**
     * Looks for a preset activation code in two places: first the Android managed-configuration
     * restrictions under key "activationcode", then the LanriLor application config. When one is
     * found, it is typed into the field and activation runs as if the user had pressed the button.
     */
    private void checkForAutoActivation() {

        // Handler to call auto activation
        final MHandler appConfigAutoActivationHandler = new MHandler() {
            // Both paths below send the code here as msg.obj. The field is set first because
            // activation() reads the value back from the view, not from the message.
            @Override
            public void handleMessage(Message msg) {
                String activationCode = (String) msg.obj;
                txtActivationCode.setText(activationCode);
                activation();
            }
        };

        // Set only when the restriction bundle yields a non-empty code; it decides whether the SDK
        // fallback runs.
        boolean restrictionBundleActivationCodeOk = false;
        UserManager restrictionsMgr = (UserManager) frmModel.getSystemService(Context.USER_SERVICE);
        if (restrictionsMgr != null) {
            Bundle restrictionBundle = restrictionsMgr.getApplicationRestrictions(frmModel.getPackageName());
            if (restrictionBundle != null) {
                if (restrictionBundle.containsKey(APP_CONFIG_ACTIVATIONCODE_KEY)) {
                    // Trimmed before the empty check, so a value of only whitespace counts as
                    // missing and falls through to the SDK lookup.
                    String actCode = StringUtils.trim(restrictionBundle.getString(APP_CONFIG_ACTIVATIONCODE_KEY));
                    if (!actCode.isEmpty()) {
                        restrictionBundleActivationCodeOk = true;
                        Message msg = appConfigAutoActivationHandler.obtainMessage();
                        msg.obj = actCode;
                        // Sent 500 ms later through the handler instead of calling activation()
                        // directly.
                        appConfigAutoActivationHandler.sendMessageDelayed(msg, 500);
                    } else {
                        Logger.d(TAG, "AppConfig - Bundle key " + APP_CONFIG_ACTIVATIONCODE_KEY + " is empty");
                    }
                } else {
                    Logger.d(TAG, "AppConfig - Restriction bundle not contain key " + APP_CONFIG_ACTIVATIONCODE_KEY);
                }
            } else {
                Logger.d(TAG, "AppConfig - Restriction bundle is null");
            }
        } else {
            Logger.d(TAG, "AppConfig - Restriction manager is null");
        }

        // Fall back to the LanriLor SDK application configuration
        if (!restrictionBundleActivationCodeOk) {
            // Runs on a worker thread because the LanriLor SDK lookup is not done on the UI
            // thread. The code is posted back through the handler so the text field is set and
            // activation starts on the handler's thread. This path is taken only when the managed
            // restriction bundle gave no non-empty code, so at most one of the two sources
            // triggers activation.
            new Thread() {
                @Override
                public void run() {
                    try {
                        // Any exception from the SDK init or lookup is caught and only logged; the
                        // dialog then waits for manual input.
                        SDKManager sdkManager = SDKManager.init(frmModel);
                        Map<String, String> sdkAppConfigs = sdkManager.getApplicationConfigSetting();
                        if (sdkAppConfigs != null) {
                            // Trimmed like the restriction value; an absent or blank key leaves
                            // the dialog untouched.
                            String actCode = StringUtils.trim(sdkAppConfigs.get(APP_CONFIG_ACTIVATIONCODE_KEY));
                            if (!actCode.isEmpty()) {
                                Message msg = appConfigAutoActivationHandler.obtainMessage();
                                msg.obj = actCode;
                                appConfigAutoActivationHandler.sendMessageDelayed(msg, 500);
                            }
                        }
                    } catch (Exception e) {
                        Logger.d("ActivationDialog.checkForAutoActivation Lanrilor message: " + e.getMessage());
                    }
                }
            }.start();
        }
    }

    /**
     * Writes to the bottom label; used to report a failed or already-used activation code.
     */
    private void activationMessage(String message) {
        this.txtSyncMessage.setText(message);
    }

    /**
     * Inputs are re-enabled on every call; the sync starts only for true, so a failed activation
     * leaves the user in the dialog to retry.
     */
    private void endActivation(boolean launchSync) {
        enableUi();
        if (launchSync) syncAllData();
    }

    private void enableUi() {
        this.txtActivationCode.setEnabled(true);
        this.txtEmail.setEnabled(true);
        this.txtPwd.setEnabled(true);
        this.btnActivationCode.setEnabled(true);
        this.btnActivationBarcode.setEnabled(true);
        this.btnActivationEmailPwd.setEnabled(true);
    }

    private void disableUi() {
        this.txtActivationCode.setEnabled(false);
        this.txtEmail.setEnabled(false);
        this.txtPwd.setEnabled(false);
        this.btnActivationBarcode.setEnabled(false);
        this.btnActivationCode.setEnabled(false);
        this.btnActivationEmailPwd.setEnabled(false);
        this.txtSyncMessage.setText("");
    }

    private void activateToken() {
        // All three fields are read and trimmed, but only mActivationCode is checked and sent on
        // this path.
        mActivationCode = StringUtils.trim(this.txtActivationCode.getText().toString());
        mEmail = StringUtils.trim(this.txtEmail.getText().toString());
        mPwd = StringUtils.trim(this.txtPwd.getText().toString());

        if (check()) {
            // The waiting dialog is dismissed at the start of both callbacks, before any message
            // or follow-up step.
            ProgressDialog.showWaitingDialog(frmModel);
            AppSyncProcess.getInstance().activationByToken(mActivationCode, new ActivationCallback() {

                @Override
                public void onFailure(String code, String message) {
                    ProgressDialog.dismissWaitingDialog();
                    // An already-used code shows its message and returns without endActivation(),
                    // so no sync starts. code is compared by calling equals on it.
                    if (code.equals("REDIRECT_USER_ALREADY_ACTIVE")) {
                        activationMessage(frmModel.getString(R.string.msgActivationCodeAlreadyUsed));
                    }
                    else {
                        // Any other failure code shows the generic error and calls
                        // endActivation(false), which re-enables the inputs but skips the sync.
                        activationMessage(frmModel.getString(R.string.msgActivationCodeError));
                        endActivation(false);
                    }
                }

                @Override
                public void onSuccess() {
                    ProgressDialog.dismissWaitingDialog();
                    // Success is the only path that reaches syncAllData(), through
                    // endActivation(true).
                    endActivation(true);
                }
            });
        }
    }

    private void activateSmartVodafone() {
        mEmail = StringUtils.trim(this.txtEmail.getText().toString());
        mPwd = StringUtils.trim(this.txtPwd.getText().toString());

        if (check()) {
            ProgressDialog.showWaitingDialog(frmModel);
            AppSyncProcess.getInstance().activationSmartVodafone(mEmail, mPwd, new ActivationCallback() {
                @Override
                public void onFailure(String code, String message) {
                    ProgressDialog.dismissWaitingDialog();
                    if (code.equals("PASSWORD_EXPIRED")) {
                        txtPwd.setText("");
                        frmModel.showDialog(frmModel.getString(R.string.msgPasswordExpiredChangeRequired), frmModel.getString(R.string.ok), new MessageDialog.DialogCallback() {
                            @Override
                            public void onPositiveButton(String tag) {
                                Bundle bun = new Bundle();
                                bun.putString("keyserveruser", mEmail);
                                bun.putBoolean("keyforcechange", true);
                                bun.putBoolean("keyforceclose", true);
                                frmModel.showForm(FrmChangePassword.class, bun);
                            }
                        });
                    } else if (message.equals("REDIRECT_USER_ALREADY_ACTIVE")) {
                        activationMessage(frmModel.getString(R.string.msgActivationCodeAlreadyUsed));
                    } else {
                        activationMessage(frmModel.getString(R.string.msgActivationCodeError));
                        endActivation(false);
                    }
                }

                @Override
                public void onSuccess() {
                    ProgressDialog.dismissWaitingDialog();
                    endActivation(true);
                }
            });
        }
    }

    private void activateGProducts() {
        mEmail = StringUtils.trim(this.txtEmail.getText().toString());
        mPwd = StringUtils.trim(this.txtPwd.getText().toString());

        if (check()) {
            ProgressDialog.showWaitingDialog(frmModel);
            AppSyncProcess.getInstance().activationGProducts(mEmail, mPwd, new ActivationCallback() {
                @Override
                public void onFailure(String code, String message) {
                    ProgressDialog.dismissWaitingDialog();
                    endActivation(false);
                    if (code.equals("PASSWORD_EXPIRED")) {
                        txtPwd.setText("");
                        frmModel.showDialog(frmModel.getString(R.string.msgPasswordExpiredChangeRequired), frmModel.getString(R.string.ok), new MessageDialog.DialogCallback() {
                            @Override
                            public void onPositiveButton(String tag) {
                                Bundle bun = new Bundle();
                                bun.putString("keyserveruser", mEmail);
                                bun.putBoolean("keyforcechange", true);
                                frmModel.showForm(FrmChangePassword.class, bun);
                            }
                        });
                    } else if (message.equals("REDIRECT_USER_ALREADY_ACTIVE")) {
                        activationMessage(frmModel.getString(R.string.msgActivationCodeAlreadyUsed));
                    } else {
                        activationMessage(frmModel.getString(R.string.msgActivationCodeError));
                    }
                }

                @Override
                public void onSuccess() {
                    ProgressDialog.dismissWaitingDialog();
                    endActivation(true);
                }
            });
        }
    }

    /**
     * The activation dialog is dismissed first so this non-cancelable message stands alone. Its OK
     * button is the only way on: it notifies onActivated, closes all activities and schedules the
     * restart, in that order.
     */
    private void showMessageAndRestart() {
        dismiss();
        CustomDialogBuilder adb = new CustomDialogBuilder(frmModel);
        adb.setAccentColor(AppGuiCustomization.getInstance().getAccentColor());
        adb.setTitle(frmModel.getString(R.string.appName));
        adb.setContent(frmModel.getString(R.string.msgActivationRestart));
        adb.setCancelable(false);
        adb.setPositiveButton(frmModel.getString(R.string.ok), (dialog, which) -> {
            if (mActivationDialogCallback != null) mActivationDialogCallback.onActivated();
            frmModel.closeAllActivities();
            restartApplication();
        });
        adb.show();
    }

    /**
     * On success the app logs in with the B2B method before the restart message. On failure the
     * same message is shown, so the app restarts either way.
     */
    private void syncAllData() {

        // Perform sync
        boolean started = AppSyncProcess.getInstance().syncDataAll(frmModel, new SyncDataCallback() {

            @Override
            public void onSuccess(boolean isOnlyLog, boolean toGetUserInfo, int totalKBSize, int totalPackages, SyncDataCallback.DataChanged dataChanged) {
                // Perform login
                AppLogin.getInstance().login(AppLogin.LoginMethod.B2B);
                // Show exit message
                showMessageAndRestart();
            }

            @Override
            public void onFailure() {
                // Show exit message
                showMessageAndRestart();
            }
        });

        // The sync dialog is shown only when syncDataAll reports that a sync actually started.
        if (started) {
            frmModel.showSyncDialog();
        }
    }

    /**
     * Builds a fresh launch intent for this package and uses makeRestartActivityTask so the
     * launcher activity starts in a cleared task.
     */
    private void restartApplication() {
        Context context = frmModel.getApplicationContext();
        Intent mStartActivity = Intent.makeRestartActivityTask(new Intent(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).getComponent());

        // Bound to the looper of the calling thread, which here is the OK-button callback. The
        // start is delayed 1000 ms to run after closeAllActivities().
        Handler handler = new Handler(Looper.myLooper());
        handler.postDelayed(() -> context.startActivity(mStartActivity), 1000);
    }
}
