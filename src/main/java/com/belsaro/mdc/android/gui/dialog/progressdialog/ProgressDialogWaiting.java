package com.belsaro.mdc.android.gui.dialog.progressdialog;

import android.content.Context;
import android.os.Message;

import com.belsaro.android.lib.gui.dialog.CustomDialog;
import com.belsaro.android.lib.gui.dialog.CustomDialogBuilder;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.os.MHandler;

/**
 * Waiting dialog with a message. One instance shows at most once, because mDialog is never reset.
 */
class ProgressDialogWaiting extends AbstractProgressDialog {

    private CustomDialog mDialog = null;
    private Context mContext = null;
    private boolean mIsDismissed = false;

    ProgressDialogWaiting(final Context context) {
        mContext = context;
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    public void show() {
        show("");
    }

    /**
     * Blank or whitespace-only text is replaced by the default waiting message. Failures are
     * silently swallowed.
     */
    public void show(String text) {
        if (mDialog != null) {
            return;
        }
        try {
            text = StringUtils.trim(text);

            if (text.isEmpty()) {
                text = mContext.getResources().getString(R.string.msgWaiting);
            }

            CustomDialogBuilder builder = new CustomDialogBuilder(mContext);
            builder.setAccentColor(AppGuiCustomization.getInstance().getAccentColor());
            builder.setProgress(true, 0);
            builder.setCancelable(false);
            builder.setContent(text);
            mDialog = builder.show();
        } catch (Throwable ignore) {
        }
    }

    /**
     * Mostra la finestra di dialogo di progresso dopo un tempo
     * prestabilito.
     *
     * @param delay millisec
     */
    public void showDelayed(int delay) {
        showDelayed(delay, "");
    }

    /**
     * Mostra la finestra di dialogo di progresso dopo un tempo
     * prestabilito.
     *
     * @param delay millisec
     */
    public void showDelayed(int delay, final String message) {
        // The handler is bound to the calling thread's looper, so this must be called from a
        // looper thread. A dismiss() that comes before the delay expires cancels the show.
        MHandler showHandler = new MHandler() {
            @Override
            public void handleMessage(Message msg) {
                if (!mIsDismissed) {
                    show(message);
                }
            }
        };

        showHandler.sendEmptyMessageDelayed(0, delay);
    }

    /**
     * Rimuove la finestra di dialogo dallo schermo.
     */
    public void dismiss() {
        // Set even when nothing is shown yet, so any pending showDelayed stays suppressed.
        mIsDismissed = true;

        if ((mDialog != null) && isShowing()) {
            try {
                mDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Restituisce se la finestra di dialogo è visualizzata.
     *
     * @return true se la finestra di dialogo è visualizzata
     */
    public boolean isShowing() {
        if (mDialog != null) {
            return mDialog.isShowing();
        }
        return false;
    }
}
