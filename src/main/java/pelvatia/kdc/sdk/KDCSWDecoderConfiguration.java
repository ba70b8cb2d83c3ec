package pelvatia.kdc.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores decoder settings in a separate private preference file from the activation data. A null
 * context makes reads return defaults or -1 and makes writes do nothing.
 */
class KDCSWDecoderConfiguration {
    private final static String PREFERENCE_NAME = "sw_decoder_pref";

    static class Key
    {
        static final String ONE_SYMBOL = "ONE_SYMBOL";
        static final String TWO_SYMBOL = "TWO_SYMBOL";
        static final String ONE_OPTIONS = "ONE_OPTIONS";
        static final String TWO_OPTIONS = "TWO_OPTIONS";
        static final String MINIMUM_LENGTH = "MINIMUM_LENGTH";

        static final String SERIAL_NUMBER = "SERIAL_NUMBER";
        static final String FIRMWARE_VERION = "FIRMWARE_VERION";

        static final String DATA_PROCESS = "DATA_PROCESS";
    }

    private static class Default {
        static final String SERIAL_NUMBER = "11z0000000";
        static final String FIRMWARE_VERION = "1.00.00";

        /**
         * Hex values are given for the defaults because they are bit masks. The options value is
         * negative only because bit 31 is set.
         */
        static final int ONE_SYMBOL = 33554431;             //0x1FFFFFF
        static final int TWO_SYMBOL = 2047;                 //0x7FF
        static final int ONE_OPTIONS = -2146435064;         //0x80100008
        static final int TWO_OPTIONS = 71585379;            //0x4444E63
        static final int MINIMUM_LENGTH = 4;

        /**
         * The default is stored as an ordinal, so reordering DataProcess changes what saved values
         * mean.
         */
        static final int DATA_PROCESS = KDCConstants.DataProcess.WEDGE_ONLY.ordinal();
    }

    /**
     * Save string value given by key to the local preference.
     * @param context The context of current activity
     * @param key The key for your data
     * @param value string value you want to save
     */
    void putString(Context context, String key, String value) {
        SharedPreferences pref = null;
        if(context != null) {
            pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        }

        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(key, value);
            editor.apply();
        }
    }

    /**
     * Get string value from the local preference
     * @param context The context of current activity
     * @param key The key for your data
     * @return The string value corresponding to key. If matching value is not found, return empty string.
     */
    String getString(Context context, String key) {
        SharedPreferences pref = null;
        if(context != null) {
            pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        }

        // Only these two keys return anything, and they always return the fixed defaults. Values
        // written with putString are never read back here. pref is unused, and a null key throws
        // NullPointerException.
        switch (key) {
            case Key.SERIAL_NUMBER:
                return Default.SERIAL_NUMBER;

            case Key.FIRMWARE_VERION:
                return Default.FIRMWARE_VERION;
        }

        return "";
    }

    /**
     * Save int value given by key to the local preference.
     * @param context The context of current activity
     * @param key The key for your data
     * @param value integer of value you want to save
     */
    void putInt(Context context, String key, int value) {
        SharedPreferences pref = null;
        if(context != null) {
            pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        }

        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt(key, value);
            editor.apply();
        }
    }

    /**
     * Get int value from the local preference
     * @param context The context of current activity
     * @param key The key for your data
     * @return The integer value corresponding to key. If matching value is not found, return -1.
     */
    int getInt(Context context, String key) {
        SharedPreferences pref = null;
        if(context != null) {
            pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        }

        // -1 is the failure value, but a stored or default options mask can also be negative, so
        // -1 is only unambiguous for keys that hold non-negative values.
        if (pref == null) {
            return -1;
        }

        // Saved values take precedence, and the defaults apply only to keys never written or
        // cleared by setDefault.
        switch (key) {
            case Key.ONE_SYMBOL:
                return pref.getInt(key, Default.ONE_SYMBOL);

            case Key.TWO_SYMBOL:
                return pref.getInt(key, Default.TWO_SYMBOL);

            case Key.ONE_OPTIONS:
                return pref.getInt(key, Default.ONE_OPTIONS);

            case Key.TWO_OPTIONS:
                return pref.getInt(key, Default.TWO_OPTIONS);

            case Key.MINIMUM_LENGTH:
                return pref.getInt(key, Default.MINIMUM_LENGTH);

            case Key.DATA_PROCESS:
                return pref.getInt(key, Default.DATA_PROCESS);

            default:
                return -1;
        }
    }

    /**
     * Remove currently saved local data.
     * Saved data should be re-entered after this method call.
     * @param context The context of current activity
     */
    void setDefault(Context context) {
        SharedPreferences pref = null;
        if(context != null) {
            pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        }

        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            // Clearing all keys makes every getInt fall back to the Default values.
            editor.clear();
            editor.apply();
        }
    }
}
