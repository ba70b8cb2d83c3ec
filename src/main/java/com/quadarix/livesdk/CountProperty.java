package com.quadarix.livesdk;

/**
 * This class is used for {@link com.quadarix.livesdk.LiveUpdate} handling of count data.
 */
public class CountProperty extends LiveUpdate {
    private final int count;

    /**
     * Package-private, so only code in this package creates it from a base update.
     */
    CountProperty(int count, LiveUpdate update) {
        super(update);
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
