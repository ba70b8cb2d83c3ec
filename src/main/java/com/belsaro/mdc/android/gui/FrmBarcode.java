/*
 * Runs a camera barcode scan and hands the accepted codes back to the calling form. onCreate reads
 * the extras into mode and filter fields, then builds either the ML Kit or the ZXing library, both
 * reporting through one shared callback. Each read goes through onBarcodeRead, which filters it
 * with isAccepted and then either collects it (bulk mode) or returns at once. mFinishing makes
 * returnCodes set the result and finish only once, and mAcquirePaused keeps reads ignored and the
 * camera off between pauseAcquireBarcode and resumeAcquireBarcode, even across onResume. Script
 * events on the main thread size the web panel over the camera or load a page into it.
 */
package com.belsaro.mdc.android.gui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belsaro.android.lib.util.NumberUtils;
import com.belsaro.mdc.android.advancedfeatures.barcode.BarcodeLibrary;
import com.belsaro.mdc.android.advancedfeatures.barcode.BarcodeLibraryCallback;
import com.belsaro.mdc.android.advancedfeatures.barcode.MBarcode;
import com.belsaro.mdc.android.advancedfeatures.barcode.mlkit.MLKitBarcodeLibrary;
import com.belsaro.mdc.android.advancedfeatures.barcode.mlkit.MLKitBarcodeOverlay;
import com.belsaro.mdc.android.advancedfeatures.barcode.mlkit.common.CameraSourcePreview;
import com.belsaro.mdc.android.advancedfeatures.barcode.mlkit.common.GraphicOverlay;
import com.belsaro.mdc.android.advancedfeatures.barcode.zxing.ZxingBarcodeLibrary;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.gui.frmmodel.FrmModel;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.eventbus.ScriptEvent;
import com.belsaro.mdc.android.script.event.JSMEventID;
import com.belsaro.mdc.android.script.model.JSBarcodeOverlay;
import com.belsaro.mdc.android.util.BeepUtil;
import com.google.gson.Gson;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Camera barcode form. Reads codes with the camera library chosen by the setting "barcodelibrary"
 * ("MLKIT" = ML Kit, otherwise ZXing) and returns them to the form that opened it in the extra
 * FrmMdcApp.KEY_RETURN_BARCODES (RESULT_OK); back without a code returns RESULT_CANCELED.
 * <p>
 * Extras (all optional, FrmMdcApp.KEY_BARCODE_*): rear/front camera, symbologies to accept (format names,
 * empty = all), required length, codes to skip (exceptions), torch button, success sound and vibration,
 * an ML Kit overlay (JSBarcodeOverlay JSON) and the bulk mode: codes are collected until "done" (duplicates
 * only if allowed). Scripts can pause/resume the reading (pauseAcquireBarcode/resumeAcquireBarcode) and show
 * a script panel over the camera (ScriptEvent 1061 = show with height percent, 1081 = load a local page).
 */
public class FrmBarcode extends FrmModel {

    private static final String TAG = "FRM_BARCODE";

    public static final String LIBRARY_MLKIT = "MLKIT";

    private BarcodeLibrary mBarcodeLibrary;
    private boolean mMlKit;

    private boolean mBulkMode;
    private boolean mBulkAcceptDuplicate;
    private boolean mPlaySuccessSound;
    private boolean mVibrate;
    /**
     * 0 or less accepts any length.
     */
    private int mBarcodeLength;
    /**
     * Rear camera unless the caller passes false; also the value used when there are no extras.
     */
    private boolean mRearCamera = true;
    /**
     * Empty means every format is accepted; replaced by the caller's list when one is given.
     */
    private ArrayList<String> mSymbologies = new ArrayList<>();
    private ArrayList<String> mExceptions = new ArrayList<>();

    /**
     * Codes in read order; in single mode at most one, because the first accepted code sets
     * mFinishing.
     */
    private final ArrayList<String> mCodes = new ArrayList<>();
    private boolean mAcquirePaused;
    private boolean mTorchOn;
    /**
     * Set once a result is chosen; afterwards reads, batches and further returnCodes calls do
     * nothing.
     */
    private boolean mFinishing;
    private BeepUtil mBeepUtil;

