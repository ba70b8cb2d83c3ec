package com.quadarix.mapssdk;

/** Way types of route edges: a code per type and a travel speed in m/s used for costs. */
final class Highway {
    static final int FOOTWAY = 0;
    static final int RESIDENTIAL = 1;
    static final int STEPS = 2;
    static final int ELEVATOR = 3;
    static final int ESCALATOR = 4;
    static final int TRAVELATOR = 5;
    static final int RAMP = 6;
    static final int WHEELCHAIRRAMP = 7;
    static final int WHEELCHAIRLIFT = 8;
    static final int LADDER = 9;
    static final int SERVICE = 10;
    static final int UNKNOWN = -1;

    private Highway() {
    }

    /**
     * Case-insensitive; null or an unlisted name gives UNKNOWN (-1).
     */
    static int toCode(String highway) {
        if (highway == null) return UNKNOWN;
        switch (highway.toLowerCase()) {
            case "footway": return FOOTWAY;
            case "residential": return RESIDENTIAL;
            // "steps" and "stairs" are the same way type.
            case "steps": case "stairs": return STEPS;
            case "elevator": return ELEVATOR;
            case "escalator": return ESCALATOR;
            case "travelator": return TRAVELATOR;
            case "ramp": return RAMP;
            case "wheelchairramp": return WHEELCHAIRRAMP;
            case "wheelchairlift": return WHEELCHAIRLIFT;
            case "ladder": return LADDER;
            case "service": return SERVICE;
            default: return UNKNOWN;
        }
    }

    /** Speed in m/s along an edge of that type (walking 1.4 m/s; vertical ways are slower). */
    static double toSpeed(String highway) {
        // Types without their own case, including UNKNOWN, move at walking speed. A 14 m edge
        // takes 28 s as steps and 10 s as footway.
        switch (toCode(highway)) {
            case STEPS: return 0.5;
            case LADDER: return 0.3;
            case ELEVATOR: return 0.7;
            case ESCALATOR: return 0.8;
            case TRAVELATOR: return 2.0;
            case SERVICE: case RESIDENTIAL: return 1.4;
            default: return 1.4;
        }
    }
}
