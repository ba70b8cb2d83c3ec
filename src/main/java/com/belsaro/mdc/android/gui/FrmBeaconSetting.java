/*
 * Runs one of three beacon flows, picked in onCreate; each flow hides the widgets it doesn't use
 * and binds the shared start and save buttons to its own handlers. Calibration and registration
 * both receive BeaconScanner readings through startScan, which posts each reading to the UI
 * thread, so the collected lists and the views are touched only there. startScan stops any earlier
 * scanner first, and onDestroy stops the last one. Calibration and sensibility results are written
 * with AppConfig.setValue, then notifyChange, then BeaconParams.reload, before the form finishes.
 */
package com.belsaro.mdc.android.gui;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belsaro.mdc.android.advancedfeatures.beacon.config.BeaconParams;
import com.belsaro.mdc.android.app.AppBeacon;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.gui.frmmodel.FrmModel;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.MdcBeacon;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

import belsaro.com.gulliverbeaconlibrary.Beacon;
import belsaro.com.gulliverbeaconlibrary.BeaconScanner;

/**
 * Beacon settings (script event 7000, opened by MdcAppJSMEventListenerImpl). The extra "keysettingtype" says
 * which:
 * <ul>
 * <li>1, 10, 100 - calibration of the beacon given by "keybeaconuuid", "keybeaconmajor", "keybeaconminor": with
 * the device held one meter from it, the RSSI of CALIBRATION_SAMPLES readings is averaged and saved as the
 * device's one-meter RSSI of the distance beacons (1), of the location beacons (10; matched on uuid and major),
 * or of both (100);</li>
 * <li>2 - sensibility: how much (-50..+50 %) the distance alarm's one-meter RSSI is widened or narrowed
 * ("distancebeaconsensibility");</li>
 * <li>3 - register: the beacons heard nearby, nearest first; the one tapped becomes the distance beacon and
 * distance monitoring is enabled. With "keybeaconstartifregistered" and a distance beacon already registered,
 * monitoring is enabled at once and the form closes.</li>
 * </ul>
 */
public class FrmBeaconSetting extends FrmModel {

    private static final String TAG = "FRM_BEACON_SETTING";

    /**
     * Values of the keysettingtype extra. Any value not listed here, and a missing extra, falls to
     * the register flow through the switch default.
     */
    public static final int TYPE_CALIBRATE_DISTANCE = 1;
    public static final int TYPE_CALIBRATE_LOCATION = 10;
    public static final int TYPE_CALIBRATE_ALL = 100;
    public static final int TYPE_SENSIBILITY = 2;
    public static final int TYPE_REGISTER = 3;

    /**
     * Number of matching readings averaged in one run. It is also the progress bar maximum, and
     * readings beyond it are dropped.
     */
    static final int CALIBRATION_SAMPLES = 20;
    /**
     * Half-width of the sensibility range in percent. The seek bar runs 0..100 and the stored
     * value is progress minus 50, so progress 30 stores -20.
     */
    private static final int SENSIBILITY_RANGE = 50;

    private int mSettingType;
    /**
     * Identity of the beacon to calibrate. The uuid is trimmed and lower-cased, while major and
     * minor are only trimmed; an empty minor accepts any minor.
     */
    private String mUuid = "";
    private String mMajor = "";
    private String mMinor = "";

    private TextView mTxtInfo;
    private TextView mTxtValue;
    private ProgressBar mProgress;
    private SeekBar mSeekSensibility;
    private ListView mListBeacons;
    private Button mBtnStart;
    private Button mBtnSave;

