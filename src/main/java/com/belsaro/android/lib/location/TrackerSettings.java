package com.belsaro.android.lib.location;

/**
 * What a {@link LocationTracker} listens to and how often: the providers (GPS, network, passive), the
 * minimum time (ms) and distance (m) between two updates, and the longest wait (ms) for an update before
 * {@link LocationTracker#onTimeout(LocationTracker)} is called (0 or less: never). A last known position
 * counts for {@link LocationTracker#quickFix()} while it is younger than the last-position validity (ms).
 */
public class TrackerSettings {

    /**
     * 5 × 60 × 1000 = 300 000 ms between two updates.
     */
    public static final int DEFAULT_MIN_TIME_BETWEEN_UPDATES = 5 * 60 * 1000;
    public static final int DEFAULT_METERS_BETWEEN_UPDATES = 100;
    /**
     * 60 × 1000 = 60 000 ms; long, as Handler delays and currentTimeMillis arithmetic are long.
     */
    public static final long DEFAULT_MAX_TIME_BETWEEN_UPDATES = 60 * 1000L;
    public static final long DEFAULT_LAST_POSITION_VALID_MILLIS = 60 * 1000L;

    /**
     * All providers on by default; with all three off startListening finds no provider and returns
     * false.
     */
    private boolean mUseGPS = true;
    private boolean mUseNetwork = true;
    private boolean mUsePassive = true;
    private int mMinTimeBetweenUpdates = DEFAULT_MIN_TIME_BETWEEN_UPDATES;
    private int mMetersBetweenUpdates = DEFAULT_METERS_BETWEEN_UPDATES;
    private long mMaxTimeBetweenUpdates = DEFAULT_MAX_TIME_BETWEEN_UPDATES;
    private long mLastPositionValidMillis = DEFAULT_LAST_POSITION_VALID_MILLIS;

    /**
     * Setters return this so calls chain, e.g. new
     * TrackerSettings().setUseGPS(false).setMetersBetweenUpdates(50).
     */
    public TrackerSettings setUseGPS(boolean useGPS) {
        mUseGPS = useGPS;
        return this;
    }

    public TrackerSettings setUseNetwork(boolean useNetwork) {
        mUseNetwork = useNetwork;
        return this;
    }

    public TrackerSettings setUsePassive(boolean usePassive) {
        mUsePassive = usePassive;
        return this;
    }

    /** Negative values count as 0. */
    public TrackerSettings setMinTimeBetweenUpdates(int millis) {
        mMinTimeBetweenUpdates = Math.max(0, millis);
        return this;
    }

    /** Negative values count as 0. */
    public TrackerSettings setMetersBetweenUpdates(int meters) {
        mMetersBetweenUpdates = Math.max(0, meters);
        return this;
    }

    /** 0 or less: no timeout. */
    public TrackerSettings setMaxTimeBetweenUpdates(long millis) {
        // Stored as given; LocationTracker.armTimeout treats 0 or less as no timeout.
        mMaxTimeBetweenUpdates = millis;
        return this;
    }

    /**
     * Stored as given; quickFix reports a last position only while its age in ms is at most this
     * value.
     */
    public TrackerSettings setLastPositionValidMillis(long millis) {
        mLastPositionValidMillis = millis;
        return this;
    }

    public boolean shouldUseGPS() {
        return mUseGPS;
    }

    public boolean shouldUseNetwork() {
        return mUseNetwork;
    }

    public boolean shouldUsePassive() {
        return mUsePassive;
    }

    public int getMinTimeBetweenUpdates() {
        return mMinTimeBetweenUpdates;
    }

    public int getMetersBetweenUpdates() {
        return mMetersBetweenUpdates;
    }

    public long getMaxTimeBetweenUpdates() {
        return mMaxTimeBetweenUpdates;
    }

    public long getLastPositionValidMillis() {
        return mLastPositionValidMillis;
    }

    @Override
    public String toString() {
        return "TrackerSettings{gps=" + mUseGPS + ", network=" + mUseNetwork + ", passive=" + mUsePassive
                + ", minTime=" + mMinTimeBetweenUpdates + ", meters=" + mMetersBetweenUpdates
                + ", maxTime=" + mMaxTimeBetweenUpdates + ", lastValid=" + mLastPositionValidMillis + '}';
    }
}
