package com.belsaro.mdc.android.advancedfeatures.healthdevices.oxytometer;

/**
 * One sample of a pulse oximeter's plethysmogram (the pulse wave, 0..127) with the time it was received
 * (unix millis). Sent to the script as JSON.
 */
public class OxyPlethystogram {
    /**
     * Time the sample was decoded, in unix millis; samples decoded from one notification share it.
     */
    private long millis;
    /**
     * Always 0..127 when it comes from Ble_ADF_B06: the decoder masks the byte with 0x7F.
     */
    private int value;

    public OxyPlethystogram(long millis, int value) {
        this.millis = millis;
        this.value = value;
    }

    @Override
    public String toString() {
        return "OxyPlethystogram{" + "millis=" + millis + ", value=" + value + '}';
    }
}
