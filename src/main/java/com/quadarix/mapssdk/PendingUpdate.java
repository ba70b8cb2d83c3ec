package com.quadarix.mapssdk;

import java.util.List;

/**
 * A render request that arrived while a render pass was running; MapDisplayController starts it
 * when the running pass ends.
 */
final class PendingUpdate {
    final List<MPLocation> locations;
    final int reason;
    final OnUpdateMapLocationsReady callback;

    /**
     * The list is stored as given, not copied, so changes made to it before the pending render
     * starts are rendered.
     */
    PendingUpdate(List<MPLocation> locations, int reason, OnUpdateMapLocationsReady callback) {
        this.locations = locations;
        this.reason = reason;
        this.callback = callback;
    }
}
