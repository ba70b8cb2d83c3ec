/*
 * Mutable state for one reader LED: which LED it is, whether it is on, its brightness, a preset
 * colour and a raw RGB value, plus enums for LED ids, control modes and colours.
 */
package pelvatia.kdc.sdk;

public class KDCLedState {
    public enum LEDId {
        LED_POWER, LED_PROCESS_1, LED_PROCESS_2, LED_PROCESS_3, LED_PROCESS_4, LED_PROCESS_5, LED_BT_CONNECT
    }

    public enum LEDControlMode {
        LED_CONTROL_MODE0, LED_CONTROL_MODE1, LED_CONTROL_MODE2;

        /**
         * Finds the mode by ordinal with a linear scan, e.g. 1 gives LED_CONTROL_MODE1; any value
         * outside 0 to 2 gives null, so callers must check.
         */
        public static LEDControlMode GetMode(int controlValue) {
            for (LEDControlMode ledControl : LED_CONTROL_MODE0.values()) {
                if (ledControl.ordinal() == controlValue)
                    return ledControl;
            }

            return null;
        }
    }

    public enum LEDColor {
        RED, GREEN, BLUE, CUSTOM
    }

    private LEDId id;
    private LEDColor color;
    private int rgb;
    private boolean on;
    private int brightness; // 0 ~ 255

    /**
     * A new state starts RED and off, with brightness and rgb both 0.
     */
    public KDCLedState(LEDId id) {
        this.id = id;
        this.color = LEDColor.RED;
    }

    public LEDId getId() {
        return this.id;
    }

    public boolean isOn() {
        return this.on;
    }

    public void setOn(boolean on) {
        this.on = on;
    }

    public int getBrightness() {
        return this.brightness;
    }

    public void setBrightness(int brightness) {
        // Keeps only the low 8 bits, so 300 stores 44 and -1 stores 255.
        this.brightness = brightness & 0xFF;
    }

    public LEDColor getColor() {
        return this.color;
    }

    public void setColor(LEDColor color) {
        this.color = color;
    }

    public int getRgb() {
        return this.rgb;
    }

    public void setRgb(int rgb) {
        this.rgb = rgb;
    }
}
