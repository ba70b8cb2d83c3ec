package com.quadarix.livesdk;

/**
 * This class is used for {@link com.quadarix.livesdk.LiveUpdate} handling of availability data.
 */
public class AvailabilityProperty extends LiveUpdate {
    private final boolean available;

    /**
     * The constructor is package-private, so only code in this package creates one, from an
     * existing LiveUpdate.
     */
    AvailabilityProperty(boolean available, LiveUpdate update) {
        super(update);
        this.available = available;
    }

    /**
     * @return true if the location is available (e.g. a free meeting room)
     */
    public boolean isAvailable() {
        return available;
    }
}
