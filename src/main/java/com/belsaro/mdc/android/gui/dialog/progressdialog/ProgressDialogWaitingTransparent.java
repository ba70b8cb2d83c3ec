/*
 * Shows a bare, non-cancelable spinner: a title-less platform Dialog with a transparent window
 * background whose progress bar is tinted with the app accent color. show() builds the dialog only
 * while mDialog is unset. dismiss() closes and releases it only when it is showing, and
 * isShowing() reports the platform dialog's state. ProgressDialog creates it for both the waiting
 * and the loading-app types.
 */
package com.belsaro.mdc.android.gui.dialog.progressdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import com.belsaro.materialdialogs.internal.MDTintHelper;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.log.Logger;

class ProgressDialogWaitingTransparent extends AbstractProgressDialog
{

    /**
     * Non-null from the first show() attempt until a showing dialog is dismissed.
     */
    private Dialog mDialog = null;
    private Context mContext = null;

    ProgressDialogWaitingTransparent(final Context context) {
        mContext = context;
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    public void show() {
        // A dialog already built, whether showing or not, makes show() return early.
        if (mDialog != null) {
            return;
        }
        try {

            mDialog = new Dialog(mContext);
            int accentColor = AppGuiCustomization.getInstance().getAccentColor();

            // The feature must be requested before setContentView, because Android rejects feature
            // requests once content has been added.
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
            // A transparent background leaves only the progress bar visible over the screen.
            mDialog.getWindow().setBackgroundDrawable(colorDrawable);
            mDialog.setContentView( R.layout.dialog_progress_transparent );
            ProgressBar progressBar = (ProgressBar) mDialog.findViewById( R.id.progressBar );
            progressBar.setVisibility( View.VISIBLE );

            // Tints the bar with the accent color read above.
            MDTintHelper.setTint( progressBar, accentColor );

            mDialog.setCancelable(false);
            // Back presses and outside touches cannot close it; only dismiss() does.
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.show();

        } catch (Exception ex)  { Logger.e(ex); }
    }

    /**
     * Rimuove la finestra di dialogo dallo schermo.
     */
    public void dismiss()
    {
        if ((mDialog != null) && isShowing()) {
            try {
                mDialog.dismiss();
            }catch (Exception e) { }
            // Reset only inside this branch, so a built dialog that is not showing keeps mDialog
            // set.
            mDialog = null;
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
