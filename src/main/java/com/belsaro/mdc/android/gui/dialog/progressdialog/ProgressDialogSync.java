/*
 * Non-cancelable progress dialog for a sync, with title and text from string resources. It
 * registers on the default EventBus when constructed and closes itself when a SyncEvent with the
 * end code arrives. dismiss() also unregisters it, so after the first dismiss it no longer reacts
 * to events. show() and dismiss() are synchronized and guarded by isShow and mDialog, so repeated
 * calls do nothing further.
 */
package com.belsaro.mdc.android.gui.dialog.progressdialog;

import android.content.Context;
import android.widget.TextView;

import com.belsaro.android.lib.gui.dialog.CustomDialog;
import com.belsaro.android.lib.gui.dialog.CustomDialogBuilder;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.eventbus.SyncEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ProgressDialogSync extends AbstractProgressDialog
{

    private CustomDialog mDialog = null;
    private Context mContext = null;
    private TextView txtSyncMessage = null;
    private boolean isShow = false;

    ProgressDialogSync(Context context) {
        mContext = context;
        // Checking isRegistered first avoids the EventBus exception for registering the same
        // subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {EventBus.getDefault().register(this);}
    }

    //----------------------------------------------------------------------------------------------
    //
    // EventBus
    //
    //----------------------------------------------------------------------------------------------

    @Subscribe
    public void onSyncEvent(SyncEvent event)
    {
        // Event code 2 closes the sync dialog
        if ((event != null) && (event.getEventCode() == SyncEvent.EVENT_CODE_END)) {dismiss();}
    }

    //----------------------------------------------------------------------------------------------
    //
    // Public methods
    //
    //----------------------------------------------------------------------------------------------

    public boolean isShowing() {return isShow;}

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public synchronized void show()
    {
        // A second show() while already shown does nothing.
        if (isShow) {return;}

        try
        {
            // Configura le stringhe da visualizzare
            String title = mContext.getString(R.string.titleSyncDialog);
            String messageText = mContext.getResources().getString(R.string.msgSyncInCorso);

            CustomDialogBuilder builder = new CustomDialogBuilder(mContext);
            builder.setAccentColor(AppGuiCustomization.getInstance().getAccentColor());
            // An empty title string leaves the builder without a title.
            if (!title.isEmpty()) {builder.setTitle(title);}
            builder.setProgress(true, 0);
            builder.setContent(messageText);
            // Not cancelable, so it stays open until the end event or an explicit dismiss.
            builder.setCancelable(false);
            mDialog = builder.show();

            // Set only after the builder succeeds; on failure isShow stays false and a later
            // show() tries again.
            isShow = true;
        }
        catch (Throwable ex) { Logger.e(ex); }

    }

    @Override
    public synchronized void dismiss()
    {
        // The flag is cleared and the subscriber unregistered before closing, so an end event
        // arriving afterwards has no subscriber to reach.
        isShow = false;
        if (EventBus.getDefault().isRegistered(this)) {EventBus.getDefault().unregister(this);}

        if (mDialog != null)
        {
            try { mDialog.dismiss(); } catch (Throwable ignore) { }
            // Nulled after dismissal, so a second dismiss() from both the end event and the sweep
            // in ProgressDialog does nothing more.
            mDialog = null;
        }
    }



}
