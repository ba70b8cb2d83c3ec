/*
 * Declares an empty final class in this package.
 */
package com.belsaro.mdc.android.app;

public final class AppLocation$$ExternalSyntheticBackportWithForwarding0 {
}
