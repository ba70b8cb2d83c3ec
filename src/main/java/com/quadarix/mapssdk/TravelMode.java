package com.quadarix.mapssdk;

/** Travel modes and the vehicle codes used on graph nodes: 0 walking, 1 bicycling, 2 driving, 3 transit. */
final class TravelMode {
    static final String WALKING = "WALKING";
    static final String BICYCLING = "BICYCLING";
    static final String DRIVING = "DRIVING";
    static final String TRANSIT = "TRANSIT";

    private TravelMode() {
    }

    static int toVehicle(String travelMode) {
        // Null and unknown modes fall back to walking (0). Matching is case-insensitive, so
        // "driving" gives 2.
        if (travelMode == null) return 0;
        switch (travelMode.toUpperCase()) {
            case BICYCLING: return 1;
            case DRIVING: return 2;
            case TRANSIT: return 3;
            default: return 0;
        }
    }
}
