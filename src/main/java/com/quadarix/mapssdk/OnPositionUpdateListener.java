/*
 * Three positioning callbacks: a provider started, a provider failed, and new position results.
 */
package com.quadarix.mapssdk;

public interface OnPositionUpdateListener {
    void onPositioningStarted(PositionProvider provider);
    void onPositionFailed(PositionProvider provider);
    void onPositionUpdate(PositionResult position);
}
