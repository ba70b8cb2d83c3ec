/*
 * Declares the contract for a source of position fixes: starting and stopping by algorithm type,
 * an optional delayed start, permission and service checks, and listeners for state changes and
 * new positions. getLatestPosition exposes the most recent fix.
 */
package com.quadarix.mapssdk;

public interface PositionProvider {

    void startPositioning(String algorithmType);
    void startPositioningAfter(int delay, String algorithmType);
    void stopPositioning(String algorithmType);
    void terminate();
    boolean isRunning();

    void setProviderId(String providerId);
    String getProviderId();
    String[] getRequiredPermissions();
    void checkPermissionsAndPSEnabled(PermissionsAndPSListener permissionsAndPSlistener);
    boolean isPSEnabled();
    void addOnStateChangedListener(final OnStateChangedListener listener);

    void removeOnStateChangedListener(final OnStateChangedListener listener);

    void addOnPositionUpdateListener(OnPositionUpdateListener listener);
    void removeOnPositionUpdateListener(OnPositionUpdateListener listener);

    PositionResult getLatestPosition();
}
