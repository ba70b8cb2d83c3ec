/*
 * Builds and parses promo code strings made of a fixed prefix, a machine ID and a year joined by
 * colons.
 */
package com.dalnedor.android.utils;

public class LicensePurchaseUtils {

    static final String SUBSCRIPTION_PROMOCODE = "NMR-PURCHASE";

    /** If machineID contains the marker .., only the part before it is used */
    public static String getPurchasePromoCode(String machineID, long year) {
        if (machineID.contains("..")) {
            int last = machineID.indexOf("..");
            machineID = machineID.substring(0, last);
        }
        return SUBSCRIPTION_PROMOCODE + ":" + machineID + ":" + year;
    }

    public static String getPurchasePromoCodeFromMachineID(String machineID) {
        String ret = "";
        // Returns everything from the first occurrence of the prefix to the end, or an empty
        // string when the prefix is absent.
        if (machineID.contains(SUBSCRIPTION_PROMOCODE)) {
            ret = machineID.substring(machineID.indexOf(SUBSCRIPTION_PROMOCODE) + SUBSCRIPTION_PROMOCODE.length());
            ret = SUBSCRIPTION_PROMOCODE + ret;
        }
        return ret;
    }

    public static int getPurchaseYear(String promocode) {
        int ret = 0;
        String ss = "-1";
        if (promocode.contains("..")) {
            int first = promocode.indexOf("..");
            ss = promocode.substring(first + 2, promocode.length());
        }
        // Parses the text after the first .. and adds one; example: x..3 gives 4, and without ..
        // the default -1 gives 0.
        ret = Integer.parseInt(ss);
        ret += 1;
        return ret;
    }
}