    private TextView mTxtResult;
    private Button mBtnDone;
    private ImageButton mBtnTorch;
    private WebView mWebViewPanel;

    private final BarcodeLibraryCallback mBarcodeCallback = new BarcodeLibraryCallback() {
        @Override
        public void onBarcode(MBarcode barcode) {
            onBarcodeRead(barcode);
        }

        @Override
        public void onBarcodes(List<MBarcode> barcodes) {
            for (MBarcode barcode : barcodes) {
                // In single mode the first accepted code finishes the form, so the rest of the
                // batch is dropped.
                if (mFinishing) break;
                onBarcodeRead(barcode);
            }
        }

        @Override
        public void onTorchOn() {
            mTorchOn = true;
            updateTorchButton();
        }

        @Override
        public void onTorchOff() {
            mTorchOn = false;
            updateTorchButton();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frm_barcode);
        setTitle(getString(R.string.devappBarcodeTitle));

        // Must run before the views are set up: mBulkMode decides the done button and counter
        // visibility just below.
        readParams(getIntent().getExtras());

        mTxtResult = findViewById(R.id.txtBarcodeResult);
        mBtnDone = findViewById(R.id.btnBarcodeDone);
        mBtnTorch = findViewById(R.id.btnBarcodeTorch);
        mWebViewPanel = findViewById(R.id.wvBarcodeJSPanel);

        mBtnDone.setVisibility(mBulkMode ? View.VISIBLE : View.GONE);
        mBtnDone.setOnClickListener(v -> returnCodes());
        mBtnTorch.setOnClickListener(v -> toggleTorch());
        updateCount();

        // If BeepUtil cannot be created the error is logged and signalSuccess then stays silent.
        try {
            mBeepUtil = new BeepUtil(this);
        } catch (Throwable th) {
            Logger.e(th);
        }

        Bundle extras = getIntent().getExtras();
        // The torch button is hidden only when the caller explicitly passes false.
        mBtnTorch.setVisibility(extras == null || extras.getBoolean(FrmMdcApp.KEY_BARCODE_SHOW_TORCH, true) ? View.VISIBLE : View.GONE);

        // Any other value, including "", selects ZXing.
        mMlKit = LIBRARY_MLKIT.equalsIgnoreCase(AppConfig.getInstance().getStringValue("barcodelibrary"));
        createBarcodeLibrary(extras);

        // Registered last, so script events only arrive once the panel and library exist.
        EventBus.getDefault().register(this);
    }

