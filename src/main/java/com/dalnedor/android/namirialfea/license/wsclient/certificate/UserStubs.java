package com.dalnedor.android.namirialfea.license.wsclient.certificate;

/**
 * Resolves a class of the licence web service client from the hidden string table. That table is
 * not part of this build: nothing is decoded, and every call fails, so the licence call that asked
 * for it fails as a refused licence does.
 */
public final class UserStubs {

    private UserStubs() {
    }

    public static Object resolveClass(int a, char b, int c) {
        // All arguments are ignored and the call always throws UnsupportedOperationException;
        // callers must catch it or fail.
        throw new UnsupportedOperationException("UserStubs: licence service table not available");
    }
}
