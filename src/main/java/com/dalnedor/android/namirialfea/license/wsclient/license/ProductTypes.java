package com.dalnedor.android.namirialfea.license.wsclient.license;

/**
 * Resolves a class of the licence web service client from the hidden string table. That table is
 * not part of this build: nothing is decoded, and every call fails, so the licence call that asked
 * for it fails as a refused licence does.
 */
public final class ProductTypes {

    private ProductTypes() {
    }

    /**
     * Throws for every argument, so the caller's licence request ends in an
     * UnsupportedOperationException.
     */
    public static Object resolveClass(int a, int b, char c) {
        throw new UnsupportedOperationException("ProductTypes: licence service table not available");
    }
}
