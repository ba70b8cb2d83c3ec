package com.belsaro.mdc.android.advancedfeatures.healthdevices.oxytometer.blehw.oxy_adf_b06;

import com.belsaro.mdc.android.advancedfeatures.healthdevices.oxytometer.OxyPlethystogram;
import com.belsaro.mdc.android.advancedfeatures.healthdevices.oxytometer.OxyPulseOsPi;

import java.util.List;

/**
 * Events of {@link Ble_ADF_B06}; they come on Bluetooth or timer threads, not on the main thread.
 */
public interface Ble_ADF_B06_Callback {
    void onConnected();

    /**
     * Also the outcome of every failure to reach a device: Bluetooth unavailable, scan or connect
     * not allowed, or a drop before the service was found.
     */
    void onScanTimeout();

    void onDisconnected();

    /** The readings and wave samples received since the previous call. */
    void onDataChange(List<OxyPulseOsPi> oxyPulseOsPiList, List<OxyPlethystogram> oxyPlethystogramList);
}
