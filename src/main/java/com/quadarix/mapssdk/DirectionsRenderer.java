package com.quadarix.mapssdk;

/**
 * Draws a route on the map, one leg at a time.
 */
public interface DirectionsRenderer {
    /**
     * Sets the route. Legs are then chosen by index or stepped with nextLeg and previousLeg.
     */
    void setRoute(Route route);

    void setRouteLegIndex(int index);

    void setRouteLegIndex(int index, int stepIndex);

    boolean nextLeg();

    boolean previousLeg();

    int getLegFloor();

    void animate(int duration);
}
