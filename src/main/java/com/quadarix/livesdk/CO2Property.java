package com.quadarix.livesdk;

/**
 * This class is used for {@link com.quadarix.livesdk.LiveUpdate} handling of CO2 level data (parts
 * per million).
 */
public class CO2Property extends LiveUpdate {
    private final double co2Level;

    CO2Property(double co2Level, LiveUpdate update) {
        super(update);
        this.co2Level = co2Level;
    }

    /**
     * @return the level rounded to a whole number with its unit, e.g. "412 ppm"
     */
    public String getPPMStringAsWholeNumber() {
        // Math.round rounds halves up, e.g. 412.5 gives "413 ppm" and 411.4 gives "411 ppm".
        return Math.round(co2Level) + " ppm";
    }
}
