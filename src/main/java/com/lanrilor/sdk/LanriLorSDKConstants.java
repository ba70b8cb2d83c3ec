package com.lanrilor.sdk;

/**
 * The agent apps ("anchor apps") that host the SDK service, in order of preference, with their
 * names for the log. ANCHOR_APP_PACKAGE_NAMES runs parallel to ANCHOR_APP_PACKAGES.
 */
final class LanriLorSDKConstants {

    static final String[] ANCHOR_APP_PACKAGES = { "com.lanrilor.androidagent", "com.lanrilor.workspace" };

    /**
     * Indexes must line up with ANCHOR_APP_PACKAGES, so a new package needs its name at the same
     * position.
     */
    static final String[] ANCHOR_APP_PACKAGE_NAMES = { "Agent", "Workspace" };

    private LanriLorSDKConstants() {
    }
}
