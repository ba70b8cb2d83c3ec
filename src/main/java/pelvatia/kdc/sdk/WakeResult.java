package pelvatia.kdc.sdk;

import java.util.ArrayList;

/** Timings of a wake-up test: when each 'W' probe was sent and each ACK came, from start(). */
class WakeResult {
    /**
     * Stays 0 until start(), so earlier entries would be absolute times, not offsets.
     */
    private long startTime;
    private final ArrayList<Long> tryTimes = new ArrayList<>();
    private final ArrayList<Long> ackTimes = new ArrayList<>();

    void start() {
        // Restarting clears the previous run's timings.
        startTime = System.currentTimeMillis();
        tryTimes.clear();
        ackTimes.clear();
    }

    void addTryTimestamp() {
        tryTimes.add(System.currentTimeMillis() - startTime);
    }

    void addAckTimestamp() {
        ackTimes.add(System.currentTimeMillis() - startTime);
    }
}
