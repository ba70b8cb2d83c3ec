package com.belsaro.mdc.android.gui;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.gui.frmmodel.FrmModel;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.eventbus.AdminAccessEvent;
import com.belsaro.mdc.android.model.eventbus.CloseAppEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Administrator access form. It is opened when an administrator takes the device remotely: by the admin push
 * (FrBaseMessagingService, while the app runs) or, when the push had to start the app, by the launch extra
 * "mdcintentextraadminaccess" through FrmModel.checkToShowAdminAccessForm. While it is shown the screen stays on, so
 * that the device stays reachable; it closes itself when the session ends (AdminAccessEvent false) and the user may
 * close it at any time (the session goes on in the background).
 */
public class FrmAdminAccess extends FrmModel {

    private static final String TAG = "FRM_ADMIN_ACCESS";

    private TextView mTxtMessage;
    private ProgressBar mPrgAccess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frm_admin_access);
        setTitle(getString(R.string.mdcappAdminAccessTitle));
        hideHomeButton();

        mTxtMessage = findViewById(R.id.txtAdminAccessMessage);
        mPrgAccess = findViewById(R.id.prgAdminAccess);
        TextView txtDevice = findViewById(R.id.txtAdminAccessDevice);
        Button btnClose = findViewById(R.id.btnAdminAccessClose);

        String deviceId = "";
        try {
            // A failure leaves the device line showing an empty id instead of blocking the form.
            deviceId = AppConfig.getInstance().getDeviceId();
        } catch (Exception e) {
            Logger.e(e);
        }
        txtDevice.setText(getString(R.string.mdcappAdminAccessDevice, deviceId));
        // Closing only leaves this form; the remote session is not ended here.
        btnClose.setOnClickListener(v -> finish());

        // Opened because a session is starting: the start event may have been posted before this form subscribed
        setSessionActive(true);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Checked first because unregistering an object that is not registered throws in EventBus.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * MAIN thread mode is required because the handler changes window flags and views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdminAccessEvent(AdminAccessEvent event) {
        Logger.d(TAG, "onAdminAccessEvent keepScreenOn=" + event.isKeepScreenOn());
        setSessionActive(event.isKeepScreenOn());
        // Only the session end closes the form; a repeated start just refreshes the display.
        if (!event.isKeepScreenOn()) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseAppEvent(CloseAppEvent event) {
        finish();
    }

    private void setSessionActive(boolean active) {
        if (active) {
            // The screen stays on only while this form is shown and the session is active.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mTxtMessage.setText(R.string.mdcappAdminAccessActive);
            mPrgAccess.setVisibility(View.VISIBLE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mTxtMessage.setText(R.string.mdcappAdminAccessIdle);
            mPrgAccess.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isAutoSyncForm() {
        // No auto-sync from this form, so the session screen is not interrupted.
        return false;
    }
}