    private void readParams(Bundle extras) {
        // Without extras every field keeps its default: single mode, rear camera, no filters.
        if (extras == null) {
            return;
        }
        mBulkMode = extras.getBoolean(FrmMdcApp.KEY_BARCODE_BULK_MODE, false);
        mBulkAcceptDuplicate = extras.getBoolean(FrmMdcApp.KEY_BARCODE_BULK_ACCEPT_DUPLICATE, false);
        mPlaySuccessSound = extras.getBoolean(FrmMdcApp.KEY_BARCODE_PLAY_SUCCESS_SOUND, false);
        mVibrate = extras.getBoolean(FrmMdcApp.KEY_BARCODE_VIBRATE, false);
        mBarcodeLength = extras.getInt(FrmMdcApp.KEY_BARCODE_LENGTH, 0);
        mRearCamera = extras.getBoolean(FrmMdcApp.KEY_BARCODE_REAR_CAMERA, true);
        ArrayList<String> symbologies = extras.getStringArrayList(FrmMdcApp.KEY_BARCODE_SYMBOLOGIES);
        if (symbologies != null) mSymbologies = symbologies;
        ArrayList<String> exceptions = extras.getStringArrayList(FrmMdcApp.KEY_BARCODE_EXCEPTIONS);
        if (exceptions != null) mExceptions = exceptions;

        // When both orientations are requested, landscape wins.
        if (extras.getBoolean(FrmMdcApp.KEY_BARCODE_FORCE_LANDSCAPE, false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if (extras.getBoolean(FrmMdcApp.KEY_BARCODE_FORCE_PORTRAIT, false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    private void createBarcodeLibrary(Bundle extras) {
        DecoratedBarcodeView zxingView = findViewById(R.id.barcodeViewZxing);
        CameraSourcePreview mlkitPreview = findViewById(R.id.barcodeViewMlkit);
        GraphicOverlay mlkitOverlay = findViewById(R.id.barcodeViewMlkitGraphicOverlay);

        if (mMlKit) {
            zxingView.setVisibility(View.GONE);
            List<MLKitBarcodeOverlay> overlays = new ArrayList<>();
            // Malformed overlay JSON, or JSON without a barcode, is skipped and the scan goes on
            // with no overlay.
            String overlayJson = extras != null ? extras.getString(FrmMdcApp.KEY_BARCODE_OVERLAY) : null;
            if (overlayJson != null) {
                try {
                    JSBarcodeOverlay o = new Gson().fromJson(overlayJson, JSBarcodeOverlay.class);
                    if (o != null && o.barcode != null) {
                        overlays.add(new MLKitBarcodeOverlay(o.barcode, false, o.text, o.textColor, o.color));
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "overlay", e);
                }
            }
            MLKitBarcodeLibrary library = new MLKitBarcodeLibrary(this, mlkitPreview, mlkitOverlay, mBarcodeCallback, overlays);
            // The first argument asks for the front camera, hence the negation of mRearCamera.
            library.createCamera(!mRearCamera, true);
            mBarcodeLibrary = library;
        } else {
            mlkitPreview.setVisibility(View.GONE);
            mlkitOverlay.setVisibility(View.GONE);
            zxingView.setVisibility(View.VISIBLE);
            mBarcodeLibrary = new ZxingBarcodeLibrary(zxingView, mBarcodeCallback);
            mBarcodeLibrary.createCamera(!mRearCamera, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While a script keeps acquisition paused, the camera stays off after the form comes back.
        if (!mAcquirePaused) {
            mBarcodeLibrary.resumeCamera();
        }
    }

    @Override
    protected void onPause() {
        mBarcodeLibrary.pauseCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        try {
            // A failure is logged so that super.onDestroy still runs.
            mBarcodeLibrary.destroyCamera();
        } catch (Throwable th) {
            Logger.e(th);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // In bulk mode, back with codes collected returns them as RESULT_OK; otherwise the form
        // cancels with no data.
        if (mBulkMode && !mCodes.isEmpty()) {
            returnCodes();
        } else {
            mFinishing = true;
            setFrmResult(Activity.RESULT_CANCELED, null);
            finish();
        }
    }

    /** Stops taking codes (and the camera) until resumeAcquireBarcode, e.g. while a script dialog is open. */
    public void pauseAcquireBarcode() {
        mAcquirePaused = true;
        mBarcodeLibrary.pauseCamera();
    }

    public void resumeAcquireBarcode() {
        mAcquirePaused = false;
        mBarcodeLibrary.resumeCamera();
    }

    private void onBarcodeRead(MBarcode barcode) {
        // Reads that come in while paused or after a result was chosen are dropped.
        if (barcode == null || mAcquirePaused || mFinishing) {
            return;
        }
        String code = barcode.getBarCode();
        if (!isAccepted(code, barcode.getFormatName())) {
            Logger.d(TAG, "code skipped: " + code);
            return;
        }
        if (mBulkMode) {
            // Without duplicate acceptance, reading "ABC" twice keeps one entry and gives no
            // second beep.
            if (!mBulkAcceptDuplicate && mCodes.contains(code)) {
                return;
            }
            mCodes.add(code);
            signalSuccess();
            // Shows the last accepted code.
            mTxtResult.setText(code);
            updateCount();
        } else {
            mCodes.add(code);
            signalSuccess();
            returnCodes();
        }
    }

    /** Length, symbology and exception filters of the caller. */
    private boolean isAccepted(String code, String formatName) {
        if (code == null || code.isEmpty()) {
            return false;
        }
        // Example: with length 8, symbologies ["EAN_13"] and code "12345678" in format "EAN_8",
        // the length check passes but the symbology check rejects it.
        if (mBarcodeLength > 0 && code.length() != mBarcodeLength) {
            return false;
        }
        // With a symbology filter, a read with no format name is rejected; list entries are
        // trimmed and compared ignoring case.
        if (!mSymbologies.isEmpty() && (formatName == null || !containsIgnoreCase(mSymbologies, formatName))) {
            return false;
        }
        // Exceptions are matched exactly and case-sensitively.
        return !mExceptions.contains(code);
    }

    private static boolean containsIgnoreCase(List<String> list, String value) {
        for (String s : list) {
            if (s != null && s.trim().equalsIgnoreCase(value)) return true;
        }
        return false;
    }

    private void signalSuccess() {
        if (mBeepUtil == null) return;
        try {
            if (mPlaySuccessSound) {
                // When sound is on, the beep carries a vibration of 200 if vibration is on and 0
                // otherwise; with sound off, vibration can still run alone.
                mBeepUtil.beep(BeepUtil.BeepType.OK, mVibrate ? 200 : 0);
            } else if (mVibrate) {
                mBeepUtil.vibrate(200);
            }
        } catch (Throwable th) {
            Logger.e(th);
        }
    }

    private void returnCodes() {
        if (mFinishing) return;
        mFinishing = true;
        Intent data = new Intent();
        // A copy is returned, so later changes to mCodes do not reach the result.
        data.putStringArrayListExtra(FrmMdcApp.KEY_RETURN_BARCODES, new ArrayList<>(mCodes));
        // With no codes, pressing done still returns RESULT_CANCELED.
        setFrmResult(mCodes.isEmpty() ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        finish();
    }

    private void toggleTorch() {
        // mTorchOn changes only through the library callbacks, so the button follows the state the
        // library reports, not the tap.
        if (mTorchOn) {
            mBarcodeLibrary.setTorchOff();
        } else {
            mBarcodeLibrary.setTorchOn();
        }
    }

    private void updateTorchButton() {
        mBtnTorch.setSelected(mTorchOn);
    }

    private void updateCount() {
        // Looked up on each call; if the layout has no such view the call does nothing.
        TextView txtCount = findViewById(R.id.txtBarcodeCount);
        if (txtCount != null) {
            txtCount.setVisibility(mBulkMode ? View.VISIBLE : View.GONE);
            txtCount.setText(getString(R.string.devappBarcodeCount, mCodes.size()));
        }
    }

    // Script panel over the camera

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScriptEvent(ScriptEvent event) {
        Object[] params = event.getParams();
        try {
            switch (event.getJsmEventID()) {
                case JSMEventID.EVENT_ID_JSMUI_SHOW_BARCODE_JSPANEL_PERC:
                    // A missing or non-numeric height gives 0, which hides the panel.
                    int perc = params != null && params.length > 0 ? NumberUtils.convertStringToInteger(String.valueOf(params[0]), 0) : 0;
                    showJSPanel(perc);
                    break;
                case JSMEventID.EVENT_ID_JSMUI_WRITE_BARCODE_JSPANEL:
                    if (params != null && params.length > 0 && params[0] != null) {
                        String path = String.valueOf(params[0]).trim();
                        mWebViewPanel.loadUrl(path.contains("://") ? path : "file://" + path);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // A failing event is logged and otherwise ignored.
            Logger.e(e);
        }
    }

    private void showJSPanel(int heightPercent) {
        View root = findViewById(R.id.flBarcodeRoot);
        // Before layout the root height is 0, and the panel then takes the full height.
        int rootHeight = root != null ? root.getHeight() : 0;
        ViewGroup.LayoutParams lp = mWebViewPanel.getLayoutParams();
        // Example: with a root of 1600 px and 25 percent the height is 400; 100 or more uses
        // MATCH_PARENT, and 0 or less hides the panel.
        if (heightPercent > 0 && heightPercent < 100 && rootHeight > 0) {
            lp.height = rootHeight * heightPercent / 100;
        } else {
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        mWebViewPanel.setLayoutParams(lp);
        mWebViewPanel.setVisibility(heightPercent > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected boolean isAutoSyncForm() {
        return false;
    }
}
