package com.quadarix.livesdk;

/**
 * This class is used for {@link com.quadarix.livesdk.LiveUpdate} handling of relative humidity
 * data (percent).
 */
public class HumidityProperty extends LiveUpdate {
    /**
     * Stored unrounded; only the string getter rounds.
     */
    private final double relativeHumidity;

    HumidityProperty(double relativeHumidity, LiveUpdate update) {
        super(update);
        this.relativeHumidity = relativeHumidity;
    }

    /**
     * @return the relative humidity rounded to a whole percent, e.g. "45%"
     */
    public String getRelativeHumidtyString() {
        // Math.round rounds half up, so 44.5 gives "45%" and -0.5 gives "0%".
        return Math.round(relativeHumidity) + "%";
    }
}
