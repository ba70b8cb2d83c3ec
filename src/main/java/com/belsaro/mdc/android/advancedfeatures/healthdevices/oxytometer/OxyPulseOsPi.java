package com.belsaro.mdc.android.advancedfeatures.healthdevices.oxytometer;

/**
 * One reading of a pulse oximeter: pulse rate (beats per minute), oxygen saturation SpO2 (%) and
 * perfusion index (%), with the time it was received (unix millis). Sent to the script as JSON.
 */
public class OxyPulseOsPi {
    private long millis;
    private int pulseRate;
    private int spo2;
    /**
     * Percent with one decimal: the device sends tenths, so a byte of 23 becomes 2.3. It is 0.0
     * when the device sends no value.
     */
    private double pi;

    public OxyPulseOsPi(long millis, int pulseRate, int spo2, double pi) {
        this.millis = millis;
        this.pulseRate = pulseRate;
        this.spo2 = spo2;
        this.pi = pi;
    }

    @Override
    public String toString() {
        return "OxyPulseOsPi{" + "millis=" + millis + ", pulseRate=" + pulseRate + ", spo2=" + spo2 + ", pi=" + pi + '}';
    }
}
