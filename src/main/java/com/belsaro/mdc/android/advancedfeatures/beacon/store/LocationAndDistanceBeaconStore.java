package com.belsaro.mdc.android.advancedfeatures.beacon.store;

import com.belsaro.mdc.android.advancedfeatures.beacon.model.LocationAndDistanceBeaconSendData;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide in-memory buffer of the distance and location beacon readings that BeaconService stores and
 * SyncBeaconClient sends, oldest first, capped at MAX_STORED_COUNT entries (the oldest are dropped).
 * Readings stay until a send has succeeded: {@link #get()} copies them, {@link #remove(List)} drops the
 * ones that were sent, so readings added meanwhile wait for the next send.
 */
public class LocationAndDistanceBeaconStore {

    /**
     * Past this size the oldest readings are dropped on add, so a long period without a successful
     * send keeps only the newest 2000.
     */
    private static final int MAX_STORED_COUNT = 2000;

    private static LocationAndDistanceBeaconStore instance = null;

    private final Object mLock = new Object();
    private final ArrayList<LocationAndDistanceBeaconSendData> mList = new ArrayList<>();

    private LocationAndDistanceBeaconStore() {
    }

    public static synchronized LocationAndDistanceBeaconStore getInstance() {
        // Created on first use; getInstance is synchronized so two threads can't each build their
        // own buffer.
        if (instance == null) instance = new LocationAndDistanceBeaconStore();
        return instance;
    }

    public void add(LocationAndDistanceBeaconSendData data) {
        if (data == null) return;
        synchronized (mLock) {
            mList.add(data);
            // Trims from the front: with 2000 stored, adding one more drops the oldest and keeps
            // the new one.
            while (mList.size() > MAX_STORED_COUNT) {
                mList.remove(0);
            }
        }
    }

    /** A copy of the stored readings, oldest first. */
    public ArrayList<LocationAndDistanceBeaconSendData> get() {
        synchronized (mLock) {
            // A copy, so the caller can build and send from it while other threads keep adding.
            return new ArrayList<>(mList);
        }
    }

    /** Drops the given readings (compared by identity), e.g. after they were sent. */
    public void remove(List<LocationAndDistanceBeaconSendData> sent) {
        synchronized (mLock) {
            for (LocationAndDistanceBeaconSendData data : sent) {
                for (int i = 0; i < mList.size(); i++) {
                    // Identity, not equals: a later reading with the same values is kept. Only the
                    // first match is removed, and a reading already dropped by the cap is simply
                    // not found.
                    if (mList.get(i) == data) {
                        mList.remove(i);
                        break;
                    }
                }
            }
        }
    }
}
