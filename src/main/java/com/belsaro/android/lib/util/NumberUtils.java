/*
 * Parses strings into int, long and double, returning a default (zero in the one-argument forms)
 * instead of throwing, and cuts or nudges doubles at fixed decimal places; the double parser
 * retries once with points and commas swapped.
 */
package com.belsaro.android.lib.util;

public class NumberUtils {

    /**
     * Powers of ten, so MULTIPLY[i] equals 10 to the i for i from 0 to 6.
     */
    public static final int MULTIPLY[] = { 1, 10, 100, 1000, 10000, 100000, 1000000 };

    public static int convertStringToInteger(String input) {
        return convertStringToInteger(input, 0);
    }

    public static int convertStringToInteger(String input, int defaultValue) {
        // Null, malformed or out-of-range input all end in the catch and yield defaultValue.
        try {
            return Integer.parseInt(input);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static long convertStringToLong(String input) {
        return convertStringToLong(input, 0);
    }

    public static long convertStringToLong(String input, long defaultValue) {
        try {
            return Long.parseLong(input);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static double convertStringToDouble(String input) {
        return convertStringToDouble(input, 0);
    }

    public static double convertStringToDouble(String input, double defaultValue) {
        try {
            // Prova a conevertire il valore
            return Double.valueOf(input);
        } catch (Exception e) {
            // "3,5" fails the first parse and becomes "3.5" here; "1.234,5" becomes "1,234.5",
            // which also fails, so the default is returned.
            try {
                // Trasforma , in . e . in ,
                String newInput = convertPointToCommaAndCommaToPoint(input);
                // Prova a convertire il valore
                return Double.valueOf(newInput);
            } catch (Exception e1) {
                // Ritorna il valore di default
                return defaultValue;
            }
        }
    }
    public static double fissa2Decimali(double input) {
        // Truncates toward zero rather than rounding: 3.149 gives 314.9, cast to 314, so 3.14.
        return (long) (input * 100.0) / 100.0;
    }

    public static double arrotonda3(double input) {
        long digit = (long) (input * (long) 1000);
        // Third decimal digit: 1.237 gives 1237, digit 7, result 1.242; 1.235 is returned
        // unchanged, and negative input gives a negative remainder, so it is never changed.
        long lastDigit = digit % (long) 10;
        if (lastDigit > 5)
            return input + 0.005;
        else
            return input;
    }

    private static String convertPointToCommaAndCommaToPoint(String input) {
        StringBuilder sf = new StringBuilder(input);
        for (int i = 0, il = sf.length(); i < il; i++) {
            if (sf.charAt(i) == '.')
                sf.setCharAt(i, ',');
            else if (sf.charAt(i) == ',')
                sf.setCharAt(i, '.');
        }
        return sf.toString();
    }

}
