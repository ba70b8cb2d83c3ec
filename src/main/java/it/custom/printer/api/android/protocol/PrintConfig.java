/*
 * Holds shared static print state and the named print options that a text setting can select.
 */
package it.custom.printer.api.android.protocol;

public class PrintConfig {
    public static Boolean enabled = true;
    public static Boolean ready = true;
    public static int state = 0;

    public enum PrintOption {
        NONE("none"),
        PRINT_IMAGE_SYNC("print_image_sync"),
        PRINT_BARCODE_SYNC("print_barcode_sync"),
        SLEEP_MS_AFTER_OPEN_PORT("sleep_ms_after_open_port");

        private String value;
        PrintOption(String value) { this.value = value; }

        /**
         * Matches against the constant name, not the value field, ignoring case, so
         * "print_image_sync" finds PRINT_IMAGE_SYNC; no match returns null.
         */
        public static PrintOption fromValue(String value) {
            for (PrintOption opt : PrintOption.values()) {
                if (opt.toString().toLowerCase().compareTo(value.toLowerCase()) == 0)
                    return opt;
            }
            return null;
        }
    }

    public PrintOption parseOption(String str) {
        return PrintOption.fromValue(str);
    }


}
