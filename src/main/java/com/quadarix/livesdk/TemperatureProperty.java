package com.quadarix.livesdk;

import java.util.Locale;

/**
 * This class is used {@link com.quadarix.livesdk.LiveUpdate} handling of temperature data.<br><br>
 */
public class TemperatureProperty extends LiveUpdate {
    int temperature;

    TemperatureProperty(int temperature, LiveUpdate liveUpdate) {
        super(liveUpdate);
        this.temperature = temperature;
    }

    /**
     * Gets temperature in kelvin
     * @return temperature in kelvin
     */
    public int getTemperature() {
        return temperature;
    }

    /**
     * Convert kelvin to Celsius
     * @return temperature in Celsius
     */
    public int getTemperatureInCelsius(){
        // Subtracts 273.16 rather than 273.15 before rounding, so for example 300 K gives
        // round(26.84) = 27.
        return (int) Math.round(getTemperature() - 273.16);
    }

    /**
     * Convert kelvin to fahrenheit
     * @return temperature in fahrenheit
     */
    public int getTemperatureInFahrenheit() {
        // Kelvin to Fahrenheit: 300 K gives 300 * 9 / 5 - 459.67 = 80.33, rounded to 80.
        return (int) Math.round(getTemperature() * 9d / 5d - 459.67);
    }

    /**
     * Get temperature as a localized string with its unit
     * @return temperature in Fahrenheit or Celsius, depending on the default locale's country
     */
    public String getLocalizedString(){
        Locale locale = Locale.getDefault();
        // Chooses the unit from the default locale's country code only, never from its language;
        // an empty country falls through to Celsius.
        switch (locale.getCountry()) {
            case "US":
            case "BS":
            case "BZ":
            case "KY":
            case "PW":
                return getTemperatureInFahrenheit() + " °F";
            default:
                return getTemperatureInCelsius() + " °C";
        }
    }
}
