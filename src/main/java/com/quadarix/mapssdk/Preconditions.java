/*
 * Runtime checks that throw only in developer mode; outside it they return or do nothing, so
 * callers must handle the boolean results themselves.
 */
package com.quadarix.mapssdk;

import com.quadarix.mapssdk.errors.QuadaRixException;

final class Preconditions {

    /**
     * Returns the expression so that callers can branch on it whenever no exception is thrown.
     */
    static boolean checkArgument(final boolean expression, final Object errorMessage) {
        final boolean isDevMode = dbglog.isDeveloperMode();
        if (isDevMode && !expression) throw new IllegalArgumentException(String.valueOf(errorMessage));
        return expression;
    }

    static void checkMainThread() {
        final boolean isDevMode = dbglog.isDeveloperMode();
        if (isDevMode && !BuildFeatures.isMainThread()) {
            throw new IllegalStateException("Not on the main thread");
        }
    }

    static void checkSdkThread() {
        final boolean isDevMode = dbglog.isDeveloperMode();
        if (isDevMode && !BuildFeatures.isSdkThread()) {
            throw new IllegalStateException("Not on the SDK Location Service thread: " + ThreadLimit.currentThreadName());
        }
    }

    /**
     * Outside developer mode, an SDK that isn't ready yields false rather than an exception.
     */
    static boolean isSdkReady() {
        if (QuadaRix.instance != null && QuadaRix.isLoaded()) return true;
        if (dbglog.isDeveloperMode()) throw new QuadaRixException(dbglog.GENERAL_TAG + " -  QuadaRix SDK hasn't been initialized");
        return false;
    }

    interface OnExceptionListener {
        void onException();
    }

    /**
     * Reports failure through the listener instead of throwing, in any mode; the listener must be
     * non-null whenever the SDK isn't ready.
     */
    static boolean ensureSdkReady(final OnExceptionListener listener) {
        if (QuadaRix.instance != null && QuadaRix.isLoaded()) return true;
        listener.onException();
        return false;
    }
}
