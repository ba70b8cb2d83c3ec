package com.quadarix.mapssdk;

/** A venue entrance taken from a labelled boundary node of the graph. */
final class EntryPoint {
    /**
     * Boundary value of a vehicle entrance. Any other value is not one.
     */
    static final int BOUNDARY_VEHICLE = 2;

    int nodeId;
    String label;
    int boundary;
    Point location;

    EntryPoint(int nodeId, String label, int boundary, Point location) {
        this.nodeId = nodeId;
        this.label = label;
        this.boundary = boundary;
        this.location = location;
    }

    /** A vehicle entrance (parking) rather than a door. */
    final boolean isVehicleEntryPoint() {
        return boundary == BOUNDARY_VEHICLE;
    }
}
