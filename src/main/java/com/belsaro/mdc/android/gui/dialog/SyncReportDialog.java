/*
 * Shows a one-button report after a sync with four counts: records and files sent, which the
 * caller passes in, and records and files still waiting, which the constructor reads once from the
 * answers-groups DAO and the to-send file cache. show() inflates the layout, fills each label from
 * AppConfig and each number in the accent color, then builds the dialog with CustomDialogBuilder.
 * Pressing OK calls the registered SyncReportDialogCallback before the dialog closes. Set the
 * listener before OK is pressed; dismiss() acts only after a successful show().
 */
package com.belsaro.mdc.android.gui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belsaro.android.lib.gui.dialog.CustomDialog;
import com.belsaro.android.lib.gui.dialog.CustomDialogBuilder;
import com.belsaro.mdc.android.app.AppCache;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.dialog.callback.SyncReportDialogCallback;
import com.belsaro.mdc.android.log.Logger;

import java.util.List;

public class SyncReportDialog implements AppConfig.ParamsKeys
{

    private Context mContext = null;
    private LayoutInflater inflater = null;
    private int mSentIdgrCount = 0;
    /**
     * Pending counts default to 0 and stay 0 if the lookup in the constructor fails.
     */
    private int mToSendIdgrCount = 0;
    private int mSentFileCount = 0;
    private int mToSendFileCount = 0;
    /**
     * Set only by a successful show(); while it is null, dismiss() does nothing.
     */
    private CustomDialog mDialog = null;
    private SyncReportDialogCallback mListener = null;

    public SyncReportDialog(Context context,int sentIdgrCount, int sentFileCount)
    {
        mContext = context;
        mSentIdgrCount = sentIdgrCount;
        mSentFileCount = sentFileCount;
        // The inflater is fetched here so show() can build the layout from mContext.
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        try {
            // The pending record count is the size of this list, and a null list leaves it at 0.
            // If the database or file cache throws, the exception is logged and any count not yet
            // read keeps its default, so the dialog still opens with zeros.
            List list = AppDb.getInstance().getDAOFactory().getDAOAnswersGroups().getRecord();
            if (list!=null) {mToSendIdgrCount = list.size();}
            mToSendFileCount = AppCache.getCacheFileToSendInstance().count();
        }
        catch (Exception e) { Logger.e(e); }
    }

    public void setSyncReportDialogListener(SyncReportDialogCallback listener)
    {
        mListener = listener;
    }

    public void show()
    {
        // Inflate layout
        View view = inflater.inflate(R.layout.dialog_sync_report, null);

        // Get TextView and set strings and color
        TextView txtDescDataSent = view.findViewById(R.id.txtDescDataSent);
        // Each label's text is read from AppConfig by key, not from string resources.
        txtDescDataSent.setText(AppConfig.getInstance().getStringValue("guicustomsyncreportlbldatasent"));
        TextView txtDataSent = view.findViewById(R.id.txtDataSent);
        txtDataSent.setTextColor(AppGuiCustomization.getInstance().getAccentColor());
        // Concatenating with an empty string turns the int into its decimal text, so 3 becomes
        // "3".
        txtDataSent.setText("" + mSentIdgrCount);

        TextView txtDescDataToSend = view.findViewById(R.id.txtDescDataToSend);
        txtDescDataToSend.setText(AppConfig.getInstance().getStringValue("guicustomsyncreportlbldatatosend"));
        TextView txtDataToSend = view.findViewById(R.id.txtDataToSend);
        txtDataToSend.setTextColor(AppGuiCustomization.getInstance().getAccentColor());
        txtDataToSend.setText("" + mToSendIdgrCount);

        TextView txtDescFileSent = view.findViewById(R.id.txtDescFileSent);
        txtDescFileSent.setText(AppConfig.getInstance().getStringValue("guicustomsyncreportlblfilesent"));
        TextView txtFileSent = view.findViewById(R.id.txtFileSent);
        txtFileSent.setTextColor(AppGuiCustomization.getInstance().getAccentColor());
        txtFileSent.setText("" + mSentFileCount);

        TextView txtDescFiletoSend = view.findViewById(R.id.txtDescFiletoSend);
        txtDescFiletoSend.setText(AppConfig.getInstance().getStringValue("guicustomsyncreportlblfiletosend"));
        TextView txtFiletoSend = view.findViewById(R.id.txtFiletoSend);
        txtFiletoSend.setTextColor(AppGuiCustomization.getInstance().getAccentColor());
        txtFiletoSend.setText("" + mToSendFileCount);

        // Dialog title
        String title = "";
        // The title falls back to an empty string if the customization lookup throws.
        try { title = AppGuiCustomization.getInstance().getActionBarTitle(); } catch (Exception e) {}

        try
        {
            // Build and show dialog
            CustomDialogBuilder builder = new CustomDialogBuilder(mContext);
            builder.setAccentColor(AppGuiCustomization.getInstance().getAccentColor());
            builder.setTitle(title);
            builder.setView(view);
            // Because the dialog is cancelable it may close without OK, and then the listener is
            // not called.
            builder.setCancelable(true);
            builder.setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The listener runs first, while the dialog is still open, and only then is
                    // the dialog cancelled and dismissed.
                    onBtnOkClick();
                    dialog.cancel();
                    dialog.dismiss();
                }
            });
            // Any failure while building is logged and leaves mDialog null.
            mDialog = builder.show();
        }
        catch (Exception e) { Logger.e(e); }

    }

    public void dismiss()
    {
        if (mDialog!=null) {mDialog.dismiss();}
    }

    private void onBtnOkClick()
    {
        // With no listener set, OK just closes the dialog.
        if (mListener!=null) {mListener.onOkClick();}
    }

}