    private BeaconScanner mScanner;
    /**
     * Readings of the current calibration run, cleared whenever a run starts.
     */
    private final ArrayList<Integer> mCalibrationRssi = new ArrayList<>();
    /**
     * Average of the last finished run. 0 means no run has finished, and saveCalibration then
     * saves nothing.
     */
    private double mCalibratedRssi = 0;
    /**
     * Beacons heard during registration, keyed by uuid-major-minor so a beacon heard again
     * replaces its earlier reading instead of adding a row.
     */
    private final LinkedHashMap<String, Beacon> mHeardBeacons = new LinkedHashMap<>();
    /**
     * Sorted copy of mHeardBeacons in the same order as the adapter rows, so a tapped row position
     * indexes its beacon directly.
     */
    private final ArrayList<Beacon> mListedBeacons = new ArrayList<>();
    private ArrayAdapter<String> mListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frm_beacon_setting);

        // A missing extras bundle is replaced by an empty one, so every key takes its default and
        // the register flow is chosen.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        mSettingType = extras.getInt("keysettingtype", TYPE_REGISTER);
        mUuid = trimLower(extras.getString("keybeaconuuid", ""));
        mMajor = trim(extras.getString("keybeaconmajor", ""));
        mMinor = trim(extras.getString("keybeaconminor", ""));
        boolean startIfRegistered = extras.getBoolean("keybeaconstartifregistered", false);

        mTxtInfo = findViewById(R.id.txtBeaconSettingInfo);
        mTxtValue = findViewById(R.id.txtBeaconSettingValue);
        mProgress = findViewById(R.id.prgBeaconSetting);
        mSeekSensibility = findViewById(R.id.seekBeaconSensibility);
        mListBeacons = findViewById(R.id.listBeaconSetting);
        mBtnStart = findViewById(R.id.btnBeaconSettingStart);
        mBtnSave = findViewById(R.id.btnBeaconSettingSave);
        // Save stays disabled until a flow has a value to store: a finished calibration run or a
        // moved seek bar.
        mBtnSave.setEnabled(false);

        switch (mSettingType) {
            case TYPE_CALIBRATE_DISTANCE:
            case TYPE_CALIBRATE_LOCATION:
            case TYPE_CALIBRATE_ALL:
                setTitle(getString(R.string.beaconSettingCalibrateTitle));
                showCalibration();
                break;
            case TYPE_SENSIBILITY:
                setTitle(getString(R.string.beaconSettingSensibilityTitle));
                showSensibility();
                break;
            default:
                setTitle(getString(R.string.beaconSettingRegisterTitle));
                // With the flag set and a distance beacon holding all three ids, monitoring is
                // switched on without showing anything; the return keeps showRegister from running
                // on a finishing form.
                if (startIfRegistered && AppBeacon.getInstance().getDistanceBeacon().hasAllId()) {
                    AppBeacon.getInstance().setDistanceBeaconEnabled(true);
                    finish();
                    return;
                }
                showRegister();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops any running scan so that no scanner outlives the form.
        stopScan();
        super.onDestroy();
    }

    @Override
    protected boolean isAutoSyncForm() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // ---------------------------------------------------------------------------------------- calibration
    private void showCalibration() {
        mSeekSensibility.setVisibility(View.GONE);
        mListBeacons.setVisibility(View.GONE);
        mProgress.setMax(CALIBRATION_SAMPLES);
        // The info text names the beacon as uuid - major - minor.
        mTxtInfo.setText(getString(R.string.beaconSettingCalibrateInfo, mUuid + " - " + mMajor + " - " + mMinor));
        mTxtValue.setText("");
        mBtnStart.setOnClickListener(v -> startCalibration());
        mBtnSave.setOnClickListener(v -> saveCalibration());
    }

    private void startCalibration() {
        // Each start discards the previous run, so pressing start again restarts the count at 0.
        mCalibrationRssi.clear();
        mCalibratedRssi = 0;
        mProgress.setProgress(0);
        mBtnSave.setEnabled(false);
        mTxtValue.setText(getString(R.string.beaconSettingSearching));
        startScan(this::onCalibrationBeacon);
    }

    private boolean isCalibratedBeacon(Beacon beacon) {
        // The uuid is compared ignoring case, since mUuid is already lower-case, and the major as
        // exact text; a mismatch on either rejects the reading before the minor is looked at.
        if (!beacon.getId1().toString().equalsIgnoreCase(mUuid) || !beacon.getId2().toString().equals(mMajor)) return false;
        // location beacons are matched on uuid and major only
        return mSettingType == TYPE_CALIBRATE_LOCATION || mMinor.isEmpty() || beacon.getId3().toString().equals(mMinor);
    }

    private void onCalibrationBeacon(Beacon beacon) {
        // Readings arriving once the run is full are dropped, because runnables already posted
        // with runOnUiThread can still run after stopScan.
        if (!isCalibratedBeacon(beacon) || mCalibrationRssi.size() >= CALIBRATION_SAMPLES) return;
        mCalibrationRssi.add(beacon.getRssi());
        int count = mCalibrationRssi.size();
        mProgress.setProgress(count);
        double sum = 0;
        // The average is recomputed over every reading so far; for example -60, -62 and -64 give
        // -62.0 after three readings.
        for (int rssi : mCalibrationRssi) sum += rssi;
        double average = sum / count;
        mTxtValue.setText(String.format(Locale.ROOT, "%d/%d  %.1f dBm", count, CALIBRATION_SAMPLES, average));
        // At the last reading the scan stops and the average is kept, and only then can Save be
        // pressed.
        if (count == CALIBRATION_SAMPLES) {
            stopScan();
            mCalibratedRssi = average;
            mBtnSave.setEnabled(true);
        }
    }

    private void saveCalibration() {
        // Without a finished run there is nothing to save.
        if (mCalibratedRssi == 0) return;
        AppConfig appConfig = AppConfig.getInstance();
        // Type 100 enters both branches and writes the same average under both keys.
        if (mSettingType == TYPE_CALIBRATE_DISTANCE || mSettingType == TYPE_CALIBRATE_ALL) {
            appConfig.setValue("distancebeacondevice1meterrssi", String.valueOf(mCalibratedRssi));
        }
        if (mSettingType == TYPE_CALIBRATE_LOCATION || mSettingType == TYPE_CALIBRATE_ALL) {
            appConfig.setValue("locationbeacondevice1meterrssi", String.valueOf(mCalibratedRssi));
        }
        // notifyChange and reload come after the writes so that BeaconParams picks up the new
        // values.
        appConfig.notifyChange();
        BeaconParams.getInstance().reload();
        Logger.d(TAG, "saveCalibration: " + mCalibratedRssi);
        showToast(getString(R.string.beaconSettingSaved));
        finish();
    }

    // ---------------------------------------------------------------------------------------- sensibility
    private void showSensibility() {
        mListBeacons.setVisibility(View.GONE);
        mProgress.setVisibility(View.GONE);
        mBtnStart.setVisibility(View.GONE);
        mTxtInfo.setText(getString(R.string.beaconSettingSensibilityInfo));
        mSeekSensibility.setMax(SENSIBILITY_RANGE * 2);
        // The stored sensibility is clamped to -50..50 before it is shown; for example 70 shows as
        // +50 at progress 100.
        int current = Math.max(-SENSIBILITY_RANGE, Math.min(SENSIBILITY_RANGE, BeaconParams.getInstance().getDistanceBeaconLocalSensibility()));
        mSeekSensibility.setProgress(current + SENSIBILITY_RANGE);
        showSensibilityValue(current);
        // The listener is attached after the initial setProgress, so showing the stored value does
        // not enable Save.
        mSeekSensibility.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showSensibilityValue(progress - SENSIBILITY_RANGE);
                mBtnSave.setEnabled(true);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        mBtnSave.setOnClickListener(v -> {
            AppConfig appConfig = AppConfig.getInstance();
            // Stores progress minus 50 as an integer percent, in the same range the display shows.
            appConfig.setValue("distancebeaconsensibility", mSeekSensibility.getProgress() - SENSIBILITY_RANGE);
            appConfig.notifyChange();
            BeaconParams.getInstance().reload();
            showToast(getString(R.string.beaconSettingSaved));
            finish();
        });
    }

    private void showSensibilityValue(int value) {
        // %+d always prints a sign, as in +10 % or -5 %, and %% is a literal percent sign.
        mTxtValue.setText(String.format(Locale.ROOT, "%+d %%", value));
    }

    // ---------------------------------------------------------------------------------------- register
    private void showRegister() {
        mSeekSensibility.setVisibility(View.GONE);
        mProgress.setVisibility(View.GONE);
        mBtnSave.setVisibility(View.GONE);
        MdcBeacon registered = AppBeacon.getInstance().getDistanceBeacon();
        mTxtInfo.setText(registered.hasAllId()
                ? getString(R.string.beaconSettingRegisterInfoRegistered, registered.getId1() + " - " + registered.getId2() + " - " + registered.getId3())
                : getString(R.string.beaconSettingRegisterInfo));
        mListAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        mListBeacons.setAdapter(mListAdapter);
        // The row position indexes mListedBeacons, which refreshBeaconList rebuilds in the
        // adapter's order.
        mListBeacons.setOnItemClickListener((parent, view, position, id) -> registerBeacon(mListedBeacons.get(position)));
        mBtnStart.setOnClickListener(v -> {
            // Each start clears the earlier results, so only beacons heard in this scan are
            // offered.
            mHeardBeacons.clear();
            refreshBeaconList();
            mTxtValue.setText(getString(R.string.beaconSettingSearching));
            startScan(this::onRegisterBeacon);
        });
    }

    private void onRegisterBeacon(Beacon beacon) {
        // The key makes every uuid/major/minor triple one entry, holding its latest reading and
        // RSSI.
        mHeardBeacons.put(beacon.getId1() + "-" + beacon.getId2() + "-" + beacon.getId3(), beacon);
        refreshBeaconList();
    }

    private void refreshBeaconList() {
        mListedBeacons.clear();
        mListedBeacons.addAll(mHeardBeacons.values());
        // nearest first: the strongest signal
        mListedBeacons.sort((a, b) -> Integer.compare(b.getRssi(), a.getRssi()));
        // The adapter is rebuilt completely on every reading, so each row shows the current RSSI.
        mListAdapter.clear();
        for (Beacon b : mListedBeacons) {
            mListAdapter.add(b.getId1() + "\n" + b.getId2() + " - " + b.getId3() + "   " + b.getRssi() + " dBm");
        }
        mListAdapter.notifyDataSetChanged();
        // The prompt to choose appears only once at least one beacon is listed.
        mTxtValue.setText(mListedBeacons.isEmpty() ? "" : getString(R.string.beaconSettingRegisterChoose));
    }

    private void registerBeacon(Beacon beacon) {
        // The scan is stopped before the form finishes, so no further readings reach the list.
        stopScan();
        AppBeacon appBeacon = AppBeacon.getInstance();
        // The tapped beacon's ids are stored as strings and monitoring is switched on right after.
        appBeacon.setDistanceBeacon(beacon.getId1().toString(), beacon.getId2().toString(), beacon.getId3().toString());
        appBeacon.setDistanceBeaconEnabled(true);
        Logger.d(TAG, "registerBeacon: " + beacon);
        showToast(getString(R.string.beaconSettingSaved));
        finish();
    }

    // ---------------------------------------------------------------------------------------- scanner
    private void startScan(BeaconScanner.BeaconScannerListener listener) {
        // Any earlier scanner is stopped first, so only one feeds a handler at a time.
        stopScan();
        mScanner = new BeaconScanner(this);
        // Each scanner callback is posted to the UI thread before the handler runs, because the
        // handlers change lists and views.
        mScanner.setBeaconScannerListener(beacon -> runOnUiThread(() -> listener.onBeacon(beacon)));
        // When start reports failure, the value line shows the Bluetooth-off message in place of
        // the searching text.
        if (!mScanner.start(2)) {
            mTxtValue.setText(getString(R.string.beaconSettingBluetoothOff));
        }
    }

    private void stopScan() {
        if (mScanner != null) {
            mScanner.stop();
            // Clearing the field makes later stopScan calls do nothing.
            mScanner = null;
        }
    }

    private static String trim(String s) {
        // A null extra becomes an empty string, so later comparisons and isEmpty checks never see
        // null.
        return s == null ? "" : s.trim();
    }

    private static String trimLower(String s) {
        return trim(s).toLowerCase(Locale.ROOT);
    }
}
