package com.quadarix.livesdk;

/**
 * Occupancy convenience class. Wraps an live update instance with occupancy counts
 */
public class OccupancyProperty extends LiveUpdate {

    private int nrOfPeople;
    private int capacity;

    /**
     * Counts are already truncated to int by the caller, and the other fields come from a shallow
     * copy of the update.
     */
    OccupancyProperty(int nrOfPeople, int capacity, LiveUpdate update) {
        super(update);
        this.nrOfPeople = nrOfPeople;
        this.capacity = capacity;
    }

    /**
     * Public getter for the property capacity.
     * @return The occupancy capacity
     */
    public int getCapacity() {
        return capacity;
    }

    /**
     * Public getter for the property nrOfPeople.
     * @return The number of people
     */
    public int getNrOfPeople() {
        return nrOfPeople;
    }
}
