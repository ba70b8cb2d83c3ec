/*
 * Estimates the distance to a beacon from a sliding histogram of its recent RSSI readings. Each
 * reading is stored with its timestamp, filed by beacon key and by integer RSSI bucket. calculate
 * then drops timestamps older than the buffer window and averages the most populated buckets,
 * weighted by their counts. It turns that average into meters using a one-meter reference RSSI.
 * The reference comes from a per-device JSON table given to the constructor, or from a default
 * when no entry matches.
 */
package com.belsaro.mdc.android.advancedfeatures.beacon.customdistace;

import android.os.Build;

import com.google.gson.Gson;
import com.belsaro.mdc.android.log.Logger;

import belsaro.com.gulliverbeaconlibrary.Beacon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DistanceHistogramCalculator {

    private static final String TAG = "DISTANCE_HISTOGRAM";
    private static final boolean DEBUG = false;

    private static final int MIN_RSSI = -120;
    private static final int MAX_RSSI = -40;
    private static final int DEF_RSS_BUFFER_TIME_SEC = 15;
    private static final int DEF_RSS_BAND_WIDTH = 3;
    private static final double DEF_BT_1_METER_DB = -80;

    /**
     * Maps each beacon key to its RSSI buckets, and each bucket to the timestamps of readings at
     * that value; checkMap creates it lazily and it is kept across calls.
     */
    private HashMap<String, HashMap<Integer, ArrayList<Long>>> mUuidRssiTs = null;
    private int mRssBufferTimeSec = DEF_RSS_BUFFER_TIME_SEC;
    private int mRssiWidth = DEF_RSS_BAND_WIDTH;
    /**
     * Zero means no device-specific value, and calculate then falls back to DEF_BT_1_METER_DB.
     */
    private double mDevice1MeterRssi = 0;

    /*
     * constructor
     */
    public DistanceHistogramCalculator(String dbSetup) {
        // A parse failure or a missing field is logged and leaves the reference at zero, so the
        // default applies.
        if (dbSetup != null && !dbSetup.isEmpty()) {
            try {
                String deviceBrand = Build.MANUFACTURER;
                String deviceModel = Build.MODEL;

                Gson gson = new Gson();
                Device1MeterRssi[] array = gson.fromJson(dbSetup, Device1MeterRssi[].class);

                for (Device1MeterRssi device : array) {

                    // The first entry that matches this phone's manufacturer and model, ignoring
                    // case, and has a nonzero rssi wins; later matches are never read.
                    if (device.manufacturer.equalsIgnoreCase(deviceBrand) && device.model.equalsIgnoreCase(deviceModel) && device.rssi != 0) {
                        setDevice1MeterRssi(device.rssi);
                        Logger.d(TAG, "DistanceHistogramCalculator: Set custom db value for device= " + device.toString());
                        break;
                    }
                }
            } catch (Exception e) {
                Logger.e(TAG, "constructor", e);
            }
        }
    }


    private void checkMap(String uuidWithMajorMinor) {

        if (mUuidRssiTs == null) {
            mUuidRssiTs = new HashMap<>();
        }

        if (!mUuidRssiTs.containsKey(uuidWithMajorMinor)) {
            HashMap<Integer, ArrayList<Long>> rssTs = new HashMap<>();
            // Creates all 81 buckets from -40 down to -120, so calculate can add to any in-range
            // value without a null check.
            for (int i = MAX_RSSI; i >= MIN_RSSI; i--) {
                rssTs.put(i, new ArrayList<>());
            }
            mUuidRssiTs.put(uuidWithMajorMinor, rssTs);
        }
    }

    private double distance(double rssi, double rssi_1_meter) {
        if (rssi == 0) {
            return -1.; // if we cannot determine accuracy, return -1.
        }

        // Both values are negative, so a ratio below 1 means a signal stronger than the reference.
        // With reference -80, a reading of -70 gives 0.875^10 ≈ 0.26, and -90 gives
        // 0.89976·1.125^7.7095 + 0.111 ≈ 2.34.
        double ratio = rssi * 1.0 / rssi_1_meter;
        if (ratio < 1.0) {
            return Math.pow(ratio, 10.);
        } else {
            double accuracy = (0.89976) * Math.pow(ratio, 7.7095) + 0.111;
            return accuracy;
        }
    }

    public void setRssBufferTimeSec(int rssBufferTimeSec) {
        this.mRssBufferTimeSec = rssBufferTimeSec;
    }

    public void setRssBandWidth(int rssiWidth) {
        this.mRssiWidth = rssiWidth;
    }

    public void setDevice1MeterRssi(double rssi) {
        mDevice1MeterRssi = rssi;
    }

    public double getDevice1MeterRssi() {
        return mDevice1MeterRssi;
    }

    /**
     * Uses the current wall-clock time as the reference point for the buffer window.
     */
    public double calculate(Beacon beacon) {
        long now = System.currentTimeMillis();
        return calculate(beacon, now);
    }

    public double calculate(Beacon beacon, long nowMs) {

        // build the uuid with major and minor

        String uuid = beacon.getId1().toString() + "_" + beacon.getId2().toString() + "_" + beacon.getId3().toString();

        try {
            int rssi = 0, count = 0, total = 0;
            float sum = 0;
            checkMap(uuid);
            long deltaMs = mRssBufferTimeSec * 1000;
            int rssiWidth = mRssiWidth;


            rssi = beacon.getRssi();

            // Readings outside the bucket range are not stored and yield -1.
            if (rssi >= MIN_RSSI && rssi <= MAX_RSSI) {
                mUuidRssiTs.get(uuid).get(rssi).add(beacon.getTimeStamp());
            } else {
                return -1;
            }

            HashMap<Integer, Integer> countRssls = new HashMap<>(); // count rssi value in a given buffer time
            List<Long> toTrash = new ArrayList<>(); // List of timestamps out of buffer time range


            for (int i = MAX_RSSI; i >= MIN_RSSI; i--) {
                count = 0;

                ArrayList<Long> alTs = mUuidRssiTs.get(uuid).get(i);

                if (alTs != null) {
                    for (long ts : alTs) {
                        // Age is measured from nowMs back to the beacon's own timestamp; older
                        // entries are collected and removed from their bucket.
                        if (nowMs - ts <= deltaMs) {
                            count++;
                            countRssls.put(i, count);
                        } else {
                            toTrash.add(ts);
                        }
                    }

                    alTs.removeAll(toTrash);
                }
            }

            List<Map.Entry<Integer, Integer>> list = new LinkedList<>(countRssls.entrySet());

            // Sorts the most populated buckets first, so the loop below keeps only the first
            // rssiWidth of them.
            Collections.sort(list, (o1, o2) -> (o2.getValue()).compareTo(o1.getValue()));

            // weighted average of the most frequent rssi values
            sum = 0;
            count = 0;
            for (Map.Entry<Integer, Integer> e : list) {
                count++;
                float val = e.getKey();
                int numNum = e.getValue();
                Logger.d(TAG, "calculate beacon: " + uuid + " rssi: " + val + " count: " + numNum);

                // Example with width 3 and counts -70:5, -72:3, -80:2, -85:1: sum = -726 over a
                // total of 10, which gives -72.6. The entry that triggers the break is still
                // logged.
                if (count > rssiWidth) {
                    break;
                }
                sum += val * numNum;
                total += numNum;
            }

            double rssiAt1Meter = mDevice1MeterRssi == 0 ? DEF_BT_1_METER_DB : mDevice1MeterRssi;

            double distance = distance(sum / total, rssiAt1Meter);

            return (distance);
        } catch (Exception ex) {
            Logger.e(TAG, "calculate: " + uuid, ex);
            return -1;
        }
    }

}
