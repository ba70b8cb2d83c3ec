/*
 * Derives a brand code from a promo code by taking its first three characters.
 */
package com.dalnedor.android.namirialfea.license;

public class LicenseUtils {

    public static String getBrandByPromoCode(String promoCode) {

        // The code needs more than three chars: "ABCD" gives "ABC", while "ABC" or null gives
        // null.
        if (promoCode != null && promoCode.length() > 3) {
            return promoCode.substring(0, 3);
        }

        return null;
    }
}
