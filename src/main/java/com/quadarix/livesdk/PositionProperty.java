package com.quadarix.livesdk;

import com.quadarix.mapssdk.Point;

/**
 * This class is used for {@link com.quadarix.livesdk.LiveUpdate} handling of position data.<br><br>
 */
public class PositionProperty extends LiveUpdate {
    /**
     * Inner (non-static) class, so each Coordinate holds a reference to its PositionProperty;
     * getPoint returns the same position.
     */
    @Deprecated
    public class Coordinate {
        private double latitude;
        private double longitude;

        private Coordinate(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;

        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }

    private int floor;
    private Coordinate coordinate;
    private Point point;

    /**
     * Only constructed from within the package, wrapping an existing LiveUpdate whose own fields
     * are carried over by the super constructor.
     */
    PositionProperty(int positionFloor, Point point, LiveUpdate liveUpdate) {
        super(liveUpdate);
        this.floor = positionFloor;
        // Copies the coordinates out of point at construction, so point must be non-null here and
        // the Coordinate keeps the values as they were when the update was built.
        coordinate = new Coordinate(point.getLat(), point.getLng());
        this.point = point;
    }

    /**
     * Gets floor ID
     * @return floor ID
     */
    public int getFloor(){
        return floor;
    }

    /**
     * Get the position as a {@link Point}
     * @return the position as a {@link Point}
     */
    public Point getPoint() {
        return point;
    }

    /**
     * Get the position as a {@link Coordinate}
     * @return the position as a {@link Coordinate}
     */
    @Deprecated
    public Coordinate getCoordinate() {
        return coordinate;
    }
}
