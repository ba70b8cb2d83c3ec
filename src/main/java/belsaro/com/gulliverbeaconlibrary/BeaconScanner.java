package belsaro.com.gulliverbeaconlibrary;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.util.Log;

import java.util.List;

/**
 * Scans for BLE advertisements with the system's {@link BluetoothLeScanner} and hands each one that holds
 * a beacon (see {@link BeaconParser}) to the listener. {@link #start(int)} takes a
 * {@link ScanSettings} scan mode (0 low power, 1 balanced, 2 low latency).
 */
public class BeaconScanner {

    private static final String TAG = "GULLIVER_BEACON_SCANNER";

    /** Receives every beacon the scanner reads, on the thread the system reports scan results on. */
    public interface BeaconScannerListener {
        void onBeacon(Beacon beacon);
    }

    private final Context mContext;
    private final BeaconParser mDefaultParser = new BeaconParser();
    private volatile BeaconScannerListener mListener;
    private BluetoothLeScanner mScanner;
    private boolean mScanning = false;

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            handle(result);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            if (results == null) return;
            for (ScanResult result : results) handle(result);
        }

        @Override
        public void onScanFailed(int errorCode) {
            Log.w(TAG, "scan failed: " + errorCode);
            synchronized (BeaconScanner.this) {
                mScanning = false;
            }
        }
    };

    public BeaconScanner(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The parser used for every advertisement; add extra data fields to it before or while scanning. */
    public BeaconParser getDefaultParser() {
        return mDefaultParser;
    }

    public void setBeaconScannerListener(BeaconScannerListener listener) {
        mListener = listener;
    }

    /**
     * Starts scanning.
     *
     * @param scanMode a ScanSettings.SCAN_MODE_* value (out-of-range values scan in low latency mode)
     * @return false when there is no Bluetooth adapter, it is off, or scanning is not allowed
     */
    public synchronized boolean start(int scanMode) {
        if (mScanning) return true;
        BluetoothAdapter adapter = getAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            Log.w(TAG, "start: Bluetooth unavailable or off");
            return false;
        }
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) {
            Log.w(TAG, "start: no BLE scanner");
            return false;
        }
        if (scanMode < ScanSettings.SCAN_MODE_LOW_POWER || scanMode > ScanSettings.SCAN_MODE_LOW_LATENCY) {
            scanMode = ScanSettings.SCAN_MODE_LOW_LATENCY;
        }
        try {
            ScanSettings settings = new ScanSettings.Builder().setScanMode(scanMode).build();
            scanner.startScan(null, settings, mScanCallback);
            mScanner = scanner;
            mScanning = true;
            return true;
        } catch (SecurityException e) {
            Log.w(TAG, "start: scan permission missing", e);
            return false;
        }
    }

    public synchronized void stop() {
        if (!mScanning || mScanner == null) return;
        try {
            mScanner.stopScan(mScanCallback);
        } catch (Exception e) {
            Log.w(TAG, "stop", e);
        }
        mScanning = false;
        mScanner = null;
    }

    private BluetoothAdapter getAdapter() {
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager != null ? manager.getAdapter() : BluetoothAdapter.getDefaultAdapter();
    }

    private void handle(ScanResult result) {
        if (result == null || result.getScanRecord() == null) return;
        String address = result.getDevice() != null ? result.getDevice().getAddress() : null;
        Beacon beacon = mDefaultParser.fromScanData(result.getScanRecord().getBytes(), result.getRssi(), address,
                System.currentTimeMillis());
        BeaconScannerListener listener = mListener;
        if (beacon != null && listener != null) {
            listener.onBeacon(beacon);
        }
    }
}
